/*
 * Builds and posts the rating notification; tapping it starts RateService. The PendingIntent uses
 * the fixed request code 111 and the notification uses the fixed id 1111. As a result, a new post
 * replaces any earlier one still showing instead of stacking.
 */
package com.dorvivio.android.font.hipbits.weather.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dorvivio.android.font.hipbits.weather.R;
import com.dorvivio.android.font.hipbits.weather.services.RateService;

public class NotificationHelper {

    private Context mContext;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    public void showRatingNotification() {

        PendingIntent pi = getPendingRatingIntent();
        // On KitKat only, the existing PendingIntent is cancelled and then requested again. This
        // gives the notification a newly created intent rather than the one FLAG_UPDATE_CURRENT
        // would reuse.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            pi.cancel();
            pi = getPendingRatingIntent();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
        builder.setSmallIcon(R.drawable.ic_stat_rating);
        builder.setContentTitle(mContext.getString(R.string.notif_rate_title));
        builder.setContentText(mContext.getString(R.string.notif_rate_text));
        // Auto-cancel removes the notification as soon as it is tapped, so it does not linger
        // after RateService runs.
        builder.setAutoCancel(true);
        builder.setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(1111, builder.build());
    }

    private PendingIntent getPendingRatingIntent() {
        return PendingIntent.getService(mContext, 111, new Intent(mContext, RateService.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
