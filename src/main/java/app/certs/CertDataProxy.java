/*
 * Client side of CertData: each call takes a request parcel from obtainData and sends it over the
 * wrapped binder with a transaction code. It then reads the answer from the reply and recycles the
 * reply. The codes, 1 for getCertData and 2 for getVersion, match the cases in
 * CertDataStub.dispatchTransaction.
 */
package app.certs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import f5.BaseProxy;

public final class CertDataProxy extends BaseProxy implements CertData {
    CertDataProxy(IBinder iBinder) {
        // CertDataStub.asInterface uses the same descriptor string to look for a local
        // implementation before it builds this proxy.
        super(iBinder, "com.google.android.gms.common.internal.ICertData");
    }

    @Override
    public final int getVersion() throws RemoteException {
        Parcel reply = transact(2, obtainData());
        int readInt = reply.readInt();
        // The int is read out before recycle, because a recycled parcel must not be read again.
        reply.recycle();
        return readInt;
    }

    @Override
    public final IObjectWrapper getCertData() throws RemoteException {
        Parcel reply = transact(1, obtainData());
        IObjectWrapper wrapper = IObjectWrapper.Stub.asInterface(reply.readStrongBinder());
        reply.recycle();
        return wrapper;
    }
}
