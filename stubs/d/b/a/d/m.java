package d.b.a.d;

/** Stand-in for the crash-report SDK's task that records the user data for the next report. */
public class m implements Runnable {
    private final v worker;
    private final String userId;
    private final String userName;
    private final String userEmail;

    public m(v worker, String userId, String userName, String userEmail) {
        this.worker = worker;
        this.userId = userId;
        this.userName = userName;
        this.userEmail = userEmail;
    }

    @Override
    public void run() {
        worker.userId = userId;
        worker.userName = userName;
        worker.userEmail = userEmail;
    }
}
