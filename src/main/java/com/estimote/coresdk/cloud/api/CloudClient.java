/*
 * Wraps the CloudApi endpoints behind a lazily built singleton and turns Retrofit callbacks and
 * errors into CloudCallback and RequestException. The constructor builds one Gson with the SDK's
 * type adapters and two Retrofit proxies. Both proxies share that Gson, the user agent, the stored
 * preferences, an auth interceptor and an error handler; the second one runs HTTP calls on its own
 * five-thread pool. Each public request method forwards to the api proxy through wrapCallback, so
 * a failure reaches the caller as a RequestException. Before that, the error handler has tried to
 * turn the server's JSON message into one. getInstance needs SdkConfig to hold a context first.
 */
package com.estimote.coresdk.cloud.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.estimote.coresdk.cloud.callback.CloudCallback;
import com.estimote.coresdk.cloud.model.BeaconColor;
import com.estimote.coresdk.cloud.model.BeaconDetails;
import com.estimote.coresdk.cloud.model.BeaconInfo;
import com.estimote.coresdk.cloud.model.BroadcastingScheme;
import com.estimote.coresdk.cloud.model.CloudEvent;
import com.estimote.coresdk.cloud.model.CloudKind;
import com.estimote.coresdk.cloud.model.CloudLevel;
import com.estimote.coresdk.cloud.model.CloudMode;
import com.estimote.coresdk.cloud.model.CloudState;
import com.estimote.coresdk.cloud.model.ConditionalBroadcasting;
import com.estimote.coresdk.cloud.model.EventType;
import com.estimote.coresdk.cloud.model.RangeLevel;
import com.estimote.coresdk.cloud.model.CloudTelemetry;
import com.estimote.coresdk.common.config.SdkConfig;
import com.estimote.coresdk.common.exception.RequestException;
import com.estimote.coresdk.common.util.Preconditions;
import com.estimote.coresdk.common.util.SdkLogger;
import com.estimote.coresdk.scanning.identity.BeaconUuid;
import com.estimote.coresdk.scanning.identity.MacAddress;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import okio.ByteString;
import okio.Okio;
import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

import java.lang.reflect.Type;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * A client for communication with the cloud.
 */
public class CloudClient {
  private final CloudApi api;
  private final CloudApi asyncApi;
  private final Context context;
  /**
   * Volatile, so a thread that sees a non-null value outside the lock also sees a fully
   * constructed client.
   */
  private static volatile CloudClient instance;

  protected CloudClient(Context context, String baseUrl) {
    this.context = context;

    Gson gson = createGson();
    String userAgent = CloudSettings.getUserAgent(context);
    SharedPreferences preferences = CloudSettings.getPreferences(context);
    this.api = createRestAdapter(baseUrl, gson, userAgent, preferences).create(CloudApi.class);
    this.asyncApi = createAsyncRestAdapter(baseUrl, gson, userAgent, preferences).create(
        CloudApi.class);
  }

  public static CloudClient getInstance() {
    // The message asks the caller to initialize the SDK first; no client is built until SdkConfig
    // has a context.
    Preconditions.requireNonNull(SdkConfig.getContext(),
        "You need to initialize SDK first. EstimoteSDK.initialize(applicationContext, appId, " +
            "appToken)");

    // The null check is repeated inside the lock, so two threads arriving together build one
    // client.
    if (instance == null) {
      synchronized (CloudClient.class) {
        // Built once with the context held at that moment and a fixed base URL. Later calls return
        // this same client even if SdkConfig's context changes.
        if (instance == null) instance = new CloudClient(SdkConfig.getContext(), "https://api.vendor.example");
      }
    }

    return instance;
  }

