/*
 * The host's part: Robolectric stands in for the phone. start() is the program's start (the
 * README's start command): the stand-ins run, the launcher activity that the manifest names is
 * started, and once the forecast has arrived everything the screen shows is printed.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvivio.android.font.hipbits.weather.R;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Activity activity = launch();
        ViewGroup days = activity.findViewById(R.id.forecast_detail);
        waitFor(() -> days.getChildCount() > 0);
        System.out.println("Title: " + ((CollapsingToolbarLayout) activity.findViewById(R.id.collapsingToolbarLayout)).getTitle());
        show(activity.findViewById(R.id.rootLayout));
    }

    /** Starts the launcher activity of the manifest, as the phone's launcher does. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main thread's messages, as the phone does, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }

    private static void show(View view) {
        if (view instanceof ViewGroup && depth(view) > 2) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        } else if (!line(view).isEmpty()) {
            System.out.println(line(view));
        }
    }

    private static int depth(View view) {
        int depth = 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            depth = Math.max(depth, 1 + depth(((ViewGroup) view).getChildAt(i)));
        }
        return depth;
    }

    private static String line(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ImageView) {
            int id = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            return id == 0 ? "" : "[" + view.getResources().getResourceEntryName(id) + "]";
        }
        String line = "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            line = (line + " " + line(((ViewGroup) view).getChildAt(i))).trim();
        }
        return line;
    }
}
