/*
 * Receives the repeating alarm broadcast and starts AlarmService. That service moves the stored
 * alarm time forward and may post the rating notification.
 */
package com.dorvivio.android.font.hipbits.weather.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvivio.android.font.hipbits.weather.services.AlarmService;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent msgIntent = new Intent(context, AlarmService.class);
        context.startService(msgIntent);
    }
}