  /**
   * Runs on every request of both proxies and reads credentials at request time rather than when
   * the client is built, so a cookie or app id set later still applies. A stored auth_cookie wins;
   * otherwise Basic auth is sent if an app id is set; with neither, no auth header is added.
   */
  public static RequestInterceptor createAuthInterceptor(final String userAgent,
                                                     final SharedPreferences preferences) {

    return new RequestInterceptor() {
      @Override
      public void intercept(RequestFacade requestFacade) {
        requestFacade.addHeader("Accept", "application/json");
        requestFacade.addHeader("User-Agent", userAgent);

        if (preferences.contains("auth_cookie")) {
          // The stored cookie text is sent as-is in the Cookie header.
          requestFacade.addHeader("Cookie", preferences.getString("auth_cookie", "-"));
        } else if (!TextUtils.isEmpty(SdkConfig.getAppId())) {
          String appId = SdkConfig.getAppId();
          String appToken = SdkConfig.getAppToken();
          // For example, app id app and token tok give app:tok, sent as Basic YXBwOnRvaw==.
          String userCredentials = appId + ":" + appToken;
          requestFacade.addHeader("Authorization",
              "Basic " + ByteString.encodeUtf8(userCredentials).base64());
        }
      }
    };
  }

  /**
   * Uses Retrofit's default executors; every public request method below goes through the proxy
   * built here.
   */
  private RestAdapter createRestAdapter(String baseUrl, Gson gson, String userAgent,
                                              SharedPreferences preferences) {

    return new RestAdapter.Builder()
        .setLogLevel(getLogLevel())
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(createAuthInterceptor(userAgent, preferences))
        .setErrorHandler(createErrorHandler())
        .setEndpoint(baseUrl)
        .build();
  }

  /**
   * Checks only that the key is present, not what it holds.
   */
  public static boolean hasAuthCookie(Context context) {
    SharedPreferences preferences = CloudSettings.getPreferences(context);
    return preferences.contains("auth_cookie");
  }

  /**
   * Adapts a CloudCallback to Retrofit. Success passes on the parsed body and drops the raw
   * Response; failure logs the message and always hands over a RequestException.
   */
  public static <T> retrofit.Callback<T> wrapCallback(final CloudCallback<T> callback) {
    return new retrofit.Callback<T>() {
      @Override
      public void success(T result, Response response) {
        callback.success(result);
      }

      @Override
      public void failure(RetrofitError error) {
        SdkLogger.logErrorMessage(error.getMessage());
        // A RequestException returned by the error handler arrives as the cause of the
        // RetrofitError, so it is passed on unwrapped with its status and message. Any other
        // failure is wrapped.
        if (error.getCause() instanceof RequestException) {
          callback.failure((RequestException) error.getCause());
        } else {
          callback.failure(new RequestException(error));
        }
      }
    };
  }

  private RestAdapter createAsyncRestAdapter(String baseUrl, Gson gson,
                                                   String userAgent,
                                                   SharedPreferences preferences) {

    // Same setup as createRestAdapter, except that HTTP calls run on a fixed pool of five threads.
    return new RestAdapter.Builder()
        .setLogLevel(getLogLevel())
        .setExecutors(Executors.newFixedThreadPool(5), null)
        .setConverter(new GsonConverter(gson))
        .setRequestInterceptor(createAuthInterceptor(userAgent, preferences))
        .setErrorHandler(createErrorHandler())
        .setEndpoint(baseUrl)
        .build();
  }

  /**
   * Mirrors the interceptor's two branches: true when an auth cookie is stored (which needs a
   * context) or when an app id is set.
   */
  public static boolean hasCredentials() {
    return (SdkConfig.getContext() != null && hasAuthCookie(SdkConfig.getContext())) ||
        !TextUtils.isEmpty(SdkConfig.getAppId());
  }

  /**
   * Builds a new Gson on each call. The constructor, sendTelemetry and sendEvents all use this
   * setup, so request bodies and parsed responses share the same adapters.
   */
  public static Gson createGson() {
    return new GsonBuilder()
        .registerTypeAdapter(MacAddress.class,
            new CloudTypeAdapters.MacAddressAdapter())
        .registerTypeAdapter(BeaconUuid.class,
            new CloudTypeAdapters.BeaconUuidAdapter())
        .registerTypeAdapter(BroadcastingScheme.class,
            new CloudTypeAdapters.BroadcastingSchemeAdapter())
        .registerTypeAdapter(BeaconColor.class,
            new CloudTypeAdapters.BeaconColorAdapter())
        .registerTypeAdapter(RangeLevel.class,
            new CloudTypeAdapters.RangeLevelAdapter())
        .registerTypeAdapter(ConditionalBroadcasting.class,
            new CloudTypeAdapters.ConditionalBroadcastingAdapter())
        .registerTypeAdapter(CloudLevel.class,
            new CloudTypeAdapters.CloudLevelAdapter())
        .registerTypeAdapter(Date.class,
            new CloudTypeAdapters.DateAdapter())
        .registerTypeAdapter(EventType.class,
            new CloudTypeAdapters.EventTypeAdapter())
        .registerTypeAdapter(UUID.class,
            new CloudTypeAdapters.UuidAdapter())
            .registerTypeAdapter(CloudMode.class, new CloudTypeAdapters.CloudModeAdapter())
            .registerTypeAdapter(CloudState.class, new CloudTypeAdapters.CloudStateAdapter())
            .registerTypeAdapter(CloudKind.class, new CloudTypeAdapters.CloudKindAdapter())
            .create();
  }

