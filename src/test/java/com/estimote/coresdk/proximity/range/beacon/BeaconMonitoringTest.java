/*
 * Checks region matching and enter/exit reporting of BeaconRangeCache against a clock the test
 * moves by hand through the now field. Each test adds one BeaconRangeTracker for a region with a
 * fixed UUID and major and an open minor. It feeds beacons through both the single-beacon and the
 * list forms of update, and records what the RegionListener reports as strings in events. The
 * ProximityListener callbacks are empty, since only region transitions are asserted.
 */
package com.estimote.coresdk.proximity.range.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.common.time.Clock;
import com.estimote.coresdk.model.BasePacket;
import com.estimote.coresdk.model.IBeaconDevice;
import com.estimote.coresdk.observation.analytics.tracking.ProximityListener;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.proximity.Proximity;
import com.estimote.coresdk.ranging.region.Region;
import com.estimote.coresdk.ranging.region.RegionCache;
import com.estimote.coresdk.scanning.identity.MacAddress;
import com.estimote.coresdk.service.RegionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BeaconMonitoringTest {

    private static final UUID UUID_1 = UUID.fromString("B9407F30-F5F8-466E-AFF9-25556B57FE6D");
    /**
     * The null last argument leaves the minor open, so any minor under this UUID and major 8018
     * matches.
     */
    private static final BeaconRegion REGION = new BeaconRegion("r", UUID_1, 8018, null);

    /**
     * Starts at zero in each test instance and only moves forward; the cache's clock returns it
     * directly.
     */
    private long now;
    private final List<String> events = new ArrayList<>();

    private final BeaconRangeCache cache = new BeaconRangeCache(new Clock() {
        @Override
        public long getElapsedRealtime() {
            return now;
        }
    }, new ProximityListener() {
        @Override
        public void reportSighting(IBeaconDevice device, Proximity proximity) {
        }

        @Override
        public void reportSightings(Collection<IBeaconDevice> devices, EventType range) {
        }
    });

    private final RegionListener listener = new RegionListener() {
        @Override
        public void onEntered(Region region, List<? extends BasePacket> beacons) {
            // Records the minor of the first beacon passed, so the assertions can tell which
            // sighting caused the entry.
            events.add("enter " + region.getIdentifier() + " " + ((IBeaconDevice) beacons.get(0)).getMinor());
        }

        @Override
        public void onExited(Region region, List<? extends BasePacket> beacons) {
            events.add("exit " + region.getIdentifier());
        }

        @Override
        public void onRanged(Region region, List<? extends BasePacket> beacons) {
        }
    };

    private static IBeaconDevice beacon(UUID uuid, int major, int minor) {
        return new IBeaconDevice(uuid, MacAddress.fromString("AA:BB:CC:DD:EE:FF"), major, minor, -59, -60);
    }

    @Test
    public void regionMatchesWithNullAsWildcard() {
        BeaconRangeTracker tracker = new BeaconRangeTracker(REGION);
        assertTrue(tracker.matchesBeacon(beacon(UUID_1, 8018, 7)));
        assertFalse(tracker.matchesBeacon(beacon(UUID_1, 8019, 7)));
        assertFalse(tracker.matchesBeacon(beacon(UUID.randomUUID(), 8018, 7)));
        // A region with every field null matches a beacon with any UUID, major and minor.
        assertTrue(new BeaconRangeTracker(new BeaconRegion("any", null, null, null)).matchesBeacon(beacon(UUID.randomUUID(), 1, 2)));
    }

    @Test
    public void entersOnceOnFirstMatchingBeacon() {
        cache.add(new BeaconRangeTracker(REGION));
        // Major 9999 misses the region, so this sighting must not enter it.
        cache.update(beacon(UUID_1, 9999, 1), listener);
        cache.update(beacon(UUID_1, 8018, 7), listener);
        now += 1000;
        cache.update(beacon(UUID_1, 8018, 7), listener);
        cache.update(Collections.singletonList(beacon(UUID_1, 8018, 7)), listener);

        // Only the second update enters; the sighting a second later and the list update keep the
        // region entered without another event.
        assertEquals(Collections.singletonList("enter r 7"), events);
    }

    @Test
    public void exitsAfterSilenceLongerThanTimeout() {
        cache.add(new BeaconRangeTracker(REGION));
        cache.update(beacon(UUID_1, 8018, 7), listener);
        // Exactly the timeout has now passed since the last sighting, and the assertion below
        // shows that this is not yet enough to exit.
        now += RegionCache.EXIT_TIMEOUT_MILLIS;
        cache.update(Collections.<IBeaconDevice>emptyList(), listener);
        assertEquals(1, events.size());

        now += 1;
        // One millisecond past the timeout the region exits, and the repeated empty update checks
        // that the exit is reported once, not on every later update.
        cache.update(Collections.<IBeaconDevice>emptyList(), listener);
        cache.update(Collections.<IBeaconDevice>emptyList(), listener);
        assertEquals("exit r", events.get(1));
        assertEquals(2, events.size());
    }
}
