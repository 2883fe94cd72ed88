/*
 * Robolectric tests of the sign picker. A tap saves the sign and opens its prediction, and the
 * offline dialog's button closes the screen. The menu shares the store link and opens the store
 * listing, falling back to the web page when no store app is present.
 */
package com.ixnorex.lovehoroscope;

import static com.ixnorex.lovehoroscope.ActivityMainTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityChooseSignTest {
    Context app = RuntimeEnvironment.getApplication();

    ActivityChooseSign picker() {
        return Robolectric.buildActivity(ActivityChooseSign.class).setup().get();
    }

    @Test
    public void pickingSignSavesItAndOpensItsPrediction() {
        GridView grid = picker().findViewById(R.id.list);
        // The twelve cells are in sign order, so position 5 is the sixth sign, Virgo.
        assertEquals(12, grid.getCount());
        grid.performItemClick(null, 5, 5);

        // The choice is stored in the private "localPreferences" file, and the same write clears
        // the first-run flag.
        SharedPreferences preferences = app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
        assertEquals("Virgo", preferences.getString("userSign", null));
        assertFalse(preferences.getBoolean("isFirstRun", true));
        Intent prediction = next();
        assertEquals(ActivityPrediction.class.getName(), prediction.getComponent().getClassName());
        assertEquals("Virgo", prediction.getStringExtra("sign"));
    }

    @Test
    public void offlineDialogClosesThePicker() {
        // With a null active network the picker finds no connection, so it shows the offline
        // dialog on start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityChooseSign picker = picker();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Pressing the positive button and running the main looper is what finishes the picker.
        ActivityMainTest.click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void menuSharesAndRates() {
        ActivityChooseSign picker = picker();
        shadowOf(picker).clickMenuItem(R.id.action_share);
        ActivityMainTest.assertShareChooser(next());
        shadowOf(picker).clickMenuItem(R.id.action_rate);
        assertEquals(ActivityMainTest.MARKET, next().getDataString());

        // From here on the market scheme resolves to nothing, so the rate item must open the web
        // address instead.
        ActivityMainTest.onlyBrowser();
        shadowOf(picker).clickMenuItem(R.id.action_rate);
        assertEquals(ActivityMainTest.WEB, next().getDataString());
    }
}
