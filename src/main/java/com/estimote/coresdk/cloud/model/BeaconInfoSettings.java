/*
 * Holds a beacon's settings as returned by the cloud inside BeaconInfo. Gson fills the final
 * fields from the JSON keys named in the annotations, using adapters from CloudClient.createGson
 * for the three enum fields. It is Parcelable so that BeaconInfo can parcel it as a nested value,
 * and writeToParcel and the Parcel constructor handle the fourteen fields in one fixed order.
 * Boxed numbers and booleans go through writeValue so null survives, strings go through
 * writeString, and enums go as their ordinal with -1 for null. equals and hashCode cover all
 * fourteen fields.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Container for beacon settings taken from the cloud.
 */
public class BeaconInfoSettings implements Parcelable {
    /**
     * Boxed, so a value missing from the JSON stays null instead of becoming 0.
     */
    @SerializedName("battery") public final Integer batteryLevel;

    @SerializedName("hardware") public final String hardware;

    @SerializedName("firmware") public final String firmware;

    /**
     * Filled from the JSON key range, not from a key named after the field.
     */
    @SerializedName("range") public final RangeLevel broadcastingPower;

    /**
     * Unlike the snake_case keys around it, this JSON key is the camelCase advertisingInterval.
     */
    @SerializedName("advertisingInterval") public final Integer advertisingIntervalMillis;

    @SerializedName("basic_power_mode") public final Boolean basicPowerMode;

    @SerializedName("smart_power_mode") public final Boolean smartPowerMode;

    @SerializedName("conditional_broadcasting") public final ConditionalBroadcasting conditionalBroadcasting;

    @SerializedName("broadcasting_scheme") public final BroadcastingScheme broadcastingScheme;

    /**
     * Filled from the JSON key firmware_newest.
     */
    @SerializedName("firmware_newest") public final Boolean firmwareUpToDate;

    @SerializedName("eddystone_namespace_id") public final String eddystoneNamespaceId;

    @SerializedName("eddystone_instance_id") public final String eddystoneInstanceId;

    @SerializedName("eddystone_url") public final String eddystoneUrl;

    /**
     * Filled from the JSON key security.
     */
    @SerializedName("security") public final Boolean secure;

    /**
     * Must read in the same order that writeToParcel writes; one misplaced read shifts every field
     * after it.
     */
    protected BeaconInfoSettings(Parcel in) {
        batteryLevel = (Integer) in.readValue(Integer.class.getClassLoader());
        hardware = in.readString();
        firmware = in.readString();
        // Each of the three enum fields arrives as an ordinal, with -1 meaning null, which ties
        // parcels to the current constant order of each enum.
        int tmpBroadcastingPower = in.readInt();
        broadcastingPower =
                tmpBroadcastingPower == -1 ? null :
                        RangeLevel.values()[tmpBroadcastingPower];
        advertisingIntervalMillis = (Integer) in.readValue(Integer.class.getClassLoader());
        basicPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        smartPowerMode = (Boolean) in.readValue(Boolean.class.getClassLoader());
        int tmpConditionalBroadcasting = in.readInt();
        conditionalBroadcasting = tmpConditionalBroadcasting == -1 ? null :
                ConditionalBroadcasting.values()[tmpConditionalBroadcasting];
        // For example, a broadcasting scheme written as 2 reads back as
        // BroadcastingScheme.values()[2], EDDYSTONE_URL.
        int tmpBroadcastingScheme = in.readInt();
        broadcastingScheme = tmpBroadcastingScheme == -1 ? null :
                BroadcastingScheme.values()[tmpBroadcastingScheme];
        firmwareUpToDate = (Boolean) in.readValue(Boolean.class.getClassLoader());
        eddystoneNamespaceId = in.readString();
        eddystoneInstanceId = in.readString();
        eddystoneUrl = in.readString();
        secure = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares all fourteen fields with null-safe equals, using identity for the three enums.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BeaconInfoSettings that = (BeaconInfoSettings) o;

        if (batteryLevel != null ? !batteryLevel.equals(
                that.batteryLevel) : that.batteryLevel != null)
            return false;
        if (hardware != null ? !hardware.equals(that.hardware) : that.hardware != null)
            return false;
        if (firmware != null ? !firmware.equals(that.firmware) : that.firmware != null)
            return false;
        if (broadcastingPower != that.broadcastingPower) return false;
        if (advertisingIntervalMillis != null ? !advertisingIntervalMillis.equals(
                that.advertisingIntervalMillis) :
                that.advertisingIntervalMillis != null)
            return false;
        if (basicPowerMode != null ? !basicPowerMode.equals(
                that.basicPowerMode) : that.basicPowerMode != null)
            return false;
        if (smartPowerMode != null ? !smartPowerMode.equals(
                that.smartPowerMode) : that.smartPowerMode != null)
            return false;
        if (conditionalBroadcasting != that.conditionalBroadcasting) return false;
        if (broadcastingScheme != that.broadcastingScheme) return false;
        if (firmwareUpToDate != null ? !firmwareUpToDate.equals(
                that.firmwareUpToDate) : that.firmwareUpToDate != null)
            return false;
        if (eddystoneNamespaceId != null ? !eddystoneNamespaceId.equals(
                that.eddystoneNamespaceId) :
                that.eddystoneNamespaceId != null)
            return false;
        if (eddystoneInstanceId != null ? !eddystoneInstanceId.equals(
                that.eddystoneInstanceId) :
                that.eddystoneInstanceId != null)
            return false;
        if (eddystoneUrl != null ? !eddystoneUrl.equals(
                that.eddystoneUrl) : that.eddystoneUrl != null)
            return false;
        return secure != null ? secure.equals(that.secure) : that.secure == null;
    }

