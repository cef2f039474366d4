package com.google.android.gms.common.internal;

/**
 * Request that CertCallbacks.onCertsLoaded hands over with the callbacks; no member is used here.
 */
public class c_2 {
}
