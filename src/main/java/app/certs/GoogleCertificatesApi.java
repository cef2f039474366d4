package app.certs;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.l_2;
import com.google.android.gms.common.o_2;
import com.google.android.gms.common.q_2;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Every call may throw RemoteException when the remote process dies or the transaction fails.
 */
public interface GoogleCertificatesApi extends IInterface {
    boolean isCertificateValid() throws RemoteException;

    o_2 queryCertificate(l_2 request) throws RemoteException;

    boolean verifyCertificate(q_2 query, IObjectWrapper wrapper) throws RemoteException;
}
