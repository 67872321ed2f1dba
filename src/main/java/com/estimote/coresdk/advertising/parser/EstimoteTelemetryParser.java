/*
 * Assembles one telemetry packet per beacon from three advertisements under SERVICE_UUID. The
 * first is an identifier frame carrying the 16-byte id. Part A carries accelerometer, motion, GPIO
 * and humidity; part B carries magnetometer, light, uptime, temperature and battery. The frames
 * are matched on an 8-byte key in statesByKey and may arrive in any order. Each call returns null
 * until all three have arrived; finishFrame then returns the packet and drops the entry. The high
 * nibble of byte 0 is a protocol version that changes part A's length and where the charging and
 * connected flags are read.
 */
package com.estimote.coresdk.advertising.parser;

import android.os.ParcelUuid;
import android.os.SystemClock;

import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.advertising.data.Interval;
import com.estimote.coresdk.advertising.data.Vector3D;
import com.estimote.coresdk.model.EstimoteTelemetryPacket;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilter;
import com.estimote.coresdk.common.util.Preconditions;

import java.nio.ByteBuffer;
import java.sql.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class EstimoteTelemetryParser extends ScanRecordParser {

  private static final ParcelUuid SERVICE_UUID =
          new ParcelUuid(UUID.fromString("0000fe9a-0000-1000-8000-00805f9b34fb"));

  /**
   * Half-built packets per 8-byte key; an entry stays until its three frames are complete.
   */
  private HashMap<BeaconUuid, PendingFrame> statesByKey = new HashMap<>();

  public EstimoteTelemetryParser(DeviceFilter deviceFilter, ResultCallback callback) {
    super(deviceFilter, callback);
  }

  private PendingFrame getState(BeaconUuid uuid) {
    PendingFrame state = statesByKey.get(uuid);
    if (state == null) {
      state = new PendingFrame();
      statesByKey.put(uuid, state);
    }
    return state;
  }

  private void readFrameA(EstimoteTelemetryPacket p, ByteBuffer b) {
    // Signed byte scaled so that 127 gives 2.0 and -64 gives about -1.008.
    double ax = ((double) b.get()) * 2 / Byte.MAX_VALUE;
    double ay = ((double) b.get()) * 2 / Byte.MAX_VALUE;
    double az = ((double) b.get()) * 2 / Byte.MAX_VALUE;
    p.accelerometer = new Vector3D(ax, ay, az);

    p.previousMotionDuration = decodeInterval(b.get());
    p.motionDuration = decodeInterval(b.get());

    byte stateBits = b.get();
    p.motionState = ((stateBits & 0x03) > 0);
    p.gpio = new boolean[] {
            (stateBits & 0x10) > 0,
            (stateBits & 0x20) > 0,
            (stateBits & 0x40) > 0,
            (stateBits & 0x80) > 0
    };

    // Version 1 adds a flags byte. Version 2 and above takes the charging and connected flags from
    // bits 2 and 3 of stateBits. Version 0 leaves them to part B.
    if (p.protocolVersion == 1) {
      byte flags = b.get();
      p.isCharging = (flags & 0x01) > 0;
      p.isConnected = (flags & 0x02) > 0;
    }

    if (p.protocolVersion >= 2) {
      p.isCharging = ((stateBits & 0x04) >> 2) > 0;
      p.isConnected = ((stateBits & 0x08) >> 3) > 0;

      byte[] humBytes = new byte[4];
      b.get(humBytes);

      // Little-endian over four bytes, in 1/256 steps: 00 20 00 00 gives 8192 / 256 = 32.0.
      long humBits = (humBytes[0] & 0xFF) +
              ((humBytes[1] & 0xFF) << 8) +
              ((humBytes[2] & 0xFF) << 16) +
              ((humBytes[3] & 0xFF) << 24);
      p.humidity = ((double) humBits) / 256.0;
    } else {
      p.humidity = 0.0;
    }
  }

  private void readFrameB(EstimoteTelemetryPacket p, ByteBuffer b) {
    double mx = b.get() / 128.0;
    double my = b.get() / 128.0;
    double mz = b.get() / 128.0;
    p.magnetometer = new Vector3D(mx, my, mz);

    byte light = b.get();
    // The low nibble is a mantissa and the high nibble a power of two: 0x35 gives 0.72 * 5 * 8 =
    // 28.8.
    p.ambientLight = 0.72 * ((light & 0x0f) * Math.pow(2,(light & 0xf0) >>> 4));

    byte[] uptimeBytes = new byte[2];
    b.get(uptimeBytes, 0, 2);
    short uptimeBits = (short) ((uptimeBytes[0] & 0xff) + (uptimeBytes[1] << 8));
    // the two highest bits belong to the temperature
    short uptime = (short) (uptimeBits & 0x3fff);
    // Bits 0 to 11 are the count and bits 12 to 13 the unit, decoded with the newer day encoding.
    p.uptime = makeInterval((byte) ((uptime & 0x3000) >> 12), uptime & 0x0fff, false);

    int temperatureTemp = b.get() & 0xff;
    int hardwareTemp = b.get() & 0xff;

    // A 12-bit two's-complement value in 1/16 steps. The two high uptime bits form bits 0 to 1,
    // the next byte bits 2 to 9, and the low two bits of hardwareTemp bits 10 to 11. 400 gives
    // 25.0; 3840 gives 240, which wraps to -16.0.
    double temperatureBits =  (uptimeBits & 0xc000) >>> 14 | temperatureTemp << 2 | (hardwareTemp & 0x03) << 10;
    double temperature = temperatureBits / 16.0;
    if (temperature >= 128.0) {
      temperature = temperature - 256.0;
    }
    p.temperature = temperature;

    // The six bits above the two temperature bits of hardwareTemp, then the next byte shifted up
    // by six.
    p.batteryVoltage = (short) ((hardwareTemp & 0xfc) >> 2 | ((b.get() & 0xff) << 6));

    // Versions above 0 carry a battery percentage here, where 0xff means unknown and becomes null.
    // Version 0 carries the charging and connected flags here instead.
    if (p.protocolVersion > 0) {
      byte percentage = b.get();
      p.batteryPercentage = percentage != ((byte) 0xff) ? Integer.valueOf(percentage) : null;
    } else {
      byte flags = b.get();
      p.isCharging = (flags & 0x01) > 0;
      p.isConnected = (flags & 0x02) > 0;
    }
  }

  // returns the packet once the identifier and both telemetry parts have arrived
  public EstimoteTelemetryPacket finishFrame(BeaconUuid uuid, PendingFrame state) {
    // Removing the entry makes a later frame with the same key start a new packet. The deviceId
    // check holds because only the identifier frame sets hasHeader, and it sets deviceId first.
    if (state.hasHeader && state.hasPartA && state.hasPartB) {
      statesByKey.remove(uuid);
      Preconditions.requireNonNull(state.beacon.deviceId);
      return state.beacon;
    }
    return null;
  }

  /**
   * The top two bits are the unit and the low six the count, in the old encoding: 0x45 is 5
   * minutes and 0xC5 is 5 days.
   */
  public Interval decodeInterval(byte intervalBits) {
    return makeInterval((byte) ((intervalBits & 0xc0) >> 6), intervalBits & 0x3f, true);
  }

  /**
   * In the old encoding a day count of 32 or more is a week count plus 32, so 0xff gives
   * (63 - 32) * 7 = 217 days.
   */
  public Interval makeInterval(byte units, int quantity, boolean isOldVersion) {
    // Both callers mask units to two bits, so they never reach the null default. With isOldVersion
    // false, a day count is taken as is.
    switch (units) {
      case 0x00: return new Interval(TimeUnit.SECONDS, quantity);
      case 0x01: return new Interval(TimeUnit.MINUTES, quantity);
      case 0x02: return new Interval(TimeUnit.HOURS, quantity);
      case 0x03:
        if (!isOldVersion) {
          return new Interval(TimeUnit.DAYS, quantity);
        }
        return quantity < 32
                ? new Interval(TimeUnit.DAYS, quantity)
                : new Interval(TimeUnit.DAYS, (quantity - 32) * 7);
      default: return null;
    }
  }

  @Override
  public Object parse(ScanEvent event) {
    return parseEvent(event);
  }

  public EstimoteTelemetryPacket parseEvent(ScanEvent event) {
    if (event.scanRecord == null
            || event.scanRecord.getServiceDataMap() == null
            || event.scanRecord.getServiceDataMap().size() == 0){
      return null;
    }
    byte[] data = event.scanRecord.getServiceData(SERVICE_UUID);

    if (data == null || data.length == 0) {
      return null;
    }

    ByteBuffer b = ByteBuffer.wrap(data);

    byte flags = b.get();
    int frameType = flags & 0x0f;
    int protocolVersion = (flags & 0xf0) >> 4;

    // Identifier frame: type 0, or type 1 with nonzero version bits.
    if (frameType == 0 || (frameType == 1 && protocolVersion > 0)) {
      if (b.remaining() < 16) {
        return null;
      }
      byte[] beaconKey = new byte[16];
      b.get(beaconKey);
      // Only the first 8 bytes of the id form the key, so the identifier frame pairs with part
      // frames that carry those 8 bytes.
      BeaconUuid uuid = BeaconUuid.fromByteRange(beaconKey, 0, 8);

      PendingFrame state = getState(uuid);
      state.beacon.deviceId = BeaconUuid.fromBytes(beaconKey);
      state.hasHeader = true;
      return finishFrame(uuid, state);
    }

    // Type 1 with version 0, and any type other than 0, 1 and 2, end here.
    if (frameType != 2) {
      return null;
    }

    // Needs 8 key bytes plus the subtype byte.
    if (b.remaining() < 9) {
      return null;
    }

    byte[] beaconKey = new byte[8];
    b.get(beaconKey);
    BeaconUuid uuid = BeaconUuid.fromBytes(beaconKey);

    int subtype = b.get() & 0x03;

    // Subtypes 2 and 3 skip this length check; they still create state and set the shared fields
    // below, then return null.
    if ((subtype == 0 || subtype == 1) && b.remaining() < payloadLength(subtype, protocolVersion)) {
      return null;
    }

    PendingFrame state = getState(uuid);
    EstimoteTelemetryPacket beacon = state.beacon;
    beacon.protocolVersion = protocolVersion;
    beacon.rssi = event.rssi;
    // Maps boot-relative event time to wall time. With now 1,000,000, elapsedRealtime 50,000 and
    // event 49,000, the result is 999,000, one second ago. Only part frames set rssi, timestamp
    // and version.
    beacon.timestamp = new Date(System.currentTimeMillis() - SystemClock.elapsedRealtime() + event.timestamp);

    if (subtype == 0) {
      readFrameA(beacon, b);
      state.hasPartA = true;
      return finishFrame(uuid, state);
    }

    if (subtype == 1) {
      readFrameB(beacon, b);
      state.hasPartB = true;
      return finishFrame(uuid, state);
    }

    return null;
  }

  /**
   * Part A is 6 bytes, 7 for version 1, and 10 for version 2 and above; part B is 10. These match
   * exactly what readFrameA and readFrameB consume.
   */
  private static int payloadLength(int subtype, int protocolVersion) {
    if (subtype == 0) {
      return 6 + (protocolVersion == 1 ? 1 : 0) + (protocolVersion >= 2 ? 4 : 0);
    }
    return 10;
  }

  /**
   * Per-key progress: the packet being filled in place, plus which of the three frames have
   * arrived.
   */
  private static class PendingFrame {
    public EstimoteTelemetryPacket beacon = new EstimoteTelemetryPacket();
    public boolean hasHeader;
    public boolean hasPartA;
    public boolean hasPartB;
  }

}
