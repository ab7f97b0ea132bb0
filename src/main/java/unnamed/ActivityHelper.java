/*
 * Keeps the saved-state registry and the splash hold. Providers register by key; save writes each
 * provider's bundle under its key into one bundle stored as savedStateRegistry. restore reads that
 * bundle back, and consumeRestoredState hands out each key's bundle once. restore must run before
 * consumeRestoredState, or every lookup returns null. The splash part sets the window background
 * and cancels the content's draws through a pre-draw listener until the condition stops giving
 * TRUE.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.ixvirix.app.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The saved-state registry (providers' bundles saved by key and handed back) and the splash
 * screen: its first frame and a condition that holds the first draw.
 */
public class ActivityHelper {
    private static final String KEY = "savedStateRegistry";

    public final Activity activity;
    /**
     * LinkedHashMap keeps registration order for save; registering the same key twice replaces the
     * earlier provider.
     */
    private final Map<String, SavedStateCallback> providers = new LinkedHashMap<>();
    /**
     * The outer bundle from the last restore; null before restore runs or when nothing was saved.
     */
    private Bundle restored;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public final void registerProvider(String key, SavedStateCallback provider) {
        providers.put(key, provider);
    }

    /** The bundle saved under key, once; null when there is none. */
    public final Bundle consumeRestoredState(String key) {
        Bundle state = restored != null ? restored.getBundle(key) : null;
        if (state != null) {
            // Removed so that a second call for the same key returns null.
            restored.remove(key);
        }
        return state;
    }

    final void restore(Bundle savedInstanceState) {
        restored = savedInstanceState != null ? savedInstanceState.getBundle(KEY) : null;
    }

    final void save(Bundle outState) {
        Bundle states = new Bundle();
        for (Map.Entry<String, SavedStateCallback> provider : providers.entrySet()) {
            states.putBundle(provider.getKey(), provider.getValue().saveState());
        }
        outState.putBundle(KEY, states);
    }

    /** The splash is the window's background until the content draws. */
    public void install() {
        activity.getWindow().setBackgroundDrawableResource(R.color.background);
    }

    /** Holds the first draw of the content while the condition gives true. */
    public final void setKeepOnScreenCondition(ValueProvider condition) {
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning false cancels this frame; the listener stays and asks again on the
                // next pre-draw pass.
                if (Boolean.TRUE.equals(condition.getValue())) {
                    return false;
                }
                // Once the condition gives false or null, the listener removes itself, so later
                // frames draw without asking.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }
}
