/*
 * An Activity that supplies the registries its subclasses rely on. Lifecycle callbacks move
 * lifecycleRegistry up through CREATED, STARTED and RESUMED and back down to DESTROYED. onCreate
 * restores the saved-state registry and runs the context callbacks; onSaveInstanceState saves the
 * registry. Result launchers get request codes equal to their list index, and both result
 * callbacks route by that index. View models live in a map that passes across configuration
 * changes and is closed on a final destroy. A back press goes to the last added BackCallback.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host activity: a saved-state registry, callbacks for when the context is ready, result
 * launchers, a lifecycle, view models kept across recreation and a back dispatcher.
 */
public class BaseActivity extends Activity {
    /** The activity is its own saved-state controller. */
    public final BaseActivity savedStateController = this;
    public final ActivityHelper registry = new ActivityHelper(this);
    public final ActivityLifecycle lifecycleRegistry = new ActivityLifecycle();
    private final List<ContextCallback> contextCallbacks = new ArrayList<>();
    private final List<ResultLauncher> launchers = new ArrayList<>();
    private final List<BackCallback> backCallbacks = new ArrayList<>();
    /**
     * Made on the first getViewModelStore call. While it is null, nothing is retained or closed.
     */
    private Map<String, Object> viewModelStore;

    public final void addContextCallback(ContextCallback callback) {
        contextCallbacks.add(callback);
    }

    public final ResultLauncher registerForResult(Callback callback, PickContract contract) {
        return new ResultLauncher(this, callback, contract);
    }

    /** Returns the launcher's request code. */
    final int register(ResultLauncher launcher) {
        launchers.add(launcher);
        // Request codes are list indexes in registration order: the first launcher gets 0, the
        // third gets 2. A result that arrives after recreation goes to whichever launcher holds
        // that index in the new activity's list.
        return launchers.size() - 1;
    }

    public final BaseActivity backDispatcher() {
        return this;
    }

    /**
     * Callbacks are kept in the order they were added; only the last one is consulted on back.
     */
    public final void addCallback(BackCallback callback, BaseActivity owner) {
        backCallbacks.add(callback);
    }

    /** View models by class name, kept across configuration changes. */
    public final Map<String, Object> getViewModelStore() {
        if (viewModelStore == null) {
            // During a configuration change the previous instance's map comes back here, so the
            // same view models are reused; otherwise a new empty map is made.
            Object retained = getLastNonConfigurationInstance();
            viewModelStore = retained instanceof Map ? (Map<String, Object>) retained : new HashMap<>();
        }
        return viewModelStore;
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Gives null when no store was ever made, so the next instance starts with a fresh map.
        return viewModelStore;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Restore runs before the context callbacks because ContextCallback consumes restored
        // state; reversing the order would make its lookup return null.
        registry.restore(savedInstanceState);
        for (ContextCallback callback : contextCallbacks) {
            callback.onContextAvailable(this);
        }
        // The context callbacks run before super.onCreate, so the night mode they apply is set
        // before the platform's own create work.
        super.onCreate(savedInstanceState);
        lifecycleRegistry.moveTo(ActivityLifecycle.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.moveTo(ActivityLifecycle.STARTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleRegistry.moveTo(ActivityLifecycle.RESUMED);
    }

    @Override
    protected void onPause() {
        // On the way down the state moves before the super call, the reverse of the order on the
        // way up.
        lifecycleRegistry.moveTo(ActivityLifecycle.STARTED);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycleRegistry.moveTo(ActivityLifecycle.CREATED);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Observers see DESTROYED before the view models close; LaunchTarget.launchIn, for one,
        // stops its collection here.
        lifecycleRegistry.moveTo(ActivityLifecycle.DESTROYED);
        // On a configuration change the map survives through onRetainNonConfigurationInstance, so
        // view models close only on a final destroy.
        if (!isChangingConfigurations() && viewModelStore != null) {
            for (Object viewModel : viewModelStore.values()) {
                if (viewModel instanceof AutoCloseable) {
                    // A close failure is dropped, so the remaining view models still close and
                    // super.onDestroy still runs.
                    try {
                        ((AutoCloseable) viewModel).close();
                    } catch (Exception ignored) {
                    }
                }
            }
            viewModelStore.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        registry.save(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A code outside the launcher list, such as one used by other code, goes to the platform's
        // default handling.
        if (requestCode >= 0 && requestCode < launchers.size()) {
            // The result is wrapped in an ActivityResult, which is the type that callbacks such as
            // ActivityCallback cast arg to.
            launchers.get(requestCode).callback.handle(new Instrumentation.ActivityResult(resultCode, data));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode >= 0 && requestCode < launchers.size()) {
            launchers.get(requestCode).deliverPermissions(permissions, grantResults);
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** The last added back callback handles back; without one the activity finishes as usual. */
    @Override
    public void onBackPressed() {
        if (backCallbacks.isEmpty()) {
            super.onBackPressed();
        } else {
            backCallbacks.get(backCallbacks.size() - 1).handleOnBackPressed();
        }
    }
}
