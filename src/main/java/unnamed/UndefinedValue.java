/*
 * JsValue for undefined: it converts to NaN, false and itself, has no iterator, and throws on any
 * function call. Equality is by class, so all instances compare equal, and the hash code is taken
 * from the class to match.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Represents [undefined].
 */
public final class UndefinedValue implements JsValue {

    @Override
    public final String typeName() {
        return "undefined";
    }

    @Override
    public final Double toNumber() {
        return Double.NaN;
    }

    @Override
    public final Boolean toBoolean() {
        return false;
    }

    @Override
    public final JsValue toPrimitive() {
        return JsValue.UNDEFINED;
    }

    @Override
    public final Iterator iterator() {
        // Undefined cannot be iterated, so callers receive null instead of an iterator.
        return null;
    }

    @Override
    public final boolean equals(final Object other) {
        if (other == this) {
            return true;
        }
        return other instanceof UndefinedValue;
    }

    @Override
    public final int hashCode() {
        return UndefinedValue.class.hashCode();
    }

    @Override
    public final JsValue callFunction(final String name, final Scope scope, final ArrayList arguments) {
        throw new IllegalStateException("Undefined has no function ".concat(name));
    }
}
