package d.b.a.d;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the crash-report SDK's task that records the custom keys for the next report. */
public class n implements Runnable {
    private final v worker;
    private final Map<String, String> keys;

    public n(v worker, Map<String, String> keys) {
        this.worker = worker;
        this.keys = keys;
    }

    @Override
    public void run() {
        worker.keys = new HashMap<>(keys);
    }
}
