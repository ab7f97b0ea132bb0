package unnamed;

/** A launch target that is neither a URL nor an intent target. */
public final class UnsupportedTargetException extends RuntimeException {
}
