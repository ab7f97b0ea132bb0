package unnamed;

/** Values that can be collected. */
public interface DataFlow {
    /** Starts handing values to the collector; the returned Runnable stops it. */
    Runnable collect(Callback collector);
}
