package unnamed;

/** The monitor that guards AppContainer's creation. */
public final class Lock {
}
