package com.google.android.gms.common;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Certificate query written by GoogleCertificatesProxy.verifyCertificate; it carries no fields here.
 */
public class CertificateQuery extends AbstractSafeParcelable {
    /**
     * Writes nothing, so the query adds no bytes to the parcel.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
