/*
 * Binder interface with one call, ping, which can fail with RemoteException.
 */
package unnamed;

import android.os.IInterface;
import android.os.RemoteException;

public interface RemoteCallback extends IInterface {
    void ping() throws RemoteException;
}
