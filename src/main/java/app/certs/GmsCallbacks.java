/*
 * Binder callback interface with three notifications, each tagged by an int: a connection with a
 * binder and a Bundle, a connection with a binder and ConnectionInfo, and a status with a Bundle.
 */
package app.certs;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface GmsCallbacks extends IInterface {
    void onServiceConnected(int i, IBinder iBinder, Bundle bundle);

    void onServiceConnectedWithData(int i, IBinder iBinder, com.google.android.gms.common.internal.ConnectionInfo data);

    void onStatus(int i, Bundle bundle);
}
