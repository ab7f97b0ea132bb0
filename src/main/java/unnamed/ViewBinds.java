/*
 * Looks up a child view by id; findViewById gives null when the id is absent.
 */
package unnamed;

import android.view.View;

/** View lookups for binding. */
public final class ViewBinds {
    private ViewBinds() {
    }

    public static View find(View root, int id) {
        return root.findViewById(id);
    }
}
