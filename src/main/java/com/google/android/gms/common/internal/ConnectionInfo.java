/*
 * A fieldless parcelable: writeToParcel adds nothing to the parcel, and CREATOR returns a new
 * empty instance without reading any data, so the two stay in step.
 */
package com.google.android.gms.common.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Connection data handed to GmsCallbacks.onServiceConnectedWithData; it carries no fields here.
 */
public class ConnectionInfo extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel parcel) {
            return new ConnectionInfo();
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            // Returns an array of null slots for the caller to fill.
            return new ConnectionInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
