package unnamed;

import android.widget.EditText;

import java.lang.ref.WeakReference;

public final class WeakEditTextTask extends vv {

    /**
     * Held weakly so the EditText can be collected; get() may return null.
     */
    public final WeakReference textRef;

    public WeakEditTextTask(EditText editText) {
        this.textRef = new WeakReference(editText);
    }

    @Override
    public final void a() {
        nw.a((EditText) this.textRef.get(), 1);
    }
}
