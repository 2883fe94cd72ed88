package com.ixnorex.lovehoroscope;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The daily notification switch, kept in the default preferences under "notifications".
 */
public class AppPreferences extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
