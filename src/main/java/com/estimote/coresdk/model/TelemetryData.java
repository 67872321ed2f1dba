/*
 * Immutable bundle of battery voltage in millivolts, temperature, a counter and uptime in
 * milliseconds, with value equality over all four fields. It is Parcelable: writeToParcel writes
 * the fields in declaration order, and CREATOR reads them back in that order straight into the
 * constructor.
 */
package com.estimote.coresdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class TelemetryData implements Parcelable {

    public final int batteryVoltage; // mV
    public final double temperature;
    public final long counter;
    /**
     * uptime in milliseconds
     */
    public final long uptime;

    public TelemetryData(int batteryVoltage, double temperature, long counter, long uptime) {
        this.batteryVoltage = batteryVoltage;
        this.temperature = temperature;
        this.counter = counter;
        this.uptime = uptime;
    }

    public static final Creator<TelemetryData> CREATOR = new Creator<TelemetryData>() {
        public TelemetryData createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the reads happen as int, double, long,
            // long, matching writeToParcel. Swapping constructor parameters of the same type, such
            // as counter and uptime, would silently exchange their values.
            return new TelemetryData(source.readInt(), source.readDouble(), source.readLong(), source.readLong());
        }

        public TelemetryData[] newArray(int creatorSize) {
            return new TelemetryData[creatorSize];
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(batteryVoltage);
        dest.writeDouble(temperature);
        dest.writeLong(counter);
        dest.writeLong(uptime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TelemetryData that = (TelemetryData) o;

        if (batteryVoltage != that.batteryVoltage) return false;
        // Using Double.compare instead of != makes NaN equal to NaN and treats 0.0 and -0.0 as
        // different, which stays consistent with doubleToLongBits in hashCode.
        if (Double.compare(that.temperature, temperature) != 0) return false;
        if (counter != that.counter) return false;
        return uptime == that.uptime;

    }

    @Override
    public int hashCode() {
        int result; // NOPMD
        long temp; // NOPMD
        result = batteryVoltage;
        temp = Double.doubleToLongBits(temperature);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // Each long is folded to an int by XOR of its high and low halves. For example, counter =
        // 4294967297 (1L<<32 plus 1) becomes 4294967297 ^ 1 = 4294967296, whose low 32 bits cast
        // to 0.
        result = 31 * result + (int) (counter ^ (counter >>> 32));
        result = 31 * result + (int) (uptime ^ (uptime >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "telemetry{" +
                "battery(mV)=" + batteryVoltage +
                ", temp=" + temperature +
                ", counter=" + counter +
                ", uptime(ms)=" + uptime +
                '}';
    }
}
