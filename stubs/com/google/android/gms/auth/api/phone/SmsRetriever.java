package com.google.android.gms.auth.api.phone;

import android.content.Context;

/**
 * Stand-in for Play services' SMS user consent. The device side (waiting for the SMS and asking
 * the user) is not rebuilt: startSmsUserConsent only counts the request, and the device's answer
 * is the SMS_RETRIEVED_ACTION broadcast with a status and the consent intent, whose result holds
 * the message.
 */
public final class SmsRetriever {
    public static final String SMS_RETRIEVED_ACTION = "com.google.android.gms.auth.api.phone.SMS_RETRIEVED";
    public static final String EXTRA_STATUS = "com.google.android.gms.auth.api.phone.EXTRA_STATUS";
    public static final String EXTRA_CONSENT_INTENT = "com.google.android.gms.auth.api.phone.EXTRA_CONSENT_INTENT";
    public static final String EXTRA_SMS_MESSAGE = "com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE";
    public static final int STATUS_SUCCESS = 0;

    public static volatile int consentRequests;

    private SmsRetriever() {
    }

    /** Starts listening for one SMS; a null sender accepts any. */
    public static void startSmsUserConsent(Context context, String senderPhoneNumber) {
        consentRequests++;
    }
}
