/*
 * Describes one advertisement from a Nearable: identity, firmware details, temperature, motion,
 * acceleration, battery and power, plus a region. nearableType and color can still be assigned
 * afterwards. The field constructor derives orientation from the motion flag and the three
 * acceleration components, while the Parcel constructor reads the stored orientation back instead
 * of recomputing it. Enum fields cross a parcel as ordinals, with -1 for null, so the writer and
 * reader must share the same enum constant order. Equality, hashing and the key all rest on
 * identifier alone.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;

import com.estimote.coresdk.cloud.model.BeaconColor;
import com.estimote.coresdk.cloud.model.NearableType;
import com.estimote.coresdk.cloud.model.RangeLevel;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;

public class NearablePacket extends BasePacket {
    /**
     * Identifier of detected Nearable.
     */
    public final String identifier;
    /**
     * Hardware version of detected Nearable.
     */
    public final String hardwareVersion;
    /**
     * Firmware version of detected Nearable.
     */
    public final String firmwareVersion;
    /**
     * Bootloader version of detected Nearable.
     */
    public final String bootloaderVersion;
    /**
     * Firmware state of detected Nearable.
     */
    public final FirmwareState firmwareState;
    /**
     * Ambient temperature.
     */
    public final double temperature;
    /**
     * RSSI measured value.
     */
    public final int rssi;
    /**
     * Flag representing Nearable motion state - `true` means moving.
     */
    public final boolean isMoving;
    /**
     * Acceleration on X-axis.
     */
    public final double xAcceleration;
    /**
     * Acceleration on Y-axis.
     */
    public final double yAcceleration;
    /**
     * Acceleration on Z-axis.
     */
    public final double zAcceleration;
    /**
     * Nearable orientation.
     */
    public final Orientation orientation;
    /**
     * How long current motion state was present.
     */
    public final long currentMotionStateDuration;
    /**
     * How long the previous motion state had lasted.
     */
    public final long lastMotionStateDuration;
    /**
     * Battery level of detected Nearable.
     */
    public final BatteryLevel batteryLevel;
    /**
     * Power level of detected Nearable.
     */
    public final RangeLevel power;
    /**
     * BeaconRegion representation of this Nearable.
     */
    public final BeaconRegion region;
    /**
     * The Nearable type (if known).
     */
    public NearableType nearableType;
    /**
     * The Nearable color (if known and applicable).
     */
    public BeaconColor color;

    /**
     * Values come from computeOrientation; UNKNOWN covers a moving Nearable and any still reading
     * that passes no threshold.
     */
    static public enum Orientation {
        UNKNOWN,
        HORIZONTAL,
        HORIZONTAL_UPSIDE_DOWN,
        VERTICAL,
        VERTICAL_UPSIDE_DOWN,
        LEFT_SIDE,
        RIGHT_SIDE
    }

    static public enum FirmwareState {
        BOOTLOADER,
        APP
    }

    /**
     * Each level carries a voltage. UNKNOWN is also what a parcel yields when the stored ordinal
     * is -1, so a null level that is written out comes back as UNKNOWN rather than null.
     */
    static public enum BatteryLevel {
        UNKNOWN(-1.f),
        HIGH(2.95f),
        MEDIUM(2.7f),
        LOW(0.f);

        public final float voltage;

        BatteryLevel(float voltage) {
            this.voltage = voltage;
        }
    }

    public NearablePacket(String identifier, BeaconRegion region, FirmwareState firmwareState,
                          String hardwareVersion, String firmwareVersion, String bootloaderVersion,
                          double temperature, int rssi, boolean isMoving, double xAcceleration,
                          double yAcceleration, double zAcceleration, long currentMotionStateDuration,
                          long lastMotionStateDuration, BatteryLevel batteryLevel, RangeLevel power) {
        super(PacketType.NEARABLE);
        this.identifier = identifier;
        this.region = region;
        this.firmwareState = firmwareState;
        this.hardwareVersion = hardwareVersion;
        this.firmwareVersion = firmwareVersion;
        this.bootloaderVersion = bootloaderVersion;
        this.temperature = temperature;
        this.rssi = rssi;
        this.isMoving = isMoving;
        this.xAcceleration = xAcceleration;
        this.yAcceleration = yAcceleration;
        this.zAcceleration = zAcceleration;
        this.currentMotionStateDuration = currentMotionStateDuration;
        this.lastMotionStateDuration = lastMotionStateDuration;
        this.batteryLevel = batteryLevel;
        // Computed here once the acceleration fields are known; a moving Nearable always gets
        // UNKNOWN.
        this.orientation = computeOrientation(isMoving, xAcceleration, yAcceleration, zAcceleration);
        this.power = power;
    }

    /**
     * Checks the axes in a fixed order, z, then x, then y, and returns the first match, so with
     * x=1000 and z=900 the result is HORIZONTAL_UPSIDE_DOWN. The bounds are strict: z=800 fails
     * both z tests and falls through to the x checks, and a still reading such as x=100, y=-50,
     * z=300 passes none of them and yields UNKNOWN.
     */
    private Orientation computeOrientation(boolean isMoving, double xAcceleration, double yAcceleration, double zAcceleration) {
        if (!isMoving) {
            if (zAcceleration > 800) {
                return Orientation.HORIZONTAL_UPSIDE_DOWN;
            } else if (zAcceleration < -800) {
                return Orientation.HORIZONTAL;
            } else if (xAcceleration > 700) {
                return Orientation.LEFT_SIDE;
            } else if (xAcceleration < -700) {
                return Orientation.RIGHT_SIDE;
            } else if (yAcceleration > 800) {
                return Orientation.VERTICAL;
            } else if (yAcceleration < -800) {
                return Orientation.VERTICAL_UPSIDE_DOWN;
            }
        }
        return Orientation.UNKNOWN;
    }

    /**
     * Exact comparison; -0.0 also counts as zero because == treats it as equal to 0.0.
     */
    public boolean isTemperatureZero() {
        return temperature == 0.0;
    }

    /**
     * True only when all three components are exactly 0.0.
     */
    public boolean isAccelerationZero() {
        return xAcceleration == 0.0 && yAcceleration == 0.0 && zAcceleration == 0.0;
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; each int read just before an
     * enum is an ordinal or -1.
     */
    protected NearablePacket(Parcel in) {
        super(in);
        this.identifier = in.readString();
        this.hardwareVersion = in.readString();
        this.firmwareVersion = in.readString();
        this.bootloaderVersion = in.readString();

        int tmpFirmwareState = in.readInt();
        // values()[ordinal] throws ArrayIndexOutOfBoundsException if the ordinal is past the last
        // constant, as happens when the writer and reader disagree on the enum.
        this.firmwareState = tmpFirmwareState == -1 ? null : FirmwareState.values()[tmpFirmwareState];

        this.temperature = in.readDouble();
        this.rssi = in.readInt();
        this.isMoving = in.readByte() != 0;

        this.xAcceleration = in.readDouble();
        this.yAcceleration = in.readDouble();
        this.zAcceleration = in.readDouble();

        int tmpOrientation = in.readInt();
        // Taken as stored, not recomputed from the acceleration values just read.
        this.orientation = tmpOrientation == -1 ? null : Orientation.values()[tmpOrientation];

        this.currentMotionStateDuration = in.readLong();
        this.lastMotionStateDuration = in.readLong();

        int tmpBatteryLevel = in.readInt();
        // Unlike the other enums, -1 maps to BatteryLevel.UNKNOWN instead of null.
        this.batteryLevel = tmpBatteryLevel == -1 ? BatteryLevel.UNKNOWN : BatteryLevel.values()[tmpBatteryLevel];

        int tmpPowerLevel = in.readInt();
        this.power = tmpPowerLevel == -1 ? null : RangeLevel.values()[tmpPowerLevel];

        // Read before nearableType and color, matching writeToParcel, which writes region between
        // power and the two late-assigned enums.
        this.region = in.readParcelable(BeaconRegion.class.getClassLoader());

        int tmpNearableType = in.readInt();
        // The field constructor does not set nearableType or color, so they stay null and travel
        // as -1 unless a caller assigns them.
        this.nearableType = tmpNearableType == -1 ? null : NearableType.values()[tmpNearableType];

        int tmpColor = in.readInt();
        this.color = tmpColor == -1 ? null : BeaconColor.values()[tmpColor];
    }

    public static final Creator<NearablePacket> CREATOR = new Creator<NearablePacket>() {
        public NearablePacket createFromParcel(Parcel source) {
            return new NearablePacket(source);
        }

        public NearablePacket[] newArray(int creatorSize) {
            return new NearablePacket[creatorSize];
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NearablePacket that = (NearablePacket) o;

        // Two packets with a null identifier are never equal unless they are the same object,
        // since the identity check above runs first.
        return identifier != null && identifier.equals(that.identifier);
    }

    @Override
    public String getKey() {
        // For identifier "abc" the key is "EST_NEARABLE-abc"; a null identifier gives
        // "EST_NEARABLE-null" through string concatenation.
        return type.typeName + "-" + identifier;
    }

    @Override
    public int hashCode() {
        // Uses identifier directly, so it needs a non-null identifier; equal packets share an
        // identifier and therefore share a hash.
        return identifier.hashCode();
    }

    @Override
    public String toString() {
        return "Nearable{" +
                "identifier='" + identifier + '\'' +
                ", hardwareVersion='" + hardwareVersion + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", bootloaderVersion='" + bootloaderVersion + '\'' +
                ", firmwareState=" + firmwareState +
                ", temperature=" + temperature +
                ", rssi=" + rssi +
                ", isMoving=" + isMoving +
                ", xAcceleration=" + xAcceleration +
                ", yAcceleration=" + yAcceleration +
                ", zAcceleration=" + zAcceleration +
                ", orientation=" + orientation +
                ", currentMotionStateDuration=" + currentMotionStateDuration +
                ", lastMotionStateDuration=" + lastMotionStateDuration +
                ", batteryLevel=" + batteryLevel +
                ", power=" + power +
                ", region=" + region +
                ", type=" + nearableType +
                ", color=" + color +
                '}';
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.identifier);
        dest.writeString(this.hardwareVersion);
        dest.writeString(this.firmwareVersion);
        dest.writeString(this.bootloaderVersion);
        // Each nullable enum is written as its ordinal or -1; the same pattern follows for
        // orientation, battery level, power, type and color.
        dest.writeInt(this.firmwareState == null ? -1 : this.firmwareState.ordinal());
        dest.writeDouble(this.temperature);
        dest.writeInt(this.rssi);
        // isMoving is a single byte, read back as true for any nonzero value.
        dest.writeByte(this.isMoving ? (byte) 1 : (byte) 0);
        dest.writeDouble(this.xAcceleration);
        dest.writeDouble(this.yAcceleration);
        dest.writeDouble(this.zAcceleration);
        dest.writeInt(this.orientation == null ? -1 : this.orientation.ordinal());
        dest.writeLong(this.currentMotionStateDuration);
        dest.writeLong(this.lastMotionStateDuration);
        dest.writeInt(this.batteryLevel == null ? -1 : this.batteryLevel.ordinal());
        dest.writeInt(this.power == null ? -1 : this.power.ordinal());
        dest.writeParcelable(this.region, 0);
        dest.writeInt(this.nearableType == null ? -1 : this.nearableType.ordinal());
        dest.writeInt(this.color == null ? -1 : this.color.ordinal());
    }
}
