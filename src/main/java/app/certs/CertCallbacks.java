/*
 * Binder-facing interface with a single callback, onCertsLoaded, which receives a GmsCallbacks
 * object and a certificate data value.
 */
package app.certs;

import android.os.IInterface;

public interface CertCallbacks extends IInterface {
    void onCertsLoaded(GmsCallbacks callbacks, com.google.android.gms.common.internal.c_2 certData);
}
