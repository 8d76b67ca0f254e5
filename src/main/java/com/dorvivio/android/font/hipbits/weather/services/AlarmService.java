/*
 * Provides helpers that build and probe the alarm's PendingIntent, and runs the work for each
 * alarm. getPendingIntent and isAlarmSet both target AlarmReceiver with request code 0. Because
 * FLAG_NO_CREATE returns null when no match exists, isAlarmSet only reports intents created the
 * way getPendingIntent creates them. Each run advances the stored "alarm" time by 80 hours and
 * posts the rating notification while "rating_shown" is false.
 */
package com.dorvivio.android.font.hipbits.weather.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvivio.android.font.hipbits.weather.receivers.AlarmReceiver;
import com.dorvivio.android.font.hipbits.weather.utils.NotificationHelper;

import java.util.Calendar;

public class AlarmService extends IntentService {

    NotificationHelper notificationHelper;
    SharedPreferences prefs;

    public AlarmService() {
        super("AlarmService");
    }

    public static PendingIntent getPendingIntent(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        // FLAG_UPDATE_CURRENT reuses the single PendingIntent for this receiver and request code,
        // so rescheduling replaces the alarm instead of adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context.getApplicationContext(), 0, intent, 
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public static boolean isAlarmSet(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_NO_CREATE) != null;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        notificationHelper = new NotificationHelper(getApplicationContext());
        SharedPreferences.Editor prefEdit = prefs.edit();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The key is "alarm", where WeatherActivity and BootReceiver keep the alarm time; with
        // nothing stored, the current time is used as the base.
        long timeToSetAlarm = prefs.getLong("alarm", calendar.getTimeInMillis());

        calendar.setTimeInMillis(timeToSetAlarm);
        // Example: a stored time of Monday 00:00 becomes Thursday 08:00. That becomes the start
        // time BootReceiver reads the next time it schedules.
        calendar.add(Calendar.HOUR, 80);
        
        prefEdit.putLong("alarm", calendar.getTimeInMillis());
        prefEdit.apply();
        
        // This code only reads "rating_shown"; while it stays false, every alarm posts the
        // notification again.
        if (!prefs.getBoolean("rating_shown", false)) {
            notificationHelper.showRatingNotification();
        }
    }

}
