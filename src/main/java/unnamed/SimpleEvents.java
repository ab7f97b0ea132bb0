/*
 * Singleton bridge events carrying no data, compared by identity.
 */
package unnamed;

/** Bridge events without arguments. */
public enum SimpleEvents implements BridgeEvent {
    CALLBACK_REGISTERED,
    REQUEST_BIOMETRIC,
    OPEN_APP_SETTINGS,
    START_SMS_RETRIEVER
}
