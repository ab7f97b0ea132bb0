/*
 * An EmojiCompat init callback that reprocesses an EditText's text once loading succeeds. It holds
 * the view only weakly, so the callback does not keep it alive.
 */
package unnamed;

import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.viewsintegration.EmojiTextWatcher;

import java.lang.ref.WeakReference;

public final class WeakEditTextTask extends EmojiCompat.InitCallback {

    public final WeakReference textRef;

    public WeakEditTextTask(EditText editText) {
        this.textRef = new WeakReference(editText);
    }

    @Override
    public final void onInitialized() {
        // The reference may already be cleared by the time loading finishes.
        EmojiTextWatcher.processTextOnEnablingEvent((EditText) this.textRef.get(), EmojiCompat.LOAD_STATE_SUCCEEDED);
    }
}
