/*
 * Turns beacon sightings into analytics events, buffers them in an EventStore and uploads them to
 * the cloud in batches. A sighting is kept only after the owned-beacon list has been fetched from
 * the cloud; until then a sighting triggers that fetch and is dropped, and with cloud or logging
 * disabled no fetch runs at all. Stored events are sent once at least batchSize exist and no
 * request is in flight. On success the store is trimmed up to the batch's last timestamp; on
 * failure the events stay for a later attempt. pendingRequests, syncing, ownedDevices and
 * lastTimestamp are shared between the callbacks and the reporting path.
 */
package com.estimote.coresdk.observation.analytics.tracking;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.estimote.coresdk.cloud.api.CloudClient;
import com.estimote.coresdk.cloud.callback.Callback;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.CloudEvent;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.common.config.SdkConfig;
import com.estimote.coresdk.common.exception.EstimoteException;
import com.estimote.coresdk.common.time.Clock;
import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.common.requirements.RequirementsChecker;
import com.estimote.coresdk.model.constants.BeaconConstants;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.proximity.Proximity;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class AnalyticsManager implements ProximityListener {

  private final String androidId;
  private final CloudClient apiClient;
  private final Criteria criteria;
  private final LocationManager locationManager;
  private final Clock timeProvider;
  private Context context;
  private EventStore eventStore;
  /**
   * Events per upload; sendEvents is reached only once the store holds at least this many.
   */
  private int batchSize = 100;
  /**
   * Null until the first successful fetch, then replaced by a new synchronized set on each later
   * fetch.
   */
  private Set<IBeaconDevice> ownedDevices;
  /**
   * True while a getBeacons request is out; it blocks a second fetch and makes reportSighting drop
   * sightings.
   */
  private boolean syncing;

  /**
   * Uploads in flight: incremented in sendEvents and decremented by either callback, and a new
   * upload starts only at zero.
   */
  private AtomicInteger pendingRequests;
  /**
   * Timestamp of the newest event in the batch being sent; onEventsSent deletes stored events up
   * to it.
   */
  long lastTimestamp;


  private static volatile AnalyticsManager instance;

  /**
   * The null check is repeated inside the lock, so concurrent first calls build one instance.
   */
  static AnalyticsManager getInstance(Context context) {
    if (instance == null) {
      synchronized (AnalyticsManager.class) {
        // always use Application context
        if (instance == null) instance = new AnalyticsManager(context.getApplicationContext(),
            CloudClient.getInstance(),
            new SqliteEventStore(context.getApplicationContext()),
            new Clock());
      }
    }

    return instance;
  }

  AnalyticsManager(Context context, CloudClient apiClient, EventStore eventStore,
                   Clock timeProvider) {
    this.context = context;
    this.androidId =
        Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    this.pendingRequests = new AtomicInteger(0);
    this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    criteria = new Criteria();
    criteria.setAccuracy(Criteria.ACCURACY_COARSE);

    this.eventStore = eventStore;
    this.apiClient = apiClient;
    this.timeProvider = timeProvider;
  }

  /**
   * Builds an event stamped with wall-clock time; the region joins UUID, major and minor with
   * colons, e.g. UUID U, major 1, minor 2 gives "U:1:2".
   */
  private CloudEvent createEvent(final IBeaconDevice device, EventType eventType) {
    final CloudEvent event = new CloudEvent();
    event.timestamp = timeProvider.getWallClockTime();
    event.foreground = isRequirementsMet(context);

    final String beaconId = device.getProximityUUID() + ":" + device.getMajor() + ":" +
                            device.getMinor();
    event.region = beaconId;

    event.gpsLocation = getLastLocation();

    event.deviceId = androidId;

    event.eventType = eventType;

    return event;
  }

  private boolean isRequirementsMet(Context context) {
    return RequirementsChecker.areRequirementsMet(context);
  }

  /**
   * Returns null when scanning is disabled, there is no LocationManager, no enabled provider fits
   * the coarse criteria, or that provider has no last fix.
   */
  private CloudEvent.GpsLocation getLastLocation() {
    if (SdkConfig.isScanningEnabled() && locationManager != null) {
      final String provider = locationManager.getBestProvider(criteria, true);

      if (provider != null) {
        final Location location = locationManager.getLastKnownLocation(provider);

        if (location != null) {
          return new CloudEvent.GpsLocation(location.getLatitude(), location.getLongitude());
        }
      }
    }

    return null;
  }

  /**
   * Counts the request as in flight before loading, reads up to batchSize events, records the last
   * one's timestamp, then uploads.
   */
  private void sendEvents() {
    this.pendingRequests.incrementAndGet();

    final EventBatch batch = loadBatch();
    this.lastTimestamp = batch.getLastTimestamp();

    apiClient.sendEvents(batch.getEvents(), new Callback<Void>() {

      @Override
      public void onFailure(final EstimoteException error) {
        onSendComplete();
      }

      @Override
      public void onSuccess(Void result) {
        onEventsSent(batch.getEvents());
      }
    });
  }

  private EventBatch loadBatch() {
    return new EventBatch(eventStore.getEvents(getBatchSize()));
  }

  private int getBatchSize() {
    return batchSize;
  }

  /**
   * Any Proximity other than the three named ones maps to UNKNOWN.
   */
  public EventType toRange(Proximity proximity) {
    switch (proximity) {
      case IMMEDIATE:
        return EventType.IMMEDIATE;
      case NEAR:
        return EventType.NEAR;
      case FAR:
        return EventType.FAR;
      default:
        return EventType.UNKNOWN;
    }
  }

  void onSendComplete() {
    this.pendingRequests.decrementAndGet();
  }

  /**
   * Does nothing while a fetch is already running or unless cloud and logging are both enabled; in
   * those cases the callback is never invoked.
   */
  public void fetchOwnedDevices(final Callback<Void> callback) {
    if (SdkConfig.isCloudEnabled() && SdkConfig.isLogEnabled()) {
      if (syncing) {
        return;
      }

      syncing = true;

      apiClient.getBeacons(new Callback<List<BeaconInfo>>() {

        @Override
        public void onFailure(EstimoteException error) {
          syncing = false;

          SdkLogger.logError("Unable to obtain owned devices for Analytics", error);

          if (callback != null) {
            callback.onFailure(error);
          }
        }

        @Override
        public void onSuccess(List<BeaconInfo> result) {
          AnalyticsManager.this.ownedDevices = Collections.synchronizedSet(new HashSet<IBeaconDevice>());

          for (BeaconInfo beacon : result) {
            // Only UUID, MAC, major and minor come from the cloud record; the two trailing values
            // are set to zero.
            final IBeaconDevice device = new IBeaconDevice(beacon.uuid, beacon.macAddress,
                beacon.major, beacon.minor, 0, 0);
            AnalyticsManager.this.ownedDevices.add(device);
          }

          syncing = false;

          if (callback != null) {
            callback.onSuccess(null);
          }
        }
      });
    }
  }

  @Override
  public void reportSighting(IBeaconDevice beacon, Proximity proximity) {
    reportSighting(beacon, toRange(proximity));
  }

  public void reportSighting(IBeaconDevice device, EventType range) {
    Preconditions.requireNonNull(device);
    Preconditions.requireNonNull(range);

    // Sightings during a fetch are discarded, not queued.
    if (syncing) {
      return;
    }

    final Set<IBeaconDevice> owned = ownedDevices;
    // No owned list yet: start a fetch and drop this sighting.
    if (owned == null) {
      flush();
      return;
    }

    if (!owned.contains(device)) {
      return;
    }

    // beacons with the default proximity UUID are not tracked
    if (device.getProximityUUID().equals(BeaconConstants.DEFAULT_PROXIMITY_UUID)) {
      return;
    }

    eventStore.addEvent(createEvent(device, range));

    // Uploads only with nothing in flight and the store at batchSize, e.g. the 100th stored event
    // with no pending request triggers a send.
    if (this.pendingRequests.get() == 0 && eventStore.count() >= getBatchSize()) {
      sendEvents();
    }
  }

  @Override
  public void reportSightings(Collection<IBeaconDevice> devices, EventType range) {
    Preconditions.requireNonNull(devices);

    for (IBeaconDevice device : devices) {
      reportSighting(device, range);
    }
  }

  /**
   * Deletes by the recorded lastTimestamp rather than by the list passed in, so every stored event
   * stamped at or before it goes.
   */
  void onEventsSent(List<CloudEvent> events) {
    eventStore.deleteEventsUpTo(lastTimestamp);

    SdkLogger.logDebug("Sent " + events.size() + " events for analytics.");
    this.pendingRequests.decrementAndGet();
  }

  /**
   * Only refreshes the owned-device list; no events are uploaded here.
   */
  public void flush() {
    fetchOwnedDevices(null);
  }
}
