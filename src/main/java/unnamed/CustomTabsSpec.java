/*
 * build makes the VIEW intent with a session extra and stores it in intent; flags is kept, and
 * options stays null.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;

/** Builds the VIEW intent that opens a URL in a Custom Tab, and its start options. */
public final class CustomTabsSpec {
    public static final String EXTRA_SESSION = "android.support.customtabs.extra.SESSION";

    public final int flags;
    public Intent intent;
    public Bundle options;

    public CustomTabsSpec(int flags) {
        this.flags = flags;
    }

    public CustomTabsSpec build() {
        Intent view = new Intent(Intent.ACTION_VIEW);
        // A session extra, even without a session, asks the browser for a Custom Tab.
        Bundle extras = new Bundle();
        // putBinder with null still adds the key, and the key's presence is what asks for a Custom
        // Tab.
        extras.putBinder(EXTRA_SESSION, null);
        view.putExtras(extras);
        // The intent carries no URL yet.
        intent = view;
        return this;
    }
}
