/*
 * Robolectric tests of the daily notification. Firing the alarm set by a normal launch posts one
 * notification that opens ActivityMain, and unchecking the preference switch stops it.
 */
package com.ixnorex.lovehoroscope;

import static com.ixnorex.lovehoroscope.ActivityMainTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {
    Context app = RuntimeEnvironment.getApplication();
    ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    /**
     * Fires the next scheduled alarm and idles the main looper so the broadcast reaches MyReceiver
     * before the checks.
     */
    void fireDailyAlarm() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyAlarmPostsNotificationThatOpensTheApp() throws Exception {
        Launch.serve();
        Launch.launch();
        fireDailyAlarm();

        // A single alarm must yield exactly one notification, and its content intent must lead
        // back to ActivityMain.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals(app.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(app.getString(R.string.notification_text), shadowOf(notification).getContentText());
        assertEquals(ActivityMain.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void switchInPreferencesTurnsTheNotificationOff() {
        ActivityMain main = ActivityMainTest.offline();
        shadowOf(main).clickMenuItem(R.id.menu_item_preferences);
        // The screen is built from the intent the menu started, so the checkbox is the real
        // "notifications" preference, which is checked by default.
        AppPreferences preferences = Robolectric.buildActivity(AppPreferences.class, next()).setup().get();
        CheckBoxPreference notify = (CheckBoxPreference) preferences.findPreference("notifications");
        assertEquals("Daily notification", notify.getTitle().toString());
        assertTrue(notify.isChecked());
        // Unchecking writes false to the default preferences, which MyReceiver reads before
        // posting.
        notify.setChecked(false);

        // Schedules the alarm directly so that one exists to fire after this offline launch; the
        // receiver then returns without posting.
        main.setAlarm();
        fireDailyAlarm();
        assertEquals(0, notifications.size());
    }
}
