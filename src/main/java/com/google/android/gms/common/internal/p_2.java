package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Connection data handed to GmsCallbacks.onServiceConnectedWithData; it carries no fields here.
 */
public class p_2 extends AbstractSafeParcelable {
    public static final Parcelable.Creator<p_2> CREATOR = new Parcelable.Creator<p_2>() {
        @Override
        public p_2 createFromParcel(Parcel parcel) {
            return new p_2();
        }

        @Override
        public p_2[] newArray(int size) {
            return new p_2[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
