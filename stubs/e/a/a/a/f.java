package e.a.a.a;

import android.util.Log;

/** Stand-in for the crash-report SDK's logger: it asks the Android log. */
public class f {
    private static final f LOGGER = new f();

    public static f a() {
        return LOGGER;
    }

    /** Whether that level is logged for the tag. */
    public boolean a(String tag, int level) {
        return Log.isLoggable(tag, level);
    }
}
