/*
 * Wires eight scan record parsers into one BeaconFilterSet when the object is created. Each parser
 * has its own SIMPLE_CACHE device filter and a callback that forwards results to notifyListener.
 * accept hands each scan event to that pipeline and returns its answer. Secure iBeacons, nearables
 * and Eddystone UIDs first pass through a resolver or state loader, and the listener is called
 * from that inner callback. The listener is read only at delivery time, so setListener can be
 * called before or after events flow.
 */
package com.estimote.coresdk.ranging.processor;

import android.text.format.DateUtils;

import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.model.BeaconId;
import com.estimote.coresdk.model.ConfigurableDevice;
import com.estimote.coresdk.model.EddystoneDevice;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.model.LocationPacket;
import com.estimote.coresdk.model.MirrorPacket;
import com.estimote.coresdk.model.NearablePacket;
import com.estimote.coresdk.model.EstimoteTelemetryPacket;
import com.estimote.coresdk.ranging.filter.cache.CacheType;
import com.estimote.coresdk.ranging.filter.cache.DeviceFilterBuilder;
import com.estimote.coresdk.advertising.parser.BeaconFilterSet;
import com.estimote.coresdk.advertising.parser.BeaconScanParser;
import com.estimote.coresdk.advertising.parser.EddystoneParser;
import com.estimote.coresdk.advertising.parser.EddystoneUrlParser;
import com.estimote.coresdk.advertising.parser.IBeaconParser;
import com.estimote.coresdk.advertising.parser.EstimoteIdParser;
import com.estimote.coresdk.advertising.parser.NearableParser;
import com.estimote.coresdk.advertising.parser.ScanEvent;
import com.estimote.coresdk.advertising.parser.ScanRecordParser;
import com.estimote.coresdk.advertising.parser.EstimoteSecureParser;
import com.estimote.coresdk.advertising.parser.EstimoteTelemetryParser;
import com.estimote.coresdk.resolver.BeaconResolver;
import com.estimote.coresdk.resolver.DeviceStateLoader;
import com.estimote.coresdk.resolver.SecureBeaconResolver;
import com.estimote.coresdk.scanning.util.ProximityUuids;

/**
 * {@link PacketProcessor} that passes scan events through all packet parsers.
 */
class PacketProcessorImpl implements PacketProcessor {

  /** Loads state of scanned nearable packets. */
  private final DeviceStateLoader deviceStateLoader = new DeviceStateLoader();

  /** Resolves Eddystone UID packets into Eddystone devices. */
  private final BeaconResolver beaconResolver = new BeaconResolver();

  /** Resolves secure iBeacon packets. */
  private final SecureBeaconResolver secureBeaconResolver = new SecureBeaconResolver();

  /** Beacon packet listener. */
  private PacketProcessor.Listener listener;

  /**
   * Field initializers run in declaration order, so the resolvers and loader above exist before
   * the pipeline whose callbacks use them.
   */
  private final BeaconFilterSet pipeline = buildPipeline();

