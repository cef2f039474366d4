/*
 * Client proxy for GoogleCertificatesApi: each method writes its arguments into a parcel from
 * obtainData and sends it over the binder with a fixed transaction code. It then decodes the
 * result from the reply and recycles the reply. The codes are 5 for verifyCertificate, 6 for
 * queryCertificate and 7 for isCertificateValid, so the remote side must use the same numbers.
 */
package app.certs;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.CertificateLookupRequest;
import com.google.android.gms.common.CertificateLookupResponse;
import com.google.android.gms.common.CertificateQuery;

import com.google.android.gms.dynamic.IObjectWrapper;
import f5.BaseProxy;
import f5.ParcelHelper;

public final class GoogleCertificatesProxy extends BaseProxy implements GoogleCertificatesApi {
    GoogleCertificatesProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override
    public final boolean isCertificateValid() throws RemoteException {
        Parcel reply = transact(7, obtainData());
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }

    @Override
    public final CertificateLookupResponse queryCertificate(CertificateLookupRequest request) throws RemoteException {
        Parcel data = obtainData();
        // The request is the only argument, so the transaction follows right after writing it.
        ParcelHelper.writeParcelable(data, request);
        Parcel reply = transact(6, data);
        // The response is rebuilt through its CREATOR before recycle, since the reply parcel
        // cannot be read after recycling.
        CertificateLookupResponse response = ParcelHelper.readParcelable(reply, CertificateLookupResponse.CREATOR);
        reply.recycle();
        return response;
    }

    @Override
    public final boolean verifyCertificate(CertificateQuery query, IObjectWrapper wrapper) throws RemoteException {
        Parcel reply;
        Parcel data = obtainData();
        // The query is written before the wrapper, and the receiver must read them in that order.
        ParcelHelper.writeParcelable(data, query);
        ParcelHelper.writeStrongInterface(data, wrapper);
        reply = transact(5, data);
        boolean result = ParcelHelper.readBoolean(reply);
        reply.recycle();
        return result;
    }
}
