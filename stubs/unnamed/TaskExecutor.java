package unnamed;

/** Stand-in for the crash reporter's executor: runs each submitted task in order. */
public final class TaskExecutor {
    public synchronized void submit(Runnable task) {
        task.run();
    }
}
