/*
 * Checks the rating reminder from scheduling to the rating dialog. Launching and booting set one
 * repeating alarm at the time saved under "alarm". Firing that alarm runs a service that moves the
 * saved time on by 80 hours and posts notification 1111 unless "rating_shown" is set; tapping the
 * notification leads to RateActivity_. The last tests drive the RateActivity dialog with a star
 * count and a button, then check the toast, the store intent, the saved flag and whether the
 * activity finishes. Broadcasts and started services run by hand through the main looper and
 * runStartedService.
 */
package com.dorvivio.android.font.hipbits.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.RatingBar;

import com.dorvivio.android.font.hipbits.weather.receivers.AlarmReceiver;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.Phone;

@RunWith(RobolectricTestRunner.class)
public class RatingReminderTest {
    /**
     * 80 hours in milliseconds, 80 × 3600 × 1000 = 288,000,000. It is both the alarm interval and
     * the step added to the saved time.
     */
    private static final long HOURS_80 = 80L * 60 * 60 * 1000;
    /**
     * A fixed saved time in milliseconds, so expected values are exact; for example ALARM +
     * HOURS_80 = 1,900,288,000,000.
     */
    private static final long ALARM = 1_900_000_000_000L;

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The package-named private file the other tests also read, where the app is expected to
        // keep "alarm" and "rating_shown".
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    private List<ScheduledAlarm> alarms() {
        // Robolectric records alarms instead of firing them; each ScheduledAlarm keeps its type,
        // trigger time, interval and PendingIntent.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Runs the service that the last broadcast or PendingIntent started, as the phone does. */
    private void runStartedService() throws Exception {
        // Idling first delivers any pending broadcast, so its receiver can start the service.
        // Robolectric only records startService intents, so the service is built from the recorded
        // class name and handleIntent runs its work on the test thread. This throws if nothing was
        // started or the class is not an IntentService.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedService();
        Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        Robolectric.buildIntentService(type, intent).create().handleIntent();
    }

    private void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling hands the boot broadcast to its receivers before the test reads the alarms.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchSchedulesTheReminderOnce() throws Exception {
        Phone.launch();
        // The time saved by the first launch; the second launch must neither add an alarm nor move
        // this time.
        long alarm = prefs.getLong("alarm", 0);
        Phone.launch();

        assertEquals(1, alarms().size());
        assertEquals(alarm, alarms().get(0).triggerAtTime);
        assertEquals(HOURS_80, alarms().get(0).interval);
        assertEquals(alarm, prefs.getLong("alarm", 0));
    }

    @Test
    public void bootSchedulesTheReminderOnceAtTheSavedTime() {
        prefs.edit().putLong("alarm", ALARM).commit();
        boot();
        boot();

        assertEquals(1, alarms().size());
        // RTC_WAKEUP is a wall-clock time that wakes the device, matching the absolute millisecond
        // time that was saved.
        assertEquals(AlarmManager.RTC_WAKEUP, alarms().get(0).type);
        assertEquals(ALARM, alarms().get(0).triggerAtTime);
        assertEquals(HOURS_80, alarms().get(0).interval);
    }

    @Test
    public void reminderMovesTheSavedTimeOnAndPostsTheNotification() throws Exception {
        prefs.edit().putLong("alarm", ALARM).commit();
        boot();
        // Sending the recorded PendingIntent does what the alarm does when it goes off.
        alarms().get(0).operation.send();
        runStartedService();

        assertEquals(ALARM + HOURS_80, prefs.getLong("alarm", 0));
        Notification notification = notifications().getNotification(1111);
        assertEquals(app.getString(R.string.notif_rate_title), shadowOf(notification).getContentTitle().toString());
        assertEquals(app.getString(R.string.notif_rate_text), shadowOf(notification).getContentText().toString());
    }

    @Test
    public void noNotificationOnceRated() throws Exception {
        prefs.edit().putBoolean("rating_shown", true).putLong("alarm", ALARM).commit();
        // An explicit broadcast to AlarmReceiver, with no alarm scheduled, still moves the saved
        // time on; only the notification is skipped.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        runStartedService();

        assertEquals(ALARM + HOURS_80, prefs.getLong("alarm", 0));
        assertEquals(0, notifications().size());
    }

    @Test
    public void notificationTapOpensTheRatingScreen() throws Exception {
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        runStartedService();
        // No "alarm" is saved in this test. The content intent is expected to start another
        // service, and that service opens the rating screen.
        notifications().getNotification(1111).contentIntent.send();
        runStartedService();

        assertEquals(RateActivity_.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private RateActivity rate(float stars, int button) {
        // setup runs create, start and resume; after that the rating dialog is the latest dialog.
        RateActivity activity = Robolectric.buildActivity(RateActivity_.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        dialog.getButton(button).performClick();
        // Idling runs whatever the button posted, such as a toast, a finish or a dialog shown
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void fiveStarsOpensTheStorePage() {
        RateActivity activity = rate(5, DialogInterface.BUTTON_POSITIVE);

        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(prefs.getBoolean("rating_shown", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void zeroStarsGivesTheHintAndTheDialogAgain() {
        RateActivity activity = rate(0, DialogInterface.BUTTON_POSITIVE);
        AlertDialog first = (AlertDialog) ShadowDialog.getShownDialogs().get(0);

        assertEquals(app.getString(R.string.rate_toast_stars), ShadowToast.getTextOfLatestToast());
        // Zero stars must bring a new dialog rather than keep the first. Nothing is saved, so the
        // reminder can still return.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(prefs.contains("rating_shown"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void threeStarsThanks() {
        RateActivity activity = rate(3, DialogInterface.BUTTON_POSITIVE);

        assertEquals(app.getString(R.string.rate_toast_stars_thanks), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(prefs.getBoolean("rating_shown", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelJustFinishes() {
        // Four stars are set but ignored on cancel: no toast appears and no flag is saved.
        RateActivity activity = rate(4, DialogInterface.BUTTON_NEGATIVE);

        assertNull(ShadowToast.getLatestToast());
        assertFalse(prefs.contains("rating_shown"));
        assertTrue(activity.isFinishing());
    }
}
