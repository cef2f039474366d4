/*
 * A parcelable with no fields. writeToParcel writes nothing, and CREATOR builds a fresh empty
 * instance without reading from the parcel, so writing and reading one consume no parcel data and
 * stay in step.
 */
package com.google.android.gms.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Certificate lookup reply read by GoogleCertificatesProxy.queryCertificate; it carries no fields here.
 */
public class CertificateLookupResponse extends AbstractSafeParcelable {
    public static final Parcelable.Creator<CertificateLookupResponse> CREATOR = new Parcelable.Creator<CertificateLookupResponse>() {
        @Override
        public CertificateLookupResponse createFromParcel(Parcel parcel) {
            return new CertificateLookupResponse();
        }

        @Override
        public CertificateLookupResponse[] newArray(int size) {
            // The array's slots start as null for the caller to fill.
            return new CertificateLookupResponse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
