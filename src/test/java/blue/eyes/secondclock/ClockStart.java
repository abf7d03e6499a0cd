/*
 * Starts the real MainActivity under Robolectric from a plain main method and prints, once a
 * second for five seconds, the date, the time, the action-bar subtitle, the lunar line and whether
 * the sun image shows. main runs the class through JUnitCore so the Robolectric runner sets up the
 * Android environment first. The test result then becomes the process's exit status, 0 on success
 * and 1 on any failure, with each failure's trace printed to standard error.
 */
package blue.eyes.secondclock;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The app's start outside the test run: Robolectric plays the Android host, starts the real
 * MainActivity and runs its main looper for a few seconds while this prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockStart {
    public static void main(String[] args) {
        // Running through JUnitCore honours @RunWith; calling start() directly would leave no
        // Android environment.
        Result result = new JUnitCore().run(ClockStart.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int second = 0; second < 5; second++) {
            // The real sleep lets the wall-clock second change, and idleFor runs the main-looper
            // tasks that come due within that second.
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println(activity.dateView.getText() + "  " + activity.timeView.getText()
                    + "  | " + activity.getSupportActionBar().getSubtitle()
                    + " | lunar line: " + activity.chineseDateView.getText()
                    + (activity.chineseDateView.getVisibility() == View.VISIBLE ? " (shown)" : " (hidden)")
                    + " | sun " + (activity.sunView.getVisibility() == View.VISIBLE && activity.sunView.getDrawable() != null ? "shown" : "not shown"));
        }
    }
}
