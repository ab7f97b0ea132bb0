/*
 * Insertion-ordered set of origin strings, filled once in the static initializer.
 */
package unnamed;

import java.util.LinkedHashSet;

/** The origins whose pages get the native bridge: the app host over https. */
public final class Origins {
    public static final LinkedHashSet<String> allowed = new LinkedHashSet<>();

    static {
        allowed.add("https://webapp.example");
    }

    private Origins() {
    }
}
