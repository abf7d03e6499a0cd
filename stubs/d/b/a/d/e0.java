package d.b.a.d;

import android.util.Log;

import d.b.a.a_2;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the crash-report SDK's core: it holds the user data and custom keys for a report
 * that is never sent.
 */
public class e0 {
    /** The reporter is switched off. */
    public boolean r_2;
    /** User id, name and email. */
    public String n;
    public String p_2;
    public String o;
    /** The worker that records the data for the next report. */
    public final v m = new v();
    /** Custom keys; the caller keeps them to 64. */
    public final ConcurrentHashMap<String, String> i_2 = new ConcurrentHashMap<>();

    /** True when the reporter is ready; when not, logs the given words and gives false. */
    public static boolean a(String msg) {
        if (a_2.q() != null) {
            return true;
        }
        Log.e("CrashlyticsCore", "The crash reporter must be set up " + msg);
        return false;
    }

    /** The value as stored: trimmed. */
    public static String b(String value) {
        return value == null ? null : value.trim();
    }
}
