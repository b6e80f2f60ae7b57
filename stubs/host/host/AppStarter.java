// Starter (host side, not part of the app): runs the app under Robolectric as a phone would. The
// pump stand-in is switched on with two pumps, the manifest's launcher activity is started from its
// launcher intent and the main looper is idled past the splash; each screen shown is printed with
// its visible texts. On a first run that is the guide, whose last-page button then opens the main
// screen.
package host;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import com.sysato.x1dosingpump.R;

public class AppStarter {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void start() {
            PumpStandIn.switchOn();
            PumpStandIn.add("C8:FD:19:00:00:01", "X1-Pump", -50, 0x00012345L, "X1");
            PumpStandIn.add("C8:FD:19:00:00:02", "X1-Pump", -70, 0x00012346L, "X1");
            android.content.Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity shown = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            shown = follow(shown);
            print(shown);
            ViewPager guide = shown.findViewById(R.id.viewpager);
            if (guide != null && shown.findViewById(R.id.maintoolbar_title) == null) {
                // The guide: swipe to its last page and press its button, as a first-time user does.
                guide.setCurrentItem(guide.getAdapter().getCount() - 1);
                ShadowLooper.idleMainLooper();
                View next = shown.findViewById(R.id.btn_next);
                next.performClick();
                shown = follow(shown);
                print(shown);
            }
        }

        @SuppressWarnings("unchecked")
        private static Class<? extends Activity> activityClass(Intent intent) {
            try {
                return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        /** Starts the activity the current one started, as the phone would, and idles. */
        private static Activity follow(Activity current) {
            Intent started = Shadows.shadowOf(current).getNextStartedActivity();
            if (started == null) {
                return current;
            }
            Activity next = Robolectric.buildActivity(activityClass(started), started).setup().get();
            ShadowLooper.idleMainLooper(Duration.ofSeconds(2).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
            return next;
        }

        private static void print(Activity activity) {
            System.out.println("Screen: " + activity.getClass().getSimpleName());
            texts(activity.getWindow().getDecorView());
        }

        private static void texts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
