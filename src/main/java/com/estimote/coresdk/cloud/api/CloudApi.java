package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.cloud.model.BeaconDetails;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.e.b.a.a.a.l;
import com.estimote.coresdk.e.f.a.d.i;
import com.estimote.coresdk.e.f.a.d.m;

import java.util.List;

/**
 * Cloud API endpoints interface
 */
public interface CloudApi {
    /**
     * Telemetry is sent as a pre-built JSON tree, so the body is serialized by the caller rather
     * than from a typed list.
     */
    @i(a = "Content-type: application/json; charset=utf-8")
    void sendTelemetry(@com.estimote.coresdk.e.f.a.d.a_2 l telemetryDataList,
                       com.estimote.coresdk.e.f.a.a_2<Void> callback);

    void getBeacons(com.estimote.coresdk.e.f.a.a_2<List<BeaconInfo>> callback);

    /**
     * The identifier goes into the request path; the body carries only the settings to change.
     */
    @i(a = "Content-type: application/json; charset=utf-8")
    void updateBeacon(@m(a="identifier") String identifier,
                      @com.estimote.coresdk.e.f.a.d.a_2 BeaconDetails beaconSettings,
                      com.estimote.coresdk.e.f.a.a_2<BeaconDetails> callback);

    void getBeacon(@com.estimote.coresdk.e.f.a.d.m(a="identifier") String identifier,
                   com.estimote.coresdk.e.f.a.a_2<BeaconDetails> callback);

    @com.estimote.coresdk.e.f.a.d.i(a = "Content-type: application/json; charset=utf-8")
    void sendEvents(@com.estimote.coresdk.e.f.a.d.a_2 l events,
                    com.estimote.coresdk.e.f.a.a_2<Void> callback);

    /**
     * Key has the form "UUID:major:minor" and is built by CloudClient.getBeaconByKey; the second
     * argument of the path annotation is false here, unlike the other identifier parameters.
     */
    void getBeaconByKey(@m(a="id", b=false) String id,
                        com.estimote.coresdk.e.f.a.a_2<BeaconInfo> callback);
}
