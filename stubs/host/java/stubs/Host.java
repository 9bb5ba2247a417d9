/*
 * The host's part of running the app here, where Robolectric stands in for Android: it starts the
 * game server stand-in, points the app at it, starts the launcher, starts each activity that the
 * app asks for as the system would, and runs the main looper until the screen shows a result.
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import fr.belvenix.invaders.activities.SplashActivity;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

public class Host {

    /** One game server for the whole run, so that sessions made in one test stay valid in the next. */
    public static synchronized void serve() throws IOException {
        if (System.getProperty("invaders.api") == null) {
            System.setProperty("invaders.api", new GameServer().url());
        }
    }

    /** The activities of the last start of the app. */
    private static final List<Activity> started = new ArrayList<>();

    /**
     * Starts the launcher and follows it to the screen that stays open. The activities of the
     * start before end first, as they would with the app's process.
     */
    public static Activity launch() throws IOException {
        serve();
        for (Activity activity : started) {
            activity.finish();
        }
        started.clear();
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        started.add(activity);
        while (activity.isFinishing()) {
            activity = next(activity);
        }
        return activity;
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new IllegalStateException(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            started.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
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
                throw new AssertionError("the screen did not show the expected result in time");
            }
            Thread.sleep(20);
        }
    }
}
