package unnamed;

/** Stand-in crash-reporter task that sets one custom key. */
public final class CoreTask implements Runnable {
    private final CrashCore core;
    private final String key;
    private final String value;
    public final int kind;

    public CoreTask(CrashCore core, String key, String value, int kind) {
        this.core = core;
        this.key = key;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        // Stores every key and full value; Firebase Crashlytics keeps at most 64 custom keys and
        // truncates values to 1024 characters.
        core.customKeys.put(key, value);
    }
}
