package d.b.a;

import android.util.Log;

import d.b.a.d.e0;

/**
 * Stand-in for the crash-report SDK's entry point, which no registry here serves: it keeps what
 * the app records for a report and sends nothing.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** The reporter's core. */
    public final e0 h = new e0();

    /** Checks that the reporter is there before use: the stand-in is set up as it comes. */
    public static void p() {
    }

    public static a_2 q() {
        return INSTANCE;
    }

    /** A log line: written to the Android log at that priority. */
    public static void a(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
