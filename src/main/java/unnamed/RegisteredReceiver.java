/*
 * Handles the SMS Retriever consent broadcast: after checking the action and status, it takes the
 * consent intent from the extras and starts it through the activity's activityLauncher, whose
 * callback receives the user's answer.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.ixvirix.app.ui.main.MainActivity;

/** Receives the SMS consent broadcast and opens the consent screen for its result. */
public final class RegisteredReceiver extends BroadcastReceiver {
    public final MainActivity activity;

    public RegisteredReceiver(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction()) || extras == null
                || extras.getInt(SmsRetriever.EXTRA_STATUS, -1) != SmsRetriever.STATUS_SUCCESS) {
            // Returning silently means unrelated or failed broadcasts launch nothing.
            return;
        }
        Intent consent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
        if (consent != null) {
            try {
                activity.activityLauncher.launch(consent);
            } catch (ActivityNotFoundException e) {
                Diagnostics.report("SMS consent screen not found");
            }
        }
    }
}
