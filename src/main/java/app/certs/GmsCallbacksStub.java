/*
 * Receiving side of GmsCallbacks: dispatchTransaction decodes each incoming parcel and calls the
 * matching method, which subclasses supply. Code 1 calls onServiceConnected, 2 calls onStatus and
 * 3 calls onServiceConnectedWithData; other codes return false.
 */
package app.certs;

import android.os.Bundle;
import android.os.Parcel;

import f5.BaseStub;
import f5.ParcelHelper;

public abstract class GmsCallbacksStub extends BaseStub implements GmsCallbacks {
    public GmsCallbacksStub() {
        super("com.google.android.gms.common.internal.IGmsCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            if (code != 2) {
                if (code != 3) {
                    return false;
                }
                // Arguments are read in the order the sender wrote them, int, then binder, then
                // parcelable; reordering these reads breaks decoding.
                onServiceConnectedWithData(data.readInt(), data.readStrongBinder(),
                        ParcelHelper.readParcelable(data, com.google.android.gms.common.internal.ConnectionInfo.CREATOR));
            } else {
                onStatus(data.readInt(), ParcelHelper.readParcelable(data, Bundle.CREATOR));
            }
        } else {
            onServiceConnected(data.readInt(), data.readStrongBinder(), ParcelHelper.readParcelable(data, Bundle.CREATOR));
        }
        // Reached only after a handled callback returns; unknown codes leave the reply untouched.
        reply.writeNoException();
        return true;
    }
}
