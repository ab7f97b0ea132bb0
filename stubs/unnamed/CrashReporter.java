package unnamed;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the crash reporter: log lines and recorded errors kept in memory and in logcat; no network. */
public final class CrashReporter {
    /** The reporter and its crashlytics facade are one object here. */
    public final CrashReporter crashlytics = this;
    public final CrashCore core = new CrashCore();
    public final List<String> logs = new CopyOnWriteArrayList<>();
    public final List<String> errors = new CopyOnWriteArrayList<>();

    public void log(String message) {
        logs.add(message);
        Log.i("CrashReporter", message);
    }

    public void recordError(String where, Throwable error) {
        errors.add(where + ": " + error);
        Log.e("CrashReporter", where, error);
    }
}
