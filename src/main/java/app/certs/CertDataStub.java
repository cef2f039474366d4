/*
 * Server side of CertData: subclasses supply getCertData and getVersion, and dispatchTransaction
 * routes incoming transaction codes to them. Before each result it writes a no-exception marker.
 * asInterface gives callers either the implementation in this process or a CertDataProxy over the
 * binder.
 */
package app.certs;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import f5.BaseStub;
import f5.ParcelHelper;

public abstract class CertDataStub extends BaseStub implements CertData {
    public CertDataStub() {
        super("com.google.android.gms.common.internal.ICertData");
    }

    public static CertData asInterface(IBinder iBinder) {
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.ICertData");
        // An object living in the same process is returned as is, so calls skip parceling
        // entirely.
        if (queryLocalInterface instanceof CertData) {
            return (CertData) queryLocalInterface;
        }
        return new CertDataProxy(iBinder);
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Code 1 answers with the wrapper and code 2 with the version; any other code returns
        // false, reporting the transaction as unhandled.
        if (code != 1) {
            if (code != 2) {
                return false;
            }
            int version = getVersion();
            // The marker goes before the payload so the reading side can check for an exception
            // before it reads the result.
            reply.writeNoException();
            reply.writeInt(version);
            return true;
        }
        IObjectWrapper certData = getCertData();
        reply.writeNoException();
        ParcelHelper.writeStrongInterface(reply, certData);
        return true;
    }
}
