/*
 * Passes a log line unchanged to Android's log, with no check of the tag's level.
 */
package shared.support.core;

import android.util.Log;

public class AppLog {
    /** Writes the line to the Android log at the given priority, such as Log.DEBUG. */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
