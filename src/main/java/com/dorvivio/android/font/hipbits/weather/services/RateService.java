/*
 * Runs when the rating notification is tapped and opens RateActivity_. The new-task flag is
 * required because a Service has no activity task to launch into.
 */
package com.dorvivio.android.font.hipbits.weather.services;

import android.app.IntentService;
import android.content.Intent;

import com.dorvivio.android.font.hipbits.weather.RateActivity_;

public class RateService extends IntentService{

    public RateService() {
        super("RateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        startActivity(new Intent(this, RateActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
