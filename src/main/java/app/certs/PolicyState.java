/*
 * Parcelable value holding a ServiceVersion, two flags, two int id arrays and a limit, carried in
 * the SafeParcel format. writeToParcel tags each field with an id from 1 to 6 inside an object
 * header. PolicyStateCreator reads the same ids back into the constructor, so the two must agree
 * on every id and type.
 */
package app.certs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class PolicyState extends AbstractSafeParcelable {
    /**
     * Parcelable machinery rebuilds instances through this field, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<PolicyState> CREATOR = new PolicyStateCreator();

    private final ServiceVersion serviceVersion;
    private final boolean enabled;
    private final boolean verified;
    /**
     * Arrays are stored and returned as given, so changes made by the caller or through the
     * getters show up in this object.
     */
    private final int[] allowedIds;
    private final int limit;
    private final int[] deniedIds;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The start position is kept so finishObjectHeader can record the object's length, which
        // the reader uses to find its end.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // With the trailing false, a null version or array is left out of the parcel rather than
        // written as null, and the creator then keeps its null default.
        SafeParcelWriter.writeParcelable(parcel, 1, this.serviceVersion, flags, false);
        SafeParcelWriter.writeBoolean(parcel, 2, this.isEnabled());
        SafeParcelWriter.writeBoolean(parcel, 3, this.isVerified());
        SafeParcelWriter.writeIntArray(parcel, 4, this.getAllowedIds(), false);
        SafeParcelWriter.writeInt(parcel, 5, this.getLimit());
        // These ids must match the cases in PolicyStateCreator, or values land in the wrong field
        // or get skipped.
        SafeParcelWriter.writeIntArray(parcel, 6, this.getDeniedIds(), false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public PolicyState(ServiceVersion serviceVersion, boolean enabled, boolean verified, int[] allowedIds, int limit, int[] deniedIds) {
        this.serviceVersion = serviceVersion;
        this.enabled = enabled;
        this.verified = verified;
        this.allowedIds = allowedIds;
        this.limit = limit;
        this.deniedIds = deniedIds;
    }

    public int getLimit() {
        return this.limit;
    }

    public int[] getAllowedIds() {
        return this.allowedIds;
    }

    public int[] getDeniedIds() {
        return this.deniedIds;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVerified() {
        return this.verified;
    }

    public final ServiceVersion getServiceVersion() {
        return this.serviceVersion;
    }
}
