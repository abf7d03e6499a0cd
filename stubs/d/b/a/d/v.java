package d.b.a.d;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stand-in for the crash-report SDK's worker: it runs its tasks off the caller's thread and keeps
 * what they record for the next report, which is never sent.
 */
public class v {
    public final Queue b = new Queue();

    /** What the tasks recorded: the user data and the custom keys. */
    public volatile String userId;
    public volatile String userName;
    public volatile String userEmail;
    public volatile Map<String, String> keys = Collections.emptyMap();

    public static class Queue {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "crash-report");
            thread.setDaemon(true);
            return thread;
        });

        /** Runs the task off the caller's thread. */
        public Future<?> a(Runnable task) {
            return executor.submit(task);
        }
    }
}
