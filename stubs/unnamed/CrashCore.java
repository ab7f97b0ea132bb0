package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the crash reporter's core: custom keys, set through its worker's executor. */
public final class CrashCore {
    /** The core and its worker are one object here. */
    public final CrashCore worker = this;
    public final TaskExecutor executor = new TaskExecutor();
    public final Map<String, String> customKeys = new ConcurrentHashMap<>();
}