  private BeaconFilterSet buildPipeline() {
    // Add callbacks to all recognized types of beacons.
    BeaconFilterSet pipeline = new BeaconFilterSet(8);
    // Each parser gets a separate device filter instance, so RSSI smoothing state is not shared
    // between beacon families.
    pipeline.addFilter(
        new EstimoteTelemetryParser(new DeviceFilterBuilder(CacheType.SIMPLE_CACHE).build(),
            new ScanRecordParser.ResultCallback<EstimoteTelemetryPacket>() {

              @Override public void onResult(EstimoteTelemetryPacket beacon, long nowTimeMillis) {
                if (beacon != null) {
                  notifyListener(beacon, nowTimeMillis);
                }
              }
            }));

    // Any ConfigurableDevice result (location, proximity or nearable) goes straight to the
    // listener.
    pipeline.addFilter(
        new BeaconScanParser(new DeviceFilterBuilder(CacheType.SIMPLE_CACHE).build(),
            new ScanRecordParser.ResultCallback<ConfigurableDevice>() {

              @Override public void onResult(ConfigurableDevice beacon, long nowTime) {
                if (beacon != null) {
                  notifyListener(beacon, nowTime);
                }
              }
            }));

    pipeline.addFilter(
        new IBeaconParser(new DeviceFilterBuilder(CacheType.SIMPLE_CACHE).build(),
            new ScanRecordParser.ResultCallback<IBeaconDevice>() {
              @Override public void onResult(IBeaconDevice beacon, final long nowTimeMillis) {
                if (beacon != null) {
                  // Secure beacons reach the listener only from the resolver's callback, carrying
                  // the original scan time.
                  if (ProximityUuids.isSecure(beacon)) {
                    secureBeaconResolver.resolve(beacon,
                        new SecureBeaconResolver.SecureResolveCallback() {
                          @Override public void onResolved(IBeaconDevice iBeaconDevice) {
                            notifyListener(iBeaconDevice, nowTimeMillis);
                          }
                        });
                  } else {
                    notifyListener(beacon, nowTimeMillis);
                  }
                }
              }
            }));

    // Nearables use a 10 s timeout instead of the 5000 ms default.
    pipeline.addFilter(new NearableParser(
        new DeviceFilterBuilder(CacheType.SIMPLE_CACHE)
            .setTimeoutMillis(DateUtils.SECOND_IN_MILLIS * 10)
            .build(),
        new ScanRecordParser.ResultCallback<NearablePacket>() {
          @Override public void onResult(final NearablePacket result, final long nowTimeMillis) {
            if (result != null) {
              // The scan timestamp is captured so the listener gets the scan time, not the time
              // loading finished.
              deviceStateLoader.loadState(result, new DeviceStateLoader.StateCallback() {
                @Override public void onLoaded(NearablePacket nearablePacket) {
                  notifyListener(nearablePacket, nowTimeMillis);
                }
              });
            }
          }
        }));

    pipeline.addFilter(
        new EddystoneUrlParser(new DeviceFilterBuilder(CacheType.SIMPLE_CACHE).build(),
            new ScanRecordParser.ResultCallback<EddystoneDevice>() {

              @Override public void onResult(EddystoneDevice eddystone, long nowTimeMillis) {
                if (eddystone != null) {
                  notifyListener(eddystone, nowTimeMillis);
                }
              }
            }));

    pipeline.addFilter(
        new EddystoneParser(new DeviceFilterBuilder(CacheType.SIMPLE_CACHE).build(),
            new ScanRecordParser.ResultCallback<BeaconId>() {

              @Override public void onResult(BeaconId beaconId, final long nowTimeMillis) {
                if (beaconId != null) {
                  // A UID result reaches the listener only as the EddystoneDevice the resolver
                  // supplies.
                  beaconResolver.resolve(beaconId, new BeaconResolver.ResolveCallback() {
                    @Override public void onResolved(EddystoneDevice eddystoneDevice) {
                      notifyListener(eddystoneDevice, nowTimeMillis);
                    }
                  });
                }
              }
            }));

    pipeline.addFilter(
        new EstimoteIdParser(new DeviceFilterBuilder(CacheType.SIMPLE_CACHE).build(),
            new ScanRecordParser.ResultCallback<LocationPacket>() {

              @Override public void onResult(LocationPacket beacon, long nowTimeMillis) {
                if (beacon != null) {
                  notifyListener(beacon, nowTimeMillis);
                }
              }
            }));

    pipeline.addFilter(
        new EstimoteSecureParser(new DeviceFilterBuilder(CacheType.SIMPLE_CACHE).build(),
            new ScanRecordParser.ResultCallback<MirrorPacket>() {
              @Override public void onResult(MirrorPacket beacon, long nowTimeMillis) {
                if (beacon != null) {
                  notifyListener(beacon, nowTimeMillis);
                }
              }
            }));
    return pipeline;
  }

  /**
   * Sends packet to listener.
   */
  private void notifyListener(BasePacket basePacket, long nowTimeMillis) {
    // With no listener set, results are dropped.
    if (listener != null) {
      SdkLogger.logDebugIf(false, "Recognized packet: " + basePacket.getKey());

      listener.onPacket(basePacket, nowTimeMillis);
    }
  }

  @Override public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * The result is whatever pipeline.matches reports for the event.
   */
  @Override public boolean accept(ScanEvent scanEvent) {
    return pipeline.matches(scanEvent);
  }
}
