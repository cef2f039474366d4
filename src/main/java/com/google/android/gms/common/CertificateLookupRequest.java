package com.google.android.gms.common;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Certificate lookup request written by GoogleCertificatesProxy.queryCertificate; it carries no fields here.
 */
public class CertificateLookupRequest extends AbstractSafeParcelable {
    /**
     * Writes nothing, so the request adds no bytes to the parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
