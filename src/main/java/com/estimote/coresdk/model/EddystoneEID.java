/*
 * Holds an EID string and moves it between components as a Parcelable; when a lookup produced a
 * result, it also holds the beacon's name, description and key-value attachments. The
 * single-argument constructor, and the two-argument one given a null result, build an unresolved
 * instance with null details. A non-null result has its fields and each of its attachments copied
 * into AttachmentInfo, and the instance is marked resolved. Equality covers the resolved flag,
 * eid, name and description but not the attachments.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.estimote.coresdk.cloud.eid.response.EidResolution;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of Eddystone EID
 */
public class EddystoneEID implements Parcelable {

    public static final Creator<EddystoneEID> CREATOR = new Creator<EddystoneEID>() {
        @Override
        public EddystoneEID createFromParcel(Parcel source) {
            return new EddystoneEID(source);
        }

        @Override
        public EddystoneEID[] newArray(int size) {
            return new EddystoneEID[size];
        }
    };

    /**
     * The EID
     */
    public final String eid;

    /**
     * The beacon name
     */
    public final String beaconName;

    /**
     * The beacon description
     */
    public final String description;

    /**
     * The attachments registered for the beacon
     */
    public final List<AttachmentInfo> attachmentInfos;

    /**
     * This is true only when the instance was built from a non-null result, and it keeps an
     * unresolved and a resolved instance with the same eid apart in equals.
     */
    private final boolean isResolved;

    //FETCHING FROM PARCEL
    protected EddystoneEID(Parcel in) {
        this.eid = in.readString();
        this.beaconName = in.readString();
        this.description = in.readString();

        // The Parcel path always allocates a list here, so after unparcelling attachmentInfos is a
        // list even when the written instance had null.
        attachmentInfos = new ArrayList<>();
        in.readTypedList(attachmentInfos, AttachmentInfo.CREATOR);

        // The flag was written as a boxed Boolean through writeValue, and it is read back and
        // unboxed here.
        this.isResolved = (Boolean) in.readValue(null);
    }

    //CONSTRUCTOR
    public EddystoneEID(String eid) {
        this.eid = eid;
        this.beaconName = null;
        this.description = null;
        this.attachmentInfos = null;
        this.isResolved = false;
    }

    public EddystoneEID(String eid, EidResolution.ResultInfo resultInfo) {
        if (resultInfo != null) {
            this.eid = eid;
            this.beaconName = resultInfo.beaconName;
            this.description = resultInfo.description;
            this.attachmentInfos = new ArrayList<>();
            // Each cloud attachment is copied into a new AttachmentInfo, keeping its order.
            for (EidResolution.Attachment resultInfoAttachment : resultInfo.attachments) {
                this.attachmentInfos.add(new AttachmentInfo(resultInfoAttachment.key, resultInfoAttachment.value));
            }
            this.isResolved = true;
        } else {
            this.eid = eid;
            this.beaconName = null;
            this.description = null;
            this.attachmentInfos = null;
            this.isResolved = false;
        }
    }

    /**
     * Checks if there are any attachments registered for this Eddystone EID
     *
     * @return true if attachments exists
     */
    public boolean hasAttachmentInfos() {
        // Null and empty lists both count as having none.
        return attachmentInfos != null && !attachmentInfos.isEmpty();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EddystoneEID that = (EddystoneEID) o;

        if (this.isResolved != that.isResolved) return false;
        // eid is dereferenced directly, so equality assumes a non-null eid on this side.
        if (!eid.equals(that.eid)) return false;
        if (beaconName != null ? !beaconName.equals(that.beaconName) : that.beaconName != null)
            return false;
        return !(description != null ? !description.equals(that.description) : that.description != null);
    }

    @Override
    public int hashCode() {
        int result = eid.hashCode();
        result = 31 * result + (beaconName != null ? beaconName.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        // isResolved adds 1 or 0, matching its role in equals; attachments are left out of both.
        result = 31 * result + (isResolved ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "EddystoneEID{" +
                "eid='" + eid + '\'' +
                ", beaconName='" + beaconName + '\'' +
                ", description='" + description + '\'' +
                ", attachmentInfos=" + (hasAttachmentInfos() ? attachmentInfos.get(0) : "0") +
                ", isResolved=" + isResolved +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eid);
        dest.writeString(beaconName);
        dest.writeString(description);
        // The write order of eid, name, description, list and flag must match the Parcel
        // constructor.
        dest.writeTypedList(attachmentInfos);
        dest.writeValue(isResolved);
    }

    /**
     * A key-value attachment of the beacon
     */
    public static class AttachmentInfo implements Parcelable {

        public static final Parcelable.Creator<AttachmentInfo> CREATOR = new Parcelable.Creator<AttachmentInfo>() {
            @Override
            public AttachmentInfo createFromParcel(Parcel source) {
                return new AttachmentInfo(source);
            }

            @Override
            public AttachmentInfo[] newArray(int size) {
                return new AttachmentInfo[size];
            }
        };

        /**
         * The key
         */
        public final String key;

        /**
         * The value
         */
        public final String value;

        //FETCHING FROM PARCEL
        protected AttachmentInfo(Parcel in) {
            this.key = in.readString();
            this.value = in.readString();
        }

        /**
         * @exclude
         */
        //CONSTRUCTOR
        public AttachmentInfo(String key, String value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            AttachmentInfo that = (AttachmentInfo) o;

            // Key and value are compared null-safely, so two attachments with both fields null are
            // equal.
            if (key != null ? !key.equals(that.key) : that.key != null) return false;
            return !(value != null ? !value.equals(that.value) : that.value != null);
        }

        @Override
        public int hashCode() {
            // The hash combines key and value with 31 as the multiplier and 0 for nulls,
            // consistent with equals.
            int result = key != null ? key.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Key is written first and value second, the same order in which the Parcel
            // constructor reads them.
            dest.writeString(key);
            dest.writeString(value);
        }
    }
}
