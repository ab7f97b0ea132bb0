/*
 * Holds the page state the activity renders, a flag for whether a default network is up, and the
 * push token. The constructor registers a connectivity callback that writes the flag, and close
 * unregisters it, so close must run when the view model is done. With an AppContainer, the token
 * holder is PushState's own, so tokens saved there reach collectors here.
 */
package unnamed;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.Network;

/** The page state, whether the network is up, and the push token; kept across recreation. */
public final class MainViewModel implements AutoCloseable {
    /**
     * Starts out loading, with every other flag false.
     */
    public final MutableStateHolder state = new MutableStateHolder(new PageState(true, false, false, false, false, false));
    public final StateStream uiState = new StateStream(state);
    /** The view model and its network monitor are one object here. */
    public final MainViewModel networkMonitor = this;
    public final ConnectivityManager connectivityManager;
    /** Whether the default network is up. */
    public final MutableStateHolder stateFlow;
    public final MutableStateHolder tokenFlow;
    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            stateFlow.updateState(null, Boolean.TRUE);
        }

        @Override
        public void onLost(Network network) {
            stateFlow.updateState(null, Boolean.FALSE);
        }
    };

    public MainViewModel(Application application) {
        connectivityManager = application.getSystemService(ConnectivityManager.class);
        // Seeded from the active network at construction; the callback then writes with a null
        // expect, so each update lands unconditionally.
        stateFlow = new MutableStateHolder(connectivityManager != null && connectivityManager.getActiveNetwork() != null);
        if (connectivityManager != null) {
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
        AppContainer container = AppContainer.instance;
        // Without a container, a standalone holder starting at null is used.
        tokenFlow = container != null ? ((PushState) container.state.getValue()).tokenState : new MutableStateHolder(null);
    }

    @Override
    public void close() {
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }
}
