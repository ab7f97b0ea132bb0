package unnamed;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the analytics SDK: log lines and user properties kept in memory and in logcat; no network. */
public final class Analytics {
    /** The facade and its tracker are one object here. */
    public final Analytics tracker = this;
    public final AnalyticsStore store = new AnalyticsStore();
    public final List<String> logs = new CopyOnWriteArrayList<>();

    public void log(String message) {
        logs.add(message);
        Log.i("Analytics", message);
    }
}
