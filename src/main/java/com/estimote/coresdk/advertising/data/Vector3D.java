/*
 * Holds an immutable x, y, z triple of doubles and carries it across a Parcel. writeToParcel and
 * CREATOR must agree on order: both write and read x, then y, then z.
 */
package com.estimote.coresdk.advertising.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A three-axis sensor reading (accelerometer or magnetometer).
 */
public class Vector3D implements Parcelable {

    public final double x;
    public final double y;
    public final double z;

    public Vector3D(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the constructor arguments read in CREATOR, or the axes swap on the
        // way back.
        dest.writeDouble(x);
        dest.writeDouble(y);
        dest.writeDouble(z);
    }

    public static final Creator<Vector3D> CREATOR = new Creator<Vector3D>() {
        public Vector3D createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the three reads land in x, y, z order.
            return new Vector3D(source.readDouble(), source.readDouble(), source.readDouble());
        }

        public Vector3D[] newArray(int size) {
            return new Vector3D[size];
        }
    };
}
