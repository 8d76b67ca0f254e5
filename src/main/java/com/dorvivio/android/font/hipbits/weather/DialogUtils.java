/*
 * Provides two shared UI helpers: a location-entry dialog and weather-icon drawing. The dialog
 * saves the typed text into the package-named SharedPreferences and then notifies the caller
 * through an optional Runnable. The small and large icon entry points both delegate to one private
 * builder. That builder clears the target RelativeLayout, picks wrap-content or match-parent
 * sizing, and maps a numeric weather code to a stack of centered ImageView layers made by
 * getImageView. Nothing is kept between calls; each call rebuilds the views from scratch.
 */
package com.dorvivio.android.font.hipbits.weather;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Shared code of Dialog
 *
 */
public class DialogUtils {

    /**
     * Shows a modal prompt with OK and Cancel. Only OK changes anything: it hides the keyboard,
     * stores the entered text under PREF_LOCATION_SEARCH, and then runs onChange. Because onChange
     * may be null, callers that only want the value saved can pass null.
     */
    public static void createLocationChangeDialog(final Context context, int locationIndex, final Runnable onChange) {
        // The font is loaded from assets on every call, and the same Typeface is applied to both
        // the input field and the title so they match.
        final Typeface customTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Perfection2.ttf");
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View locView = inflater.inflate(R.layout.location_dialog, null);
        final EditText locText = (EditText) locView.findViewById(R.id.locationLocation);
        TextView title = (TextView)locView.findViewById(R.id.locationTitle);
        builder.setView(locView);
        locText.setTypeface(customTypeface);
        title.setTypeface(customTypeface);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The dialog closes after OK, so the soft keyboard tied to the text field's window
                // is hidden first.
                imm.hideSoftInputFromWindow(locText.getWindowToken(), 0);

                // No validation happens here. An empty or whitespace-only entry is saved exactly
                // as typed.
                String location = locText.getText().toString();
                // Mode 0 is private mode. The file is named after the package, which is the same
                // file RateActivity writes its rating flag to.
                SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), 0);
                // commit() writes synchronously, so the new value is already stored when onChange
                // runs. A callback that rereads the preference sees the updated location.
                sharedPrefs.edit()
                        .putString(Constants.PREF_LOCATION_SEARCH, location)
                        .commit();
                if (onChange != null) {
                    onChange.run();
                }
            }
        });
        // A null listener means Cancel just dismisses the dialog and saves nothing.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.create().show();
    }

    /**
     * Fills the given RelativeLayout with the small weather icon.
     *
     * @param parentContext context of the caller
     * @param weathericon weather icon to be shows
     * @param iconLayout layout that receives the icon images
     */
    public static void setupSmallWeatherIcon(Context parentContext, int weathericon, RelativeLayout iconLayout) {
        setupWeatherIcon(parentContext, weathericon, iconLayout, true);
    }

    /**
     * Fills the given RelativeLayout with the large weather icon.
     *
     * @param parentContext context of the caller
     * @param weathericon weather icon to be shows
     * @param iconLayout layout that receives the icon images
     */
    public static void setupLargeWeatherIcon(Context parentContext, int weathericon, RelativeLayout iconLayout) {
        setupWeatherIcon(parentContext, weathericon, iconLayout, false);
    }

    /**
     * The small flag only changes the layout params. It gives wrap-content for small icons and
     * fills the parent for large ones.
     */
    private static void setupWeatherIcon(Context parentContext, int weathericon, RelativeLayout iconLayout, boolean small) {

        // Clearing first makes repeated calls replace the previous icon instead of piling new
        // layers on top of it.
        iconLayout.removeAllViews();
        RelativeLayout.LayoutParams relativeParams;
        if (small) {
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
        }
        // Every layer shares this centering rule. The layers therefore overlap at the same center
        // point and read as one combined picture.
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        // each icon is built from stacked, centered image layers
        switch (weathericon) {
            case 1:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.sun_1), 0, relativeParams);
                break;
            case 2:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.sun_1), 0, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_4), 1, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_5), 2, relativeParams);
                break;
            case 3:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_1), 0, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_2), 1, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_3), 2, relativeParams);
                break;
            case 4:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.fog_1), 0, relativeParams);
                break;
            case 5:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_1), 0, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_2), 1, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_3), 2, relativeParams);
                // Code 5 places rain_1 at index 3, on top of the same three cloud layers used by
                // code 3.
                iconLayout.addView(getImageView(parentContext, small, R.drawable.rain_1), 3, relativeParams);
                break;
            case 6:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_1), 0, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_2), 1, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_3), 2, relativeParams);
                // Code 6 draws lightning_1 at index 3, below rain_1 at index 4, so the rain
                // appears over the lightning.
                iconLayout.addView(getImageView(parentContext, small, R.drawable.lightning_1), 3, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.rain_1), 4, relativeParams);
                break;
            case 7:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_1), 0, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_2), 1, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_3), 2, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.snow_1), 3, relativeParams);
                break;
            case 8:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_1), 0, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_2), 1, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_3), 2, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.rain_1), 3, relativeParams);
                // Code 8 combines rain and snow over the clouds, with snow_1 topmost at index 4.
                iconLayout.addView(getImageView(parentContext, small, R.drawable.snow_1), 4, relativeParams);
                break;
            case 9:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.wind_1), 0, relativeParams);
                break;
            case 10:
                iconLayout.addView(getImageView(parentContext, small, R.drawable.moon_1), 0, relativeParams);
                break;
            case 11:
                // Code 11 uses moon_1 as the base, with only cloud_1 and cloud_3 over it; cloud_2
                // is left out.
                iconLayout.addView(getImageView(parentContext, small, R.drawable.moon_1), 0, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_1), 1, relativeParams);
                iconLayout.addView(getImageView(parentContext, small, R.drawable.cloud_3), 2, relativeParams);
                break;
        }

    }

    /**
     * Builds one icon layer. FIT_CENTER together with adjustViewBounds keeps the drawable's aspect
     * ratio within whatever bounds the layout params allow.
     */
    private static ImageView getImageView(Context parentContext, boolean small, int drawable) {
        ImageView imageToAdd = new ImageView(parentContext);
        imageToAdd.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageToAdd.setAdjustViewBounds(true);
        imageToAdd.setImageResource(drawable);
        return imageToAdd;
    }

}
