package f5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Service side of a binder interface: attaches its descriptor and hands each call to dispatchTransaction.
 */
public class BaseStub extends Binder implements IInterface {
    protected BaseStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Call codes carry the interface token and are checked; higher system codes such as ping
        // go to Binder first.
        if (code <= LAST_CALL_TRANSACTION) {
            data.enforceInterface(getInterfaceDescriptor());
        } else if (super.onTransact(code, data, reply, flags)) {
            return true;
        }
        // System codes that Binder did not handle also reach dispatchTransaction.
        return dispatchTransaction(code, data, reply, flags);
    }

    /**
     * Returns false for a code this interface does not know.
     */
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Subclasses override this; returning false reports the code to the caller as unhandled.
        return false;
    }
}
