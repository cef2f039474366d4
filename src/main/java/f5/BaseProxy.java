package f5;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of a binder interface: writes the descriptor into each call and reads the reply's exception.
 */
public class BaseProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected BaseProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    protected final Parcel obtainData() {
        Parcel data = Parcel.obtain();
        // The stub's enforceInterface reads this token first, so it must lead every call's data.
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Recycles data; the caller reads and recycles the returned reply.
     */
    protected final Parcel transact(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            // Throws here if the service wrote an exception, before the caller reads the reply.
            reply.readException();
        } finally {
            // Data is recycled even when transact throws, so the caller must not reuse it.
            data.recycle();
        }
        return reply;
    }
}
