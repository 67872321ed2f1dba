/*
 * Declares the cloud endpoints as a Retrofit interface that CloudClient turns into proxies. Every
 * method returns void and takes a Retrofit Callback as its last parameter, so each call runs
 * asynchronously and reports through that callback.
 */
package com.estimote.coresdk.cloud.api;

import com.estimote.coresdk.cloud.model.BeaconDetails;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.Headers;
import retrofit.http.Path;

import java.util.List;

/**
 * Cloud API endpoints interface
 */
public interface CloudApi {
    /**
     * Calls that carry a body declare a JSON content type. The body is a tree or object that
     * CloudClient serializes with its own Gson.
     */
    @Headers("Content-type: application/json; charset=utf-8")
    void sendTelemetry(@Body JsonElement telemetryDataList,
                       Callback<Void> callback);

    void getBeacons(Callback<List<BeaconInfo>> callback);

    @Headers("Content-type: application/json; charset=utf-8")
    void updateBeacon(@Path("identifier") String identifier,
                      @Body BeaconDetails beaconSettings,
                      Callback<BeaconDetails> callback);

    void getBeacon(@Path("identifier") String identifier,
                   Callback<BeaconDetails> callback);

    @Headers("Content-type: application/json; charset=utf-8")
    void sendEvents(@Body JsonElement events,
                    Callback<Void> callback);

    /**
     * With encode false, the id goes into the path without URL encoding, so the colons in keys
     * built by CloudClient.getBeaconByKey stay literal.
     */
    void getBeaconByKey(@Path(value = "id", encode = false) String id,
                        Callback<BeaconInfo> callback);
}
