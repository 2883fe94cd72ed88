/*
 * Feeds a grid from a list of maps, one per sign. Each map's NAME becomes the cell's text, and its
 * THUMB is looked up at run time as a drawable name. Count, item and id all come straight from the
 * list, and the id is simply the position.
 */
package com.ixnorex.lovehoroscope;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid adapter over the signs list: each cell shows the sign's NAME and the drawable that THUMB
 * names.
 */
public class LazyAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; only a missing one is inflated, and it is not
        // attached to the parent because the grid does that itself.
        View vi = convertView;
        if (vi == null)
            vi = LayoutInflater.from(activity).inflate(R.layout.grid_item, parent, false);

        HashMap<String, String> sign = data.get(position);
        ((TextView) vi.findViewById(R.id.name)).setText(sign.get("NAME"));
        ((ImageView) vi.findViewById(R.id.thumb)).setImageResource(activity.getResources()
                .getIdentifier(sign.get("THUMB"), "drawable", activity.getPackageName()));
        return vi;
    }
}
