/*
 * Process-wide, single-listener relay: a new listener replaces the old one.
 */
package notifier;

/**
 * Hands tracking statuses from GpsServices to the screen that listens ("3": a mock location).
 */
public class StatusNotifier {
    public interface Listener {
        void onStatus(String status);
    }

    private static final StatusNotifier instance = new StatusNotifier();
    public Listener listener;

    public static StatusNotifier getInstance() {
        return instance;
    }

    public void publish(String status) {
        // A status published with no listener set is dropped.
        if (listener != null) {
            listener.onStatus(status);
        }
    }
}
