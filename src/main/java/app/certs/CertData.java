/*
 * Binder interface for a remote object that returns certificate data in an IObjectWrapper and an
 * int version; both calls can throw RemoteException.
 */
package app.certs;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface CertData extends IInterface {
    IObjectWrapper getCertData() throws RemoteException;

    int getVersion() throws RemoteException;
}
