/*
 * Parcelable value with an int id, beta and debug flags, and a min and max version, carried in the
 * SafeParcel format with field ids 1 to 5. ServiceVersionCreator reads them back by the same ids.
 * ConfigHolder compares the id to decide whether a newer version replaces the stored one.
 */
package app.certs;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class ServiceVersion extends AbstractSafeParcelable {
    /**
     * ServiceVersionCreator is the single decoder for this type; PolicyStateCreator reaches it
     * through this field to rebuild the nested version.
     */
    public static final Parcelable.Creator<ServiceVersion> CREATOR = new ServiceVersionCreator();

    /**
     * ConfigHolder.setVersion compares this value, and the higher id wins.
     */
    private final int id;
    private final boolean beta;
    private final boolean debug;
    private final int minVersion;
    private final int maxVersion;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // These ids must match the branches in ServiceVersionCreator. All five fields are
        // primitives, so each is always written.
        SafeParcelWriter.writeInt(parcel, 1, this.getId());
        SafeParcelWriter.writeBoolean(parcel, 2, this.isBeta());
        SafeParcelWriter.writeBoolean(parcel, 3, this.isDebug());
        SafeParcelWriter.writeInt(parcel, 4, this.getMinVersion());
        SafeParcelWriter.writeInt(parcel, 5, this.getMaxVersion());
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }

    public ServiceVersion(int id, boolean beta, boolean debug, int minVersion, int maxVersion) {
        this.id = id;
        this.beta = beta;
        this.debug = debug;
        this.minVersion = minVersion;
        this.maxVersion = maxVersion;
    }

    public int getMinVersion() {
        return this.minVersion;
    }

    public int getMaxVersion() {
        return this.maxVersion;
    }

    public boolean isBeta() {
        return this.beta;
    }

    public boolean isDebug() {
        return this.debug;
    }

    public int getId() {
        return this.id;
    }
}
