/*
 * Picks its job by kind. Kind 0 builds a RegisteredReceiver for the SMS Retriever broadcast,
 * registers it with the activity and returns it so the caller can keep it. Any other kind reads
 * the consent screen's result and passes the SMS text to the page's onSmsReceive function.
 */
package unnamed;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.ixvirix.app.ui.main.MainActivity;

import org.json.JSONObject;

/** 0 makes and registers the SMS consent receiver; 1 hands a consented SMS to the page. */
public final class ActivityCallback implements Callback {
    public final MainActivity activity;
    public final int kind;

    public ActivityCallback(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public Object handle(Object arg) {
        if (kind == 0) {
            RegisteredReceiver receiver = new RegisteredReceiver(activity);
            IntentFilter filter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            // The broadcast comes from Play services, another app.
            if (Build.VERSION.SDK_INT >= 33) {
                activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            } else {
                activity.registerReceiver(receiver, filter);
            }
            return receiver;
        }
        // Every kind but 0 reaches this line, so arg must be an ActivityResult; any other type
        // throws ClassCastException.
        Instrumentation.ActivityResult result = (Instrumentation.ActivityResult) arg;
        // The text is read only for RESULT_OK with data. A cancelled consent gives null, and the
        // page hears nothing.
        String message = result.getResultCode() == Activity.RESULT_OK && result.getResultData() != null
                ? result.getResultData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) : null;
        if (message != null) {
            // JSONObject.quote turns the text into a JS string literal, so quotes or line breaks
            // in the SMS cannot end the script early.
            activity.webView.evaluateJavascript("$Ixvirix.onSmsReceive(" + JSONObject.quote(message) + ");", null);
        }
        return Unit.INSTANCE;
    }
}
