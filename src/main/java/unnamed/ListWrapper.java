/*
 * Wraps a MapStore as a value whose equality and string form delegate to it, while its hash is the
 * bitwise complement of the inner hash, so it never equals the store's own.
 */
package unnamed;

public final class ListWrapper {

    public final MapStore inner;

    public static final IntKeyFactory COMPARATOR = new IntKeyFactory(1);

    public static final ListWrapper EMPTY = new ListWrapper(new MapStore());

    public ListWrapper(final MapStore inner) {
        this.inner = inner;
    }

    @Override
    public final boolean equals(final Object o) {
        return o instanceof ListWrapper && ((ListWrapper)o).inner.equals(inner);
    }

    @Override
    public final int hashCode() {
        return ~inner.hashCode();
    }

    @Override
    public final String toString() {
        return inner.toString();
    }

}
