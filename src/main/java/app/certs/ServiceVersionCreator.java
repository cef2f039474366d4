/*
 * Decodes ServiceVersion from a SafeParcel by walking field headers up to the object's recorded
 * end. Each value goes to the field its id selects, and unknown ids are skipped. Any field missing
 * from the parcel stays at zero or false, the same values as ConfigHolder's default version.
 */
package app.certs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ServiceVersionCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int id = 0;
        boolean beta = false;
        boolean debug = false;
        int minVersion = 0;
        int maxVersion = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            // Example: headers with ids 1, 4 and 9 set id and minVersion and skip the third,
            // leaving beta, debug and maxVersion at false, false and 0.
            int fieldId = SafeParcelReader.getFieldId(header);
            if (fieldId == 1) {
                id = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 2) {
                beta = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 3) {
                debug = SafeParcelReader.readBoolean(parcel, header);
            } else if (fieldId == 4) {
                minVersion = SafeParcelReader.readInt(parcel, header);
            } else if (fieldId == 5) {
                maxVersion = SafeParcelReader.readInt(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        // Throws if reading stopped anywhere but the recorded end, which rejects malformed data.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new ServiceVersion(id, beta, debug, minVersion, maxVersion);
    }

    @Override
    public final Object[] newArray(int n) {
        return new ServiceVersion[n];
    }
}
