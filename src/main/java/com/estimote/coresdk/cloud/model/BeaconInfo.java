/*
 * Holds a beacon record as returned by the cloud. Gson fills the final fields from the JSON keys
 * named in the annotations, using adapters registered in CloudClient.createGson for the UUID, MAC
 * address and color. As a Parcelable it can travel between Android components, writing and reading
 * its fields in one fixed order, with the nested settings parceled as BeaconInfoSettings. equals
 * and hashCode cover all eight fields.
 */
package com.estimote.coresdk.cloud.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.scanning.identity.MacAddress;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * Represents object that is linked to the beacon in Cloud.
 */
public class BeaconInfo implements Parcelable {
  @SerializedName("uuid") public final UUID uuid;

  @SerializedName("major") public final Integer major;

  @SerializedName("minor") public final Integer minor;

  @SerializedName("mac") public final MacAddress macAddress;

  @SerializedName("name") public final String name;

  @SerializedName("color") public final BeaconColor color;

  /** Beacon battery life expectancy in days */
  @SerializedName("battery_life_expectancy_in_days") public final Double batteryLifeExpectancyInDays;

  @SerializedName("settings") public final BeaconInfoSettings settings;

  /**
   * Reads fields in exactly the order writeToParcel writes them; changing one side without the
   * other misreads every later field.
   */
  protected BeaconInfo(Parcel in) {
    uuid = (UUID) in.readValue(UUID.class.getClassLoader());
    major = (Integer) in.readValue(Integer.class.getClassLoader());
    minor = (Integer) in.readValue(Integer.class.getClassLoader());
    macAddress = (MacAddress) in.readValue(MacAddress.class.getClassLoader());
    name = in.readString();
    int tmpColor = in.readInt();
    // -1 stands for a missing color; any other value indexes BeaconColor.values() by ordinal, so 2
    // gives ICY_MARSHMALLOW.
    color = tmpColor == -1 ? null : BeaconColor.values()[tmpColor];
    batteryLifeExpectancyInDays = (Double) in.readValue(Double.class.getClassLoader());
    settings = in.readParcelable(BeaconInfoSettings.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Compares all eight fields and treats two nulls as equal; color is an enum, so identity is
   * enough.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    BeaconInfo that = (BeaconInfo) o;

    if (uuid != null ? !uuid.equals(that.uuid) : that.uuid != null) return false;
    if (major != null ? !major.equals(that.major) : that.major != null) return false;
    if (minor != null ? !minor.equals(that.minor) : that.minor != null) return false;
    if (macAddress != null ? !macAddress.equals(that.macAddress) : that.macAddress != null)
      return false;
    if (name != null ? !name.equals(that.name) : that.name != null) return false;
    if (color != that.color) return false;
    if (batteryLifeExpectancyInDays != null ? !batteryLifeExpectancyInDays.equals(
        that.batteryLifeExpectancyInDays) : that.batteryLifeExpectancyInDays != null)
      return false;
    return settings != null ? settings.equals(that.settings) : that.settings == null;

  }

  /**
   * Combines the same eight fields as equals with multiplier 31, so equal objects hash alike.
   */
  @Override
  public int hashCode() {
    int result = uuid != null ? uuid.hashCode() : 0;
    result = 31 * result + (major != null ? major.hashCode() : 0);
    result = 31 * result + (minor != null ? minor.hashCode() : 0);
    result = 31 * result + (macAddress != null ? macAddress.hashCode() : 0);
    result = 31 * result + (name != null ? name.hashCode() : 0);
    result = 31 * result + (color != null ? color.hashCode() : 0);
    result = 31 * result + (batteryLifeExpectancyInDays != null ? batteryLifeExpectancyInDays.hashCode() : 0);
    result = 31 * result + (settings != null ? settings.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "BeaconInfo{" +
        "uuid='" + uuid + '\'' +
        ", major=" + major +
        ", minor=" + minor +
        ", macAddress='" + macAddress + '\'' +
        ", name='" + name + '\'' +
        ", color=" + color +
        ", batteryLifeExpectancyInDays=" + batteryLifeExpectancyInDays +
        ", settings=" + settings +
        '}';
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // writeValue tags each value with its type, so null survives the round trip for the boxed and
    // object fields.
    dest.writeValue(uuid);
    dest.writeValue(major);
    dest.writeValue(minor);
    dest.writeValue(macAddress);
    dest.writeString(name);
    // A null color is encoded as -1, the value the constructor maps back to null.
    dest.writeInt(color == null ? -1 : color.ordinal());
    dest.writeValue(batteryLifeExpectancyInDays);
    dest.writeParcelable(settings, 0);
  }

  /**
   * Android uses CREATOR to rebuild instances from a Parcel and to create typed arrays.
   */
  public static final Creator<BeaconInfo> CREATOR = new Creator<BeaconInfo>() {
    @Override
    public BeaconInfo createFromParcel(Parcel in) {
        return new BeaconInfo(in);
    }

    @Override
    public BeaconInfo[] newArray(int size) {
        return new BeaconInfo[size];
    }
  };
}
