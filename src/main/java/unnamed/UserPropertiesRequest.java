/*
 * Queued call that asks the owner's user-data service for one account property and passes the
 * result to the callback. If the call fails, the callback receives null.
 */
package unnamed;

public final class UserPropertiesRequest extends PendingServiceCall {
	public final String accountName;

	public final String propertyKey;

	public final ResultCallback callback;

	public final boolean visible;

	public final ServiceClient owner;

	public UserPropertiesRequest(final ServiceClient owner, final String accountName, final String propertyKey, final boolean visible, final ResultCallback callback) {
		super(owner, true);
		this.accountName = accountName;
		this.propertyKey = propertyKey;
		this.visible = visible;
		this.callback = callback;
		this.owner = owner;
	}

	@Override
	public final void fetchUserProperties() {
		UserDataService service = owner.service;
		// Fails when the owner has no bound service, so this must run after the connection is
		// made.
		Checks.checkNotNull(service);
		service.getUserProperties(accountName, propertyKey, visible, callback);
	}

	@Override
	public final void onFailure() {
		callback.onResult(null);
	}
}
