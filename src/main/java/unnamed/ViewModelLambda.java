/*
 * Supplies view model inputs by kind: 0 gives MainActivity's ViewModelStore, any other kind the
 * Application that MainViewModel's constructor takes. Values are read fresh each call.
 */
package unnamed;

import com.ixvirix.app.ui.main.MainActivity;

/** For the view model: 0 the activity's view model store, 1 the creation extras (the application). */
public final class ViewModelLambda implements ValueProvider {
    public final MainActivity activity;
    public final int kind;

    public ViewModelLambda(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object getValue() {
        return kind == 0 ? activity.getViewModelStore() : activity.getApplication();
    }
}
