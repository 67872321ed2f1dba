package com.estimote.coresdk.mirror.ranging;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.ranging.region.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Mirror region.
 */
public class MirrorRegion implements Parcelable, Region {

    private final String identifier;

    private final List<BeaconUuid> beaconIds;

    /**
     * Creates a MirrorRegion.
     *
     * @param identifier mirror region identifier. Must not be null and must be unique for one region.
     * @param beaconIds  list of Mirror beacons
     */
    public MirrorRegion(String identifier, List<BeaconUuid> beaconIds) {
        // A null identifier is rejected here because equals and hashCode dereference it; beaconIds
        // may be null, which means the region matches every beacon.
        Preconditions.requireNonNull(identifier, "Mirror region identifier must not be null and be unique for one region.");
        this.identifier = identifier;
        // The list is stored as given, so later changes by the caller show up in matching.
        this.beaconIds = beaconIds;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    /**
     * @return beacon ids of this mirror region.
     */
    public List<BeaconUuid> getBeaconIds() {
        return beaconIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param o The MirrorRegion object to compare this MirrorRegion against.
     * @return true if the given MirrorRegion represents the same region as this MirrorRegion. It is
     * determined by matching equality between {@code MirrorRegion.identifier}
     * fields of both MirrorRegion's.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final MirrorRegion that = (MirrorRegion) o;

        // Equality and hashing use only the identifier, so two regions with the same identifier
        // but different beacon lists count as the same region.
        return identifier.equals(that.identifier);
    }

    @Override
    public int hashCode() {
        return identifier.hashCode();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);

        // A 0/1 flag is written before the list so that a null list survives the round trip as
        // null instead of becoming empty.
        Integer hasBeaconIds = beaconIds == null ? 0 : 1;

        dest.writeInt(hasBeaconIds);

        // The list is only read back when the flag is set
        if (beaconIds != null) {
            dest.writeList(beaconIds);
        }
    }

    public static final Parcelable.Creator<MirrorRegion> CREATOR = new Parcelable.Creator<MirrorRegion>() {
        public MirrorRegion createFromParcel(Parcel source) {
            String identifier = source.readString();

            Integer hasBeaconIds = source.readInt();

            List<BeaconUuid> beaconIds;
            // Must mirror writeToParcel: the list is read only when the flag was written as 1,
            // otherwise the parcel would be misaligned.
            if (hasBeaconIds > 0) {
                beaconIds = new ArrayList<>();
                // The SDK's own class loader rebuilds the BeaconUuid elements.
                source.readList(beaconIds, BeaconUuid.class.getClassLoader());
            } else {
                beaconIds = null;
            }

            return new MirrorRegion(identifier, beaconIds);
        }

        public MirrorRegion[] newArray(int size) {
            return new MirrorRegion[size];
        }
    };
}
