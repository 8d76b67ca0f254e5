/*
 * Shows a rating prompt as soon as the activity is created and finishes once the user decides. A
 * five-star rating opens the app's store page. One to four stars shows a thank-you toast. Any
 * nonzero rating records PREF_RATE_SHOWN in the package-named preferences. Pressing OK with zero
 * stars shows a hint and rebuilds the dialog. Cancel finishes the activity without recording
 * anything.
 */
package com.dorvivio.android.font.hipbits.weather;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;
import android.widget.Toast;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * RateActivity for rating the application.
 *
 */
@EActivity
public class RateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity sets no content view of its own; the dialog is all the user sees.
        this.showRateDialog();
    }

    public void showRateDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Not cancelable, so Back and outside taps cannot dismiss it. The user must press one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.rate_title,
                getString(R.string.app_name)));

        // create view for dialog
        View content = getLayoutInflater().inflate(R.layout.dialog_rate, null);
        final RatingBar ratingBar = (RatingBar) content
                .findViewById(R.id.ratingBar);
        builder.setView(content);

        builder.setNegativeButton(R.string.rate_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Leaving through Cancel does not set PREF_RATE_SHOWN.
                        finish();
                    }
                });
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getRating() returns 0 when no star is selected, so the zero case falls
                        // through to the hint-and-retry branch.
                        if (ratingBar.getRating() > 0) {
                            if (ratingBar.getRating() == 5) {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(String.format(Constants.MARKET_URL,
                                                    getPackageName())));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    showShortToast(R.string.rate_error);
                                }
                            } else {
                                showShortToast(R.string.rate_toast_stars_thanks);
                                finish();
                            }

                            // save that rating was shown
                            SharedPreferences.Editor editor = getSharedPreferences(
                                    getPackageName(),
                                    Context.MODE_PRIVATE).edit();
                            editor.putBoolean(Constants.PREF_RATE_SHOWN, true);
                            // apply() writes asynchronously, so finish() right after it does not
                            // wait for the disk write.
                            editor.apply();

                            finish();
                        } else {
                            showShortToast(R.string.rate_toast_stars);
                            // The old dialog has already closed after the button click. This call
                            // builds a fresh one, and the user can retry as many times as needed.
                            showRateDialog();
                        }

                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @UiThread
    protected void showShortToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @UiThread
    protected void showLongToast(int message) {
        // Same as showShortToast but uses the long display duration.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }
}
