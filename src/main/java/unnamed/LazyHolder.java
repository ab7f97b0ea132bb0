/*
 * getValue makes the value on its first call, under the holder's lock, and returns the same object
 * after that. In the receiver form it calls the registration callback with the owner. In the
 * view-model form it looks up the type's class name in the store's map, and only when that key is
 * absent builds a model with the factory from extras and puts it in the map.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

import java.util.Map;

/**
 * A value made on first use: a view model, taken from the activity's store or made by the factory
 * from the creation extras; or the SMS receiver, registered by its callback.
 */
public final class LazyHolder implements ValueProvider {
    public final Object type;
    public final ValueProvider store;
    public final Callback factory;
    public final ValueProvider extras;
    public final MainActivity owner;
    public final ActivityCallback registration;
    /** The value once made: the view model, or the registered receiver. */
    public Object receiver;

    public LazyHolder(Object type, ValueProvider store, Callback factory, ValueProvider extras) {
        this.type = type;
        this.store = store;
        this.factory = factory;
        this.extras = extras;
        this.owner = null;
        this.registration = null;
    }

    public LazyHolder(MainActivity owner, ActivityCallback registration) {
        this.type = null;
        this.store = null;
        this.factory = null;
        this.extras = null;
        this.owner = owner;
        this.registration = registration;
    }

    @Override
    public synchronized Object getValue() {
        // A null result is not cached, so the next call tries again.
        if (receiver == null) {
            if (registration != null) {
                receiver = registration.handle(owner);
            } else {
                // The store must yield a mutable Map, such as BaseActivity.getViewModelStore, so
                // that a new model is kept across recreation.
                Map<String, Object> viewModels = (Map<String, Object>) store.getValue();
                // type must be a Class; its fully qualified name is the key, so each store holds
                // one model per class.
                String key = ((Class) type).getName();
                receiver = viewModels.get(key);
                if (receiver == null) {
                    receiver = factory.handle(extras.getValue());
                    // Putting the model in the map lets a later holder for the same class, even in
                    // a recreated activity, find this instance instead of building another.
                    viewModels.put(key, receiver);
                }
            }
        }
        return receiver;
    }
}
