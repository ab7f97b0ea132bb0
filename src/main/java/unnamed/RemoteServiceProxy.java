/*
 * Binder proxy for RemoteServiceApi that passes its remote binder, name and version to
 * BinderProxyBase.
 */
package unnamed;

import android.os.IBinder;

public final class RemoteServiceProxy extends BinderProxyBase implements RemoteServiceApi {

	public RemoteServiceProxy(IBinder remote, String name, int version) {
		super(remote, name, version);
	}
}
