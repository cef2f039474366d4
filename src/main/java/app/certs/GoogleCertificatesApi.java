/*
 * Binder interface for certificate checks: a validity check with no arguments, a lookup from
 * request to response, and a verification of a query against an IObjectWrapper. Each call can
 * throw RemoteException across the process boundary.
 */
package app.certs;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.common.CertificateLookupRequest;
import com.google.android.gms.common.CertificateLookupResponse;
import com.google.android.gms.common.CertificateQuery;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface GoogleCertificatesApi extends IInterface {
    boolean isCertificateValid() throws RemoteException;

    CertificateLookupResponse queryCertificate(CertificateLookupRequest request) throws RemoteException;

    boolean verifyCertificate(CertificateQuery query, IObjectWrapper wrapper) throws RemoteException;
}