  private ErrorHandler createErrorHandler() {
    // Tries to read the error body as a flat JSON object of strings; if it holds a message key,
    // returns a RequestException carrying the HTTP status. For example, status 404 with body
    // {"message":"Not found"} gives RequestException(404, "Not found"). The original RetrofitError
    // is returned instead when any step throws (no response, an empty, non-JSON or nested body) or
    // when there is no message key.
    return new ErrorHandler() {
      @Override
      public Throwable handleError(RetrofitError cause) {
        try {
          String json = Okio.buffer(
              Okio.source(cause.getResponse().getBody().in())
          ).readUtf8();
          Type type = new TypeToken<Map<String, String>>(){}.getType();
          Map<String,String> response = new Gson().fromJson(json, type);

          int statusCode = 0;
          if (cause.getResponse() != null) {
            statusCode = cause.getResponse().getStatus();
          }
          if (response.containsKey("message")) {
            RequestException requestException = new RequestException(statusCode,
                response.get("message"));
            return requestException;
          }
        } catch (Exception ignored) {
        }
        return cause;
      }
    };
  }

  /**
   * Fixed at NONE, so neither adapter logs requests or responses.
   */
  private static RestAdapter.LogLevel getLogLevel() {
    return RestAdapter.LogLevel.NONE;
  }

  public void getBeacons(CloudCallback<List<BeaconInfo>> callback) {
    api.getBeacons(wrapCallback(callback));
  }

  public void updateBeacon(BeaconUuid beaconUuid, BeaconDetails beaconUpdate,
                           CloudCallback<BeaconDetails> callback) {
    // The UUID's string form becomes the path identifier.
    api.updateBeacon(beaconUuid.asString(), beaconUpdate, wrapCallback(callback));
  }

  public void getBeacon(String identifier, CloudCallback<BeaconDetails> callback) {
    api.getBeacon(identifier, wrapCallback(callback));
  }

  /**
   * The caller gets no callback: a failure is only logged as a warning and success is ignored.
   */
  public void sendTelemetry(List<CloudTelemetry> telemetryList) {
    Gson gson = createGson();
    // The list is turned into a JSON tree with the SDK adapters before it becomes the body.
    api.sendTelemetry(gson.toJsonTree(telemetryList),
        wrapCallback(new CloudCallback<Void>() {

          @Override
          public void failure(RequestException error) {
            SdkLogger.logWarning("Unable to send telemetry data " + error.getMessage());
          }

          @Override
          public void success(Void result) {
            // do nothing
          }
        }));
  }

  public void sendEvents(List<CloudEvent> eventList, CloudCallback<Void> callback) {
    Gson gson = createGson();
    api.sendEvents(gson.toJsonTree(eventList), wrapCallback(callback));
  }

  /**
   * Joins the upper-case UUID, major and minor with colons. For example,
   * 123e4567-e89b-12d3-a456-426614174000 with major 1 and minor 2 gives
   * 123E4567-E89B-12D3-A456-426614174000:1:2.
   */
  public void getBeaconByKey(UUID proximity, int major, int minor, CloudCallback<BeaconInfo> callback) {
    // 30 is only an initial capacity; the builder grows past it, since the UUID text alone is 36
    // characters.
    StringBuilder key = new StringBuilder(30);
    key.append(proximity.toString().toUpperCase());
    key.append(":");
    key.append(major);
    key.append(":");
    key.append(minor);

    api.getBeaconByKey(key.toString(), wrapCallback(callback));
  }
}
