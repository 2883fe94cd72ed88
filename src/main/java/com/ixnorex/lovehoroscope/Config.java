package com.ixnorex.lovehoroscope;

import java.util.HashMap;

/**
 * App-wide settings and state shared between the screens.
 */
public class Config {
    /** Base address of the predictions server; predictions.php and stats.html lie under it. */
    public static String SERVER_URL = "https://predictions.example/horoscope/";

    /** Daily notification time. */
    public static final int ALARM_HOUR = 9;
    public static final int ALARM_MIN = 0;

    /** Today's texts, keyed by the English sign name. GetList fills it. */
    public static HashMap<String, String> predictions = new HashMap<String, String>();

    /** True once the saved sign's prediction has opened in this process. */
    public static boolean userSignShown = false;
}
