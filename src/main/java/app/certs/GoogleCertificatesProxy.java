package app.certs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.l_2;
import com.google.android.gms.common.o_2;
import com.google.android.gms.common.q_2;

import com.google.android.gms.dynamic.IObjectWrapper;
import f5.BaseProxy;
import f5.ParcelHelper;

/**
 * Client side of the certificates interface; transaction codes 5, 6 and 7 must match the remote
 * service.
 */
public final class GoogleCertificatesProxy extends BaseProxy implements GoogleCertificatesApi {
    GoogleCertificatesProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean isCertificateValid() throws RemoteException {
        // The reply parcel is recycled here after reading, and the proxy never recycles the data
        // parcel.
        Parcel reply = transact(7, obtainData());
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final o_2 queryCertificate(l_2 request) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, request);
        Parcel reply = transact(6, data);
        o_2 response = ParcelHelper.readParcelable(reply, o_2.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final boolean verifyCertificate(q_2 query, IObjectWrapper wrapper) throws RemoteException {
        Parcel reply;
        Parcel data = obtainData();
        // Query first, then wrapper; the remote side reads them in this order.
        ParcelHelper.writeParcelable(data, query);
        ParcelHelper.writeStrongInterface(data, wrapper);
        reply = transact(5, data);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
