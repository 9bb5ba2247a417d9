package fr.belvenix.invaders;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import fr.belvenix.invaders.activities.SplashActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does the system's part for the tests: starts the launcher, follows the activities that the app
 * starts, and runs the main looper until the screen shows a result.
 */
public class Host {

    /** Starts the launcher and follows it to the screen that stays open. */
    public static Activity launch() {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        while (activity.isFinishing()) {
            activity = next(activity);
        }
        return activity;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("the screen did not show the expected result in time");
            }
            Thread.sleep(20);
        }
    }
}
