/*
 * Turns a binder into a GoogleCertificatesApi. asInterface returns null for a null binder, the
 * local implementation when the binder lives in this process, and a GoogleCertificatesProxy
 * otherwise.
 */
package app.certs;

import android.os.IBinder;
import android.os.IInterface;

import f5.BaseStub;

public abstract class GoogleCertificatesStub extends BaseStub implements GoogleCertificatesApi {
    public static GoogleCertificatesApi asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        // The descriptor string is the same one GoogleCertificatesProxy passes to its base.
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.common.internal.IGoogleCertificatesApi");
        if (queryLocalInterface instanceof GoogleCertificatesApi) {
            return (GoogleCertificatesApi) queryLocalInterface;
        }
        return new GoogleCertificatesProxy(iBinder);
    }

    protected GoogleCertificatesStub() {
        super("com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }
}
