/*
 * On any broadcast it receives, re-registers the repeating alarm unless AlarmService.isAlarmSet
 * finds its PendingIntent already exists. The first run uses the time stored under "alarm", or
 * three days from now when nothing is stored.
 */
package com.dorvivio.android.font.hipbits.weather.receivers;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvivio.android.font.hipbits.weather.services.AlarmService;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);

        if (!AlarmService.isAlarmSet(context)) {
            //get date for 3 days from now
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.add(Calendar.DATE, 3);
            // The three-day date is only a fallback; once AlarmService has saved a time under
            // "alarm", that stored time is used instead.
            long timeToSetAlarm = prefs.getLong("alarm", calendar.getTimeInMillis());

            AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // 8 × 10 = 80 hours, or 288,000,000 ms, which fits in an int. This matches the 80-hour
            // step AlarmService adds to the stored time on each run.
            final long interval = 1000 * 60 * 60 * 8 * 10;
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    timeToSetAlarm, interval, AlarmService.getPendingIntent(context));
        }
    }

}
