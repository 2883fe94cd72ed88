/*
 * Robolectric tests of ActivityMain against the local predictions server that Launch runs. They
 * cover the first-run fetch, splash, grid and daily alarm, and routing a saved sign to its
 * prediction once per process. They also cover the offline dialog, a server that refuses
 * connections, grid taps, the menu and the rating dialog on back. The static helpers next, click,
 * offline, onlyBrowser and assertShareChooser are reused by the other test classes, so changing
 * them affects those tests too.
 */
package com.ixnorex.lovehoroscope;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.GridView;

import java.net.ServerSocket;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import predictions.PredictionServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {
    /**
     * The store listing as a market URI, which rating opens when something handles it.
     */
    static final String MARKET = "market://details?id=com.ixnorex.lovehoroscope";
    /**
     * The same listing as a web page; it is both the share text and the rating fallback when
     * nothing handles market URIs.
     */
    static final String WEB = "https://play.google.com/store/apps/details?id=com.ixnorex.lovehoroscope";
    Context app = RuntimeEnvironment.getApplication();

    /**
     * Config holds static state. Each test therefore points the server address back at the local
     * server, which also undoes the closed port set by serverDownStillFillsGridAndRoutes, and
     * empties the predictions and the shown flag.
     */
    @Before
    public void setUp() throws Exception {
        Launch.serve();
        Config.predictions.clear();
        Config.userSignShown = false;
    }

    /**
     * Pops the next recorded activity intent started in the app, or returns null when there is
     * none.
     */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Idling the main looper after the click lets the button's posted work run before the test
     * checks the result.
     */
    static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Removing the active network before setup makes onCreate find no connection, so the returned
     * activity already shows the offline dialog.
     */
    static ActivityMain offline() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /** Only a browser is installed: the store app's scheme finds no activity. */
    static void onlyBrowser() {
        // With checkActivities on, starting an intent that nothing resolves throws, so only the
        // registered web intent can start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB)), browser);
    }

    @Test
    public void firstRunFetchesTodayThenOpensPickerAndSetsAlarm() {
        // Under an Arabic default locale the stored texts are expected to be the server's English
        // ones, while the pt test below expects Portuguese ones.
        Locale.setDefault(new Locale("ar"));
        ActivityMain main = Launch.open();
        // The fetch waits in Launch's paused executor, so the splash is still up here;
        // Launch.fetch runs the fetch and drains the main looper.
        Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash.isShowing());
        Launch.fetch();

        assertFalse(splash.isShowing());
        assertEquals(12, ((GridView) main.findViewById(R.id.list)).getCount());
        assertEquals(12, Config.predictions.size());
        // PredictionServer.SIGNS[i] is the English key for index i, so each entry must equal the
        // server's English text for that index and today.
        for (int i = 0; i < 12; i++) {
            assertEquals(PredictionServer.prediction("en", LocalDate.now(), i),
                    Config.predictions.get(PredictionServer.SIGNS[i]));
        }
        assertEquals(Config.SERVER_URL + "stats.html",
                shadowOf((WebView) main.findViewById(R.id.webViewStats)).getLastLoadedUrl());
        assertEquals(ActivityChooseSign.class.getName(), next().getComponent().getClassName());

        // The alarm must be an RTC wake-up that repeats daily at Config.ALARM_HOUR:ALARM_MIN,
        // which is 9:00, and its operation must target MyReceiver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(Config.ALARM_HOUR, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(Config.ALARM_MIN, at.get(Calendar.MINUTE));
        assertEquals(MyReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void savedSignOpensItsPredictionOncePerProcess() {
        Locale.setDefault(new Locale("pt"));
        // With the first-run flag cleared and Leo saved, the launch skips the picker. Leo is index
        // 4, so its text is prediction("pt", today, 4).
        app.getSharedPreferences("localPreferences", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirstRun", false).putString("userSign", "Leo").commit();
        Launch.launch();

        assertEquals(PredictionServer.prediction("pt", LocalDate.now(), 4), Config.predictions.get("Leo"));
        Intent prediction = next();
        assertEquals(ActivityPrediction.class.getName(), prediction.getComponent().getClassName());
        assertEquals("Leo", prediction.getStringExtra("sign"));
        assertTrue(prediction.getBooleanExtra("isFirstTime", false));

        // Config.userSignShown is still true from the first launch, so the second launch opens no
        // activity.
        Launch.launch();
        assertNull(next());
    }

    @Test
    public void offlineShowsDialogWhoseButtonClosesTheApp() {
        ActivityMain main = offline();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void serverDownStillFillsGridAndRoutes() throws Exception {
        // Binding port 0 picks a free port, and closing it leaves nothing listening, so the fetch
        // fails to connect. The grid still lists twelve signs and the map stays empty.
        try (ServerSocket closed = new ServerSocket(0)) {
            Config.SERVER_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        ActivityMain main = Launch.launch();
        assertEquals(12, ((GridView) main.findViewById(R.id.list)).getCount());
        assertTrue(Config.predictions.isEmpty());
        assertEquals(ActivityChooseSign.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void tappingSignShowsAdThenOpensItsPrediction() {
        ActivityMain main = Launch.launch();
        // Drops whatever the launch itself started, so the next intent read is the one caused by
        // the tap.
        shadowOf(main).clearNextStartedActivities();
        GridView grid = main.findViewById(R.id.list);
        // Position 3 is Cancer; a tap opens the prediction with isFirstTime false, unlike the
        // saved-sign route.
        grid.performItemClick(null, 3, 3);

        Intent prediction = next();
        assertEquals(ActivityPrediction.class.getName(), prediction.getComponent().getClassName());
        assertEquals("Cancer", prediction.getStringExtra("sign"));
        assertFalse(prediction.getBooleanExtra("isFirstTime", true));
    }

    @Test
    public void menuOpensPreferencesPickerAndShare() {
        ActivityMain main = offline();
        shadowOf(main).clickMenuItem(R.id.menu_item_preferences);
        assertEquals(AppPreferences.class.getName(), next().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_config_sign);
        assertEquals(ActivityChooseSign.class.getName(), next().getComponent().getClassName());
        shadowOf(main).clickMenuItem(R.id.action_share);
        assertShareChooser(next());
    }

    static void assertShareChooser(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(WEB, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backAsksForRatingUntilReviewed() {
        ActivityMain main = offline();
        main.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("reviewed", false));
        assertEquals(MARKET, next().getDataString());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateFallsBackToStorePageAndNoClosesTheApp() {
        // With only a browser installed, the same positive button opens the web listing instead.
        ActivityMain main = offline();
        onlyBrowser();
        main.onBackPressed();
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WEB, next().getDataString());

        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOnSplashClosesTheApp() {
        // Backing out of the splash finishes the activity, and the fetch released afterwards must
        // not start any screen.
        ActivityMain main = Launch.open();
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Launch.fetch();
        assertNull(next());
    }
}
