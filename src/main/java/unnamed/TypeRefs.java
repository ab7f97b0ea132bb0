/*
 * Returns the given class unchanged as the type reference.
 */
package unnamed;

/** Type references for lazily made values. */
public final class TypeRefs {
    private TypeRefs() {
    }

    public static Object of(Class type) {
        return type;
    }
}