    /**
     * Hashes the same fourteen fields as equals with multiplier 31, so equal settings hash alike.
     */
    @Override
    public int hashCode() {
        int result = batteryLevel != null ? batteryLevel.hashCode() : 0;
        result = 31 * result + (hardware != null ? hardware.hashCode() : 0);
        result = 31 * result + (firmware != null ? firmware.hashCode() : 0);
        result = 31 * result + (broadcastingPower != null ? broadcastingPower.hashCode() : 0);
        result = 31 * result +
                (advertisingIntervalMillis != null ? advertisingIntervalMillis.hashCode() : 0);
        result = 31 * result + (basicPowerMode != null ? basicPowerMode.hashCode() : 0);
        result = 31 * result + (smartPowerMode != null ? smartPowerMode.hashCode() : 0);
        result = 31 * result + (conditionalBroadcasting != null ? conditionalBroadcasting.hashCode() : 0);
        result = 31 * result + (broadcastingScheme!= null? broadcastingScheme.hashCode() : 0);
        result = 31 * result + (firmwareUpToDate != null ? firmwareUpToDate.hashCode() : 0);
        result = 31 * result + (eddystoneNamespaceId != null ? eddystoneNamespaceId.hashCode() : 0);
        result = 31 * result + (eddystoneInstanceId != null ? eddystoneInstanceId.hashCode() : 0);
        result = 31 * result + (eddystoneUrl != null ? eddystoneUrl.hashCode() : 0);
        result = 31 * result + (secure != null ? secure.hashCode() : 0);
        return result;
    }

    /**
     * Some labels differ from the field names, for example isFirmwareUpToDate and
     * eddystoneNamespace, and secure is printed in quotes.
     */
    @Override
    public String toString() {
        return "BeaconInfoSettings{" +
                "batteryLevel=" + batteryLevel +
                ", hardware='" + hardware + '\'' +
                ", firmware='" + firmware + '\'' +
                ", broadcastingPower=" + broadcastingPower +
                ", advertisingIntervalMillis=" + advertisingIntervalMillis +
                ", basicPowerMode=" + basicPowerMode +
                ", smartPowerMode=" + smartPowerMode +
                ", conditionalBroadcasting=" + conditionalBroadcasting +
                ", broadcastingScheme=" + broadcastingScheme +
                ", isFirmwareUpToDate=" + firmwareUpToDate +
                ", eddystoneNamespace='" + eddystoneNamespaceId + '\'' +
                ", eddystoneInstance='" + eddystoneInstanceId + '\'' +
                ", eddystoneUrl='" + eddystoneUrl + '\'' +
                ", secure='" + secure + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here is the contract with the Parcel constructor; a new field must go in
        // at the matching position on both sides.
        dest.writeValue(batteryLevel);
        dest.writeString(hardware);
        dest.writeString(firmware);
        // Each enum is written as its ordinal, or -1 for null, matching the constructor's checks.
        dest.writeInt(broadcastingPower == null ? -1 : broadcastingPower.ordinal());
        dest.writeValue(advertisingIntervalMillis);
        dest.writeValue(basicPowerMode);
        dest.writeValue(smartPowerMode);
        dest.writeInt(conditionalBroadcasting == null ? -1 : conditionalBroadcasting.ordinal());
        dest.writeInt(broadcastingScheme == null ? -1 : broadcastingScheme.ordinal());
        dest.writeValue(firmwareUpToDate);
        dest.writeString(eddystoneNamespaceId);
        dest.writeString(eddystoneInstanceId);
        dest.writeString(eddystoneUrl);
        dest.writeValue(secure);
    }

    /**
     * readParcelable in BeaconInfo's Parcel constructor finds this CREATOR to rebuild the nested
     * settings.
     */
    public static final Creator<BeaconInfoSettings> CREATOR = new Creator<BeaconInfoSettings>() {
        @Override
        public BeaconInfoSettings createFromParcel(Parcel in) {
            return new BeaconInfoSettings(in);
        }

        @Override
        public BeaconInfoSettings[] newArray(int size) {
            return new BeaconInfoSettings[size];
        }
    };
}
