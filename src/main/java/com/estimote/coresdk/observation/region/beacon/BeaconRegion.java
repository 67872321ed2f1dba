/*
 * Describes an iBeacon region by an identifier and an optional UUID, major and minor, and does not
 * change once built. Equality compares all four fields, while the hash uses only the identifier,
 * which still agrees with equals. The parcel holds the identifier and then the three optional
 * values, and CREATOR reads them back in that order through the constructor, so the identifier
 * check applies to parcelled regions too.
 */
package com.estimote.coresdk.observation.region.beacon;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.ranging.region.Region;

import java.util.UUID;

/**
 * An iBeacon region: a proximity UUID, major and minor, where null stands for any value.
 * Two regions are equal when all four fields are.
 */
public class BeaconRegion implements Region, Parcelable {

    private final String identifier;
    private final UUID proximityUuid;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUuid, Integer major, Integer minor) {
        // Equality and hashing use the identifier without a null test, so it is required here.
        this.identifier = Preconditions.requireNonNull(identifier, "Beacon region identifier must not be null");
        this.proximityUuid = proximityUuid;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUuid() {
        return proximityUuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        BeaconRegion that = (BeaconRegion) o;
        // Example: two regions with the same identifier and UUID, one with major 1 and the other
        // with major null, are not equal.
        return identifier.equals(that.identifier)
                && (proximityUuid == null ? that.proximityUuid == null : proximityUuid.equals(that.proximityUuid))
                && (major == null ? that.major == null : major.equals(that.major))
                && (minor == null ? that.minor == null : minor.equals(that.minor));
    }

    @Override
    public int hashCode() {
        // Regions that differ only in UUID, major or minor share a hash and fall into the same
        // bucket, but equals still tells them apart.
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "BeaconRegion{identifier='" + identifier + "', proximityUuid=" + proximityUuid
                + ", major=" + major + ", minor=" + minor + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(identifier);
        // writeValue tags each value with its type, so a null is written as null and read back as
        // null.
        dest.writeValue(proximityUuid);
        dest.writeValue(major);
        dest.writeValue(minor);
    }

    public static final Creator<BeaconRegion> CREATOR = new Creator<BeaconRegion>() {
        public BeaconRegion createFromParcel(Parcel source) {
            // readValue needs a class loader to rebuild the values, and this class's own loader is
            // used.
            ClassLoader loader = BeaconRegion.class.getClassLoader();
            return new BeaconRegion(source.readString(), (UUID) source.readValue(loader),
                    (Integer) source.readValue(loader), (Integer) source.readValue(loader));
        }

        public BeaconRegion[] newArray(int size) {
            return new BeaconRegion[size];
        }
    };
}
