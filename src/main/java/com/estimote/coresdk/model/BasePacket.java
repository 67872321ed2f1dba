package com.estimote.coresdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.common.util.Preconditions;

/**
 * Base class for all estimote devices packets.
 */
public abstract class BasePacket implements Parcelable {
    protected final PacketType type;

    protected BasePacket(Parcel in) {
        // Every subclass calls this first, so each parcel starts with the type name. An
        // unrecognised name yields UNKNOWN.
        type = PacketType.fromName(in.readString());
    }

    protected BasePacket(PacketType type) {
        // A type is always present, so getKey implementations may read type.typeName without
        // checking.
        Preconditions.requireNonNull(type, "Packet cannot have null type.");
        this.type = type;
    }

    /**
     * This value allows uniquely identify packet from this device. Usually beaconId is used, but
     * it can be global device identifier too.
     *
     * @return unique id
     */
    public abstract String getKey();

    public PacketType getType() {
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written before any subclass field, matching the read order in the Parcel constructor.
        dest.writeString(type.typeName);
    }
}
