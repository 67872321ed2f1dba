/*
 * Takes the Estimote Telemetry packets from a snapshot, sorts them by signal strength, uploads
 * them as CloudTelemetry records when there are packets and the CloudClient has credentials, and
 * then passes the same sorted list to the scan service. The upload happens before the scan service
 * is updated, inside the same process call.
 */
package com.estimote.coresdk.scanning.dispatch;

import com.estimote.coresdk.cloud.api.CloudClient;
import com.estimote.coresdk.cloud.model.CloudTelemetry;
import com.estimote.coresdk.model.EstimoteTelemetryPacket;
import com.estimote.coresdk.model.PacketType;
import com.estimote.coresdk.proximity.scan.store.PacketSnapshot;
import com.estimote.coresdk.service.ScanService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class EstimoteTelemetryStrategy implements ScanStrategy {

    private final Map<String, EstimoteTelemetryPacket> persistentTelemetry = new HashMap<>();

    @Override
    public void process(PacketSnapshot snapshot, ScanService scanService) {
        scanService.updateTelemetry(collectTelemetry(snapshot));
    }

    private List<EstimoteTelemetryPacket> collectTelemetry(PacketSnapshot snapshot) {
        final List<EstimoteTelemetryPacket> latestTelemetry =
                snapshot.getPackets(PacketType.ESTIMOTE_TELEMETRY);

        // Sorts by rssi in descending order, so the upload and the scan service receive packets in
        // the same order.
        Collections.sort(latestTelemetry, COMPARATOR_BY_TIME);

        // Runs on every dispatch, so each snapshot's packets are uploaded again whenever they
        // appear.
        sendTelemetry(latestTelemetry);

        return latestTelemetry;
    }

    private void sendTelemetry(List<EstimoteTelemetryPacket> newPackets) {
        // An empty snapshot or missing credentials skips the upload without building any records.
        boolean isCloudEnabled = !newPackets.isEmpty() && CloudClient.getInstance().hasCredentials();

        if (isCloudEnabled) {
            List<CloudTelemetry> telemetryPackets = new ArrayList<>();

            for (EstimoteTelemetryPacket newPacket : newPackets) {
                telemetryPackets.add(toTelemetryPacket(newPacket));
            }

            // All packets from one snapshot go in a single call.
            CloudClient.getInstance().sendTelemetry(telemetryPackets);
        }
    }

    private CloudTelemetry toTelemetryPacket(EstimoteTelemetryPacket estimoteTelemetryPacket) {
        CloudTelemetry telemetryPacket = new CloudTelemetry();

        telemetryPacket.deviceId = estimoteTelemetryPacket.deviceId;

        telemetryPacket.accelerometer = estimoteTelemetryPacket.accelerometer;
        telemetryPacket.magnetometer = estimoteTelemetryPacket.magnetometer;

        telemetryPacket.temperature = estimoteTelemetryPacket.temperature;
        telemetryPacket.ambientLight = estimoteTelemetryPacket.ambientLight;

        // The battery voltage is narrowed to float for the cloud model.
        telemetryPacket.batteryVoltage = (float) estimoteTelemetryPacket.batteryVoltage;

        telemetryPacket.motion = new CloudTelemetry.Motion();
        telemetryPacket.motion.state = estimoteTelemetryPacket.motionState;

        // Durations and uptime are turned into seconds by each value's own unit; for example 3
        // minutes becomes 180.
        telemetryPacket.motion.duration =
                estimoteTelemetryPacket.motionDuration.unit.toSeconds(estimoteTelemetryPacket.motionDuration.value);
        telemetryPacket.motion.previousDuration =
                estimoteTelemetryPacket.previousMotionDuration.unit.toSeconds(estimoteTelemetryPacket.previousMotionDuration.value);

        telemetryPacket.uptime =
                estimoteTelemetryPacket.uptime.unit.toSeconds(estimoteTelemetryPacket.uptime.value);

        telemetryPacket.power = new CloudTelemetry.Power();
        telemetryPacket.power.charging = estimoteTelemetryPacket.isCharging;
        telemetryPacket.power.connected = estimoteTelemetryPacket.isConnected;

        // The timestamp is the wall-clock time of the conversion, not a time carried in the
        // packet.
        telemetryPacket.timestamp = System.currentTimeMillis();
        telemetryPacket.humidity = estimoteTelemetryPacket.humidity.floatValue();

        return telemetryPacket;
    }

    private static final Comparator<EstimoteTelemetryPacket> COMPARATOR_BY_TIME =
            new Comparator<EstimoteTelemetryPacket>() {
                @Override
                public int compare(EstimoteTelemetryPacket c1, EstimoteTelemetryPacket c2) {
                    // Orders by rssi in descending order; equal values return 0.
                    return c2.rssi < c1.rssi ? -1 : (c2.rssi == c1.rssi ? 0 : 1);
                }
            };

}
