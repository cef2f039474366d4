/*
 * Rebuilds PolicyState from a SafeParcel: the object header gives the position where the object
 * ends, and field headers are read until that point. Each value is assigned by its field id.
 * Fields never seen keep their defaults: null version and arrays, false flags and a zero limit.
 * Unknown ids are skipped, so parcels with extra or missing fields still decode.
 */
package app.certs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PolicyStateCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned end position bounds the loop below, so reading never runs into data past
        // this object.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        ServiceVersion serviceVersion = null;
        int[] allowedIds = null;
        int[] deniedIds = null;
        boolean enabled = false;
        boolean verified = false;
        int limit = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Fields may arrive in any order because only the id decides where a value goes; a
            // repeated id keeps its last value.
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    serviceVersion = SafeParcelReader.createParcelable(parcel, header, ServiceVersion.CREATOR);
                    break;
                case 2:
                    enabled = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 3:
                    verified = SafeParcelReader.readBoolean(parcel, header);
                    break;
                case 4:
                    allowedIds = SafeParcelReader.createIntArray(parcel, header);
                    break;
                case 5:
                    limit = SafeParcelReader.readInt(parcel, header);
                    break;
                case 6:
                    deniedIds = SafeParcelReader.createIntArray(parcel, header);
                    break;
                default:
                    // Skipping by the size in the header keeps the parcel positioned at the next
                    // field.
                    SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws unless reading stopped exactly at the recorded end, which rejects malformed data.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PolicyState(serviceVersion, enabled, verified, allowedIds, limit, deniedIds);
    }

    @Override
    public final Object[] newArray(int n) {
        // The array is created as PolicyState[], not Object[], so callers can cast it back to that
        // type.
        return new PolicyState[n];
    }
}
