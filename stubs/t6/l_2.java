package t6;

/** Stand-in for the Kotlin runtime's null checks. */
public final class l_2 {
    private l_2() {
    }

    /** Throws when a non-null parameter is null. */
    public static void e(Object value, String name) {
        if (value == null) {
            throw new NullPointerException("Parameter specified as non-null is null: " + name);
        }
    }

    /** Throws when a value that must not be null is null. */
    public static void b(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }

    /** Throws for a late-initialised property read before it was set. */
    public static void n(String name) {
        throw new IllegalStateException("lateinit property " + name + " has not been initialized");
    }
}
