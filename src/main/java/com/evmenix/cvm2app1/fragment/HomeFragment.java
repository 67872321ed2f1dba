/*
 * Shows branches fetched from a remote service around the device's location, as a list or as map
 * markers, filtered to the nearest five, those within ten km, or all. onCreateView wires the
 * views, then initLocation seeds currentLocation from preferences and connects a location client.
 * onConnected and each new location fix run updateState. updateState steps through network and GPS
 * checks and then calls enableBranchList or disableBranchList, which drive radiusChangeListener, a
 * select method, and finally loadBranches. A successful response fills the list and map and is
 * stored in branchModel, which list-row and map-pin clicks read to open a detail fragment.
 */
package com.evmenix.cvm2app1.fragment;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.adapter.BranchListAdapter;
import com.evmenix.cvm2app1.model.Branch;
import com.evmenix.cvm2app1.model.BranchModel;
import com.evmenix.cvm2app1.model.ResponseModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.util.ConfigCallback;
import com.evmenix.cvm2app1.util.LocationProviderMonitor;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * This one object is registered as the listener for the list/map toggle, the Google API client
 * connection, fused location updates, map info-window clicks, map readiness and configuration
 * readiness, so all of these callbacks share the fields below.
 */
public class HomeFragment extends Fragment implements
        CompoundButton.OnCheckedChangeListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener, GoogleMap.OnInfoWindowClickListener,
        OnMapReadyCallback, ConfigCallback {

    /**
     * Kept so updateState can dismiss a GPS dialog that is still showing before it opens another
     * one, and so onPause can dismiss it.
     */
    private Dialog gpsDialog;
    /**
     * Kept so a request failure replaces any timeout alert that is still showing instead of
     * stacking a second alert on top of it.
     */
    private Dialog timeoutDialog;

    private final String logTag = HomeFragment.class.getSimpleName();

    private MapFragment mapFragment;
    private GoogleMap googleMap;

    /**
     * Remembered so onHiddenChanged can put the filter's title back after a detail screen has
     * replaced it.
     */
    private String screenTitle = "";
    private ToggleButton listMapToggle;
    private TextView titleView;
    private TextView emptyView;
    private ListView branchList;
    private RadioGroup radiusGroup;
    private RadioGroup mapTypeGroup;

    private RadioButton nearestFiveButton;
    private RadioButton withinTenKmButton;
    private RadioButton allBranchesButton;

    /**
     * Holds one of three string resources, nearest_five, within_ten_km or all; loadBranches
     * compares against these strings, and onConfigReady reuses the value when it retries.
     */
    private String currentFilter = null;
    /**
     * Replaced only by a response whose result code is 0; list-row clicks index its branch list by
     * position, and pin clicks search it by coordinates.
     */
    private BranchModel branchModel;

    private RelativeLayout kmBottomBar;
    private RelativeLayout mapBottomBar;
    private RelativeLayout mapContainer;

    /**
     * Seeded in initLocation from the saved coordinates, so requests can be sent before any fix
     * arrives; onLocationChanged replaces it with the live location.
     */
    private Location currentLocation;
    /**
     * Shown by updateState when the GPS check passes; loadBranches dismisses it before it shows
     * its own request dialog.
     */
    private ProgressDialog progressDialog = null;

    private LocationRequest locationRequest;
    private GoogleApiClient googleApiClient;

    private LocationProviderMonitor locationProviderMonitor;
    private ProvidersChangedReceiver providerReceiver;

    /**
     * updateState moves through these stages in the order Init, CheckNetwork, CheckGps,
     * CheckBluetooth, Done, and advances past a stage only when that stage's check passes. At
     * Done, later calls skip every check and go straight to the final enable-or-disable decision.
     */
    private enum HomeState {
        Init,
        CheckNetwork,
        CheckDeviceValid,
        CheckGps,
        CheckBluetooth,
        Done
    }

    /**
     * Reset to Init each time a view is created, so a new view runs the checks again from the
     * start.
     */
    private HomeState state;

    /**
     * Creating all the views here
     */
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Applies the saved language code, or "en" when none is stored, before inflating, so the
        // strings loaded below use that locale.
        AppUtils.setLocale(getActivity(), CVMMobilityApplication.getInstance().getPreferences().getString(getActivity().getString(R.string.languageCode), "en"));

        // inflating layout
        View view = inflater.inflate(R.layout.fragment_home, null);

        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(false);
        // initializing the views of this fragment
        initViews(view);
        // Connecting the client here means onConnected, and the updateState it runs, can arrive
        // only after this method has set state and returned the view.
        initLocation();

        // Assigned after initLocation; updateState turns Init into CheckNetwork on its first run.
        state = HomeState.Init;

        // An exception while finding the map fragment is only printed and the view is still
        // returned; googleMap then stays null, and the null checks around it skip every map step.
        try {

            // getting the map fragment and requesting the GoogleMap instance
            mapFragment = (MapFragment) getChildFragmentManager()
                    .findFragmentById(R.id.home_mapfragment);
            // The saved state is passed on to the child map fragment; onPause, refreshView and
            // onLowMemory pass on the matching lifecycle calls as well.
            mapFragment.onCreate(savedInstanceState);
            requestMap();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /*
     * Method to initialize different views
     */
    private void initViews(View view) {
        // unlocking drawer
        DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
        // The drawer is unlocked here and again in onHiddenChanged, because a detail screen opened
        // on top of this fragment may change its lock mode.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        // The title, the toggle and this direction button belong to the activity's layout, not to
        // this fragment's view, so they are found through getActivity().
        getActivity().findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);

        titleView = (TextView) getActivity().findViewById(R.id.activity_base_txt_title);
        listMapToggle = (ToggleButton) getActivity().findViewById(R.id.activity_base_toggle_listmap);
        radiusGroup = (RadioGroup) view.findViewById(R.id.fragment_home_rg_radius);
        mapTypeGroup = (RadioGroup) view.findViewById(R.id.fragment_home_rg_map_view_type);
        kmBottomBar = (RelativeLayout) view.findViewById(R.id.fragment_home_rel_kmbottombar);
        mapBottomBar = (RelativeLayout) view.findViewById(R.id.fragment_home_rel_mapbottombar);
        mapContainer = (RelativeLayout) view.findViewById(R.id.fragment_home_rel_map);
        branchList = (ListView) view.findViewById(R.id.fragment_home_list);
        emptyView = (TextView) view.findViewById(R.id.fragment_home_tv_emptyView);

        nearestFiveButton = (RadioButton) view.findViewById(R.id.fragment_home_rb_nearestfive);
        withinTenKmButton = (RadioButton) view.findViewById(R.id.fragment_home_rb_withintenkm);
        allBranchesButton = (RadioButton) view.findViewById(R.id.fragment_home_rb_all);

        // Changing font face
        AppUtils.applyFontFace(getActivity());

        // setting empty view for the branch list
        branchList.setEmptyView(emptyView);

        // setting visibility of list/map toggle
        listMapToggle.setVisibility(View.VISIBLE);

        // setting title
        screenTitle = getString(R.string.nearest_five_branches);
        // The default title matches the default filter set just below, so the screen opens in
        // nearest-five mode.
        titleView.setText(screenTitle);

        // currentFilter starts as nearest_five; onConfigReady falls back on it if branches are
        // loaded before any button is pressed.
        currentFilter = getString(R.string.nearest_five);

        // setting toggle list listener
        listMapToggle.setOnCheckedChangeListener(this);

        // setting listener for radio button
        radiusGroup.setOnCheckedChangeListener(radiusChangeListener);

        // setting listener for normal, satellite and hybrid button
        mapTypeGroup.setOnCheckedChangeListener(mapTypeChangeListener);

        // setting listener for branch list items
        branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The row position indexes branchModel's branch list directly; this holds because the
            // adapter is built from a copy of that same list in the same order. The distance is
            // divided by 1000.0 before it is passed on, so 2500 becomes 2.5.
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String branchName = AppUtils.localizedBranchName(getActivity(), branchModel.getBranchesOut().get(position));

                // On selecting a branch it will open the branch details screen.

                if (CVMMobilityApplication.getInstance().getGroupServices() == 0) {

                    // A group-services value of 0 opens SelectBranchFragment, and any other value
                    // opens GroupServicesFragment; both get the same arguments, with the
                    // fragment's class name as the transaction tag.
                    showBranchDetail(new SelectBranchFragment(),
                            branchModel.getBranchesOut().get(position).getID(),
                            branchName,
                            branchModel.getBranchesOut().get(position)
                                    .getLatitude(),
                            branchModel.getBranchesOut().get(position)
                                    .getLongitude(),
                            (branchModel.getBranchesOut().get(position)
                                    .getDistance() / 1000.0),
                            SelectBranchFragment.class.getSimpleName());
                } else {
                    showBranchDetail(new GroupServicesFragment(),
                            branchModel.getBranchesOut().get(position).getID(),
                            branchName,
                            branchModel.getBranchesOut().get(position)
                                    .getLatitude(),
                            branchModel.getBranchesOut().get(position)
                                    .getLongitude(),
                            (branchModel.getBranchesOut().get(position)
                                    .getDistance() / 1000.0),
                            GroupServicesFragment.class.getSimpleName());
                }
            }
        });
    }

    /**
     * Validates device and check status
     */
    private void validateDevice() {
        // getString needs the fragment to be attached, so nothing is sent while it is detached.
        if (isAdded()) {
            String jsonRequest = buildDeviceInfoJson();

            try {
                // The body's content type comes from the wsHeader string resource, and the JSON is
                // sent as UTF-8 bytes.
                TypedByteArray body = new TypedByteArray(
                        getString(R.string.wsHeader),
                        jsonRequest.getBytes("utf-8"));
                CVMMobilityApplication
                        .getInstance()
                        .getNavigationService()
                        .isValidDevice(body,
                                new Callback<ResponseModel>() {

                                    // A failed check is ignored: no dialog appears, and the screen
                                    // stays as it is.
                                    @Override
                                    public void failure(RetrofitError error) {

                                    }

                                    // A status equal to "valid", compared without regard to case,
                                    // re-opens home only if this fragment is still on top; any
                                    // other status asks the activity for the re-register dialog.
                                    // Both branches first check that the activity is still alive.
                                    public void handleDeviceStatus(
                                            ResponseModel status, Response response) {

                                        if (status.getStatus().equalsIgnoreCase("valid")) {
                                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                openHomeIfVisible();
                                            }


                                        } else {
                                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                ((NavigationDrawerActivity) getActivity()).showReRegisterDialog();
                                            }
                                        }
                                    }

                                    @Override
                                    public void success(
                                            ResponseModel responseModel,
                                            Response response) {
                                        handleDeviceStatus(responseModel, response);

                                    }
                                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * This method is to build json value for valid device
     */
    private String buildDeviceInfoJson() {
        // The user id comes from preferences, with -1 when none is stored, and the database uses
        // it to look up the phone number and country code. The device id defaults to an empty
        // string.
        JSONObject jsonObj = new JSONObject();
        try {
            long userId = CVMMobilityApplication.getInstance().getPreferences()
                    .getLong(getString(R.string.USER_ID), -1);
            String userPhone = CVMMobilityApplication.getInstance().getDatabase()
                    .getUserMobileNo(userId);
            String countryCode = CVMMobilityApplication.getInstance().getDatabase()
                    .getUserCountryCode(userId);
            jsonObj.put("Mobilenumber", userPhone);
            jsonObj.put("DeviceId", CVMMobilityApplication.getInstance().getPreferences()
                    .getString(getString(R.string.device_id), ""));
            jsonObj.put("DeviceType", "android");
            jsonObj.put("CountryCode", countryCode);
        } catch (JSONException e) {
            // A JSONException is only printed, and whatever keys were added before it are still
            // returned.
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /*
     * This method is to open home screen if not already
     */
    private void openHomeIfVisible() {
        // This compares the fragment currently in the activity's container with this class, so
        // openHome is not triggered while a detail screen is on top.
        Fragment currentFragment = getFragmentManager().findFragmentById(R.id.activity_base_frame_container);
        if (getActivity() != null && !getActivity().isFinishing() && isAdded() && currentFragment instanceof HomeFragment) {
            ((NavigationDrawerActivity) getActivity()).openHome();
        }
    }

    /*
     * Runs the network, GPS and bluetooth checks and enables or disables the branch list
     */
    private void updateState() {
        // Every step touches views or resources, so the whole method is skipped while the fragment
        // is detached or the activity is finishing.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

            // The first call after onCreateView promotes Init so that the network check runs.
            if (state == HomeState.Init) {
                state = HomeState.CheckNetwork;
            }

            // These flags describe only the current call and feed the final decision at the end of
            // the method.
            boolean gpsError = false;
            boolean networkError = false;
            boolean gpsPassed = false;

            if (state == HomeState.CheckNetwork) {
                // If the network check fails, state stays at CheckNetwork, so the next call checks
                // the network again; the toggle stays disabled until a check passes.
                if (!AppUtils.checkNetworkWithSettings(getActivity(), true, false)) // check network
                {
                    networkError = true;
                    emptyView.setText(getString(R.string.no_connection));
                    listMapToggle.setEnabled(false);
                } else {
                    emptyView.setText(getString(R.string.noBranch));
                    listMapToggle.setEnabled(true);
                    state = HomeState.CheckGps;
                }
                // Runs on every network check, pass or fail, so a map that could not be fetched
                // earlier is requested again; once googleMap is set it does nothing.
                requestMap();
            }

            if (state == HomeState.CheckGps) {
                // If the check fails, state stays at CheckGps so the next call retries. The dialog
                // appears only after the service-enabled flag is set, which
                // ProvidersChangedReceiver does, and any dialog already showing is dismissed first
                // so they do not pile up.
                if (!AppUtils.isLocationReady(getActivity(), true)) // check settings
                // and alert user
                {
                    gpsError = true;
                    if (CVMMobilityApplication.getInstance().isServiceEnabled()) {
                        if (gpsDialog != null && gpsDialog.isShowing()) {
                            gpsDialog.dismiss();
                        }
                        gpsDialog = AppUtils.showGpsDialog(getActivity());
                    }
                } else {
                    // This progress dialog is left open here; loadBranches dismisses it when the
                    // following enableBranchList starts a request.
                    progressDialog = AppUtils.showProgressDialog(getActivity(),
                            getActivity().getString(R.string.please_wait), true);
                    state = HomeState.CheckBluetooth;
                    gpsPassed = true;
                }

            }

            if (state == HomeState.CheckBluetooth) {
                // The return value is not used, so this stage never blocks and always moves state
                // to Done.
                AppUtils.isBluetoothEnabled();
                state = HomeState.Done;
            }

            // If GPS passed on this call, the list is always enabled. Otherwise it is disabled if
            // either check failed now or if network or location is not ready at this moment.
            // Example: the first call with no network sets networkError and disables it. A later
            // call at Done, with both network and location ready, enables it.
            if (!gpsPassed
                    && (gpsError
                    || networkError
                    || !AppUtils.isNetworkConnected(getActivity())
                    || !AppUtils.isLocationReady(getActivity(), false))) {
                disableBranchList();
            } else {
                enableBranchList();
            }
        }
    }

    // listener for view all button click
    private void selectAllBranches() {
        // Called by radiusChangeListener, which disableBranchList also drives directly, so the
        // title, button and filter are set here whether or not the user made the choice.
        screenTitle = getString(R.string.within_all_branches);
        titleView.setText(screenTitle);
        allBranchesButton.setChecked(true);
        currentFilter = getString(R.string.all);

        if (isAdded() && getActivity() != null) {
            // The tab colours change only when location is ready; otherwise the disabled colours
            // set by disableBranchList stay in place.
            if (AppUtils.isLocationReady(getActivity(), false)) {
                allBranchesButton.setTextColor(Color.WHITE);
                nearestFiveButton.setTextColor(getResources().getColor(
                        R.color.TabSelectedForeLabelColor));
                withinTenKmButton.setTextColor(getResources().getColor(
                        R.color.TabSelectedForeLabelColor));
            }
        }

        // When offline, this only clears the list. Calling disableBranchList here would loop,
        // because disableBranchList reaches this method through radiusChangeListener.
        if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {
            Log.e("fragment_home_rb_all", "isOnline");
            loadBranches(currentFilter);


        } else {

            branchList.setAdapter(null);
            emptyView.setText(getString(R.string.no_connection));

        }
    }

    // listener for view 5 button click
    private void selectNearestFive() {
        // Sets the title and filter first; when offline, the disableBranchList call below then
        // changes them to the all-branches values.
        screenTitle = getString(R.string.nearest_five_branches);
        titleView.setText(screenTitle);
        nearestFiveButton.setChecked(true);
        currentFilter = getString(R.string.nearest_five);

        if (isAdded() && getActivity() != null) {
            // Only with location ready does the selected tab get white text and the other two the
            // selected-tab colour.
            if (AppUtils.isLocationReady(getActivity(), false)) {
                nearestFiveButton.setTextColor(Color.WHITE);
                withinTenKmButton.setTextColor(getResources().getColor(
                        R.color.TabSelectedForeLabelColor));
                allBranchesButton.setTextColor(getResources().getColor(
                        R.color.TabSelectedForeLabelColor));
            }
        }

        // Online, the branches for the new filter are requested right away.
        if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {
            Log.e("fragment_home_rb_five", "isOnline");
            loadBranches(currentFilter);

        } else {
            // Offline, disableBranchList selects all through the listener, so both the title and
            // currentFilter end as the all-branches values. Example: pressing nearest five with no
            // network leaves currentFilter equal to all and greys out the other two tabs.
            disableBranchList();
            branchList.setAdapter(null);
            emptyView.setText(getString(R.string.no_connection));

        }
    }

    // listener for view 10 km button click
    private void selectWithinTenKm() {
        // Same sequence as selectNearestFive, but with the ten-km title and filter.
        screenTitle = getString(R.string.within_ten_km_branches);
        titleView.setText(screenTitle);
        withinTenKmButton.setChecked(true);
        currentFilter = getString(R.string.within_ten_km);

        if (isAdded() && getActivity() != null) {
            if (AppUtils.isLocationReady(getActivity(), false)) {
                withinTenKmButton.setTextColor(Color.WHITE);
                nearestFiveButton.setTextColor(getResources().getColor(
                        R.color.TabSelectedForeLabelColor));
                allBranchesButton.setTextColor(getResources().getColor(
                        R.color.TabSelectedForeLabelColor));
            }
        }

        // Online, the request goes out with the 10000 distance value that loadBranches maps from
        // this filter.
        if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {
            Log.e("fragment_home_rb_ten", "isOnline");
            loadBranches(currentFilter);

        } else {
            // Offline, this falls back to the all-branches selection with the other tabs disabled,
            // and clears the list.
            disableBranchList();
            branchList.setAdapter(null);
            emptyView.setText(getString(R.string.no_connection));

        }
    }

    /**
     * Change state of branch list according to selected radio button
     */
    RadioGroup.OnCheckedChangeListener radiusChangeListener = new RadioGroup.OnCheckedChangeListener() {

        // Also called directly by enableBranchList and disableBranchList, not only by the group.
        // When online, the empty text is reset from no-connection to no-branch before the filter
        // is applied.
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {
                emptyView.setText(getString(R.string.noBranch));
            }
            switch (checkedId) {
                case R.id.fragment_home_rb_all:
                    // fetching all branches
                    selectAllBranches();
                    break;

                case R.id.fragment_home_rb_nearestfive:
                    // fetching nearest five branches
                    selectNearestFive();
                    break;

                case R.id.fragment_home_rb_withintenkm:
                    // fetching branches within ten km
                    selectWithinTenKm();
                    break;

                // Any other id, such as the -1 a group reports when it has no checked button, is
                // ignored.
                default:
                    break;
            }
        }
    };

    /**
     * Change state of map view according to user selection
     */
    RadioGroup.OnCheckedChangeListener mapTypeChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each of the three buttons maps to one map type. setMapType ignores the choice while
            // googleMap is null, and a choice made then is not applied when the map arrives later.
            switch (checkedId) {
                case R.id.fragment_home_rb_hybrid:
                    mapTypeGroup.check(checkedId);
                    setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    break;
                case R.id.fragment_home_rb_map:
                    mapTypeGroup.check(checkedId);
                    setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case R.id.fragment_home_rb_satellite:
                    mapTypeGroup.check(checkedId);
                    setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;

                default:
                    break;
            }
        }
    };

    /*
     * Setting type of map while changing the view from list to map
     */
    private void setMapType(int mapType) {
        // googleMap is null until onMapReady runs, so a map-type change before then has no effect.
        if (googleMap != null) {
            googleMap.setMapType(mapType);
        }
    }

    /*
     * Initializing location objects
     */
    private void initLocation() {
        // initializing location object
        currentLocation = new Location(LocationManager.GPS_PROVIDER);
        // Coordinates are stored as strings; when none are saved, both default to "0.0", so until
        // a fix arrives, requests use latitude 0 and longitude 0.
        double latitude = Double.parseDouble(CVMMobilityApplication
                .getInstance().getPreferences()
                .getString(getString(R.string.pref_latitude), "0.0"));
        double longitude = Double.parseDouble(CVMMobilityApplication
                .getInstance().getPreferences()
                .getString(getString(R.string.pref_longitude), "0.0"));

        // assigning it to location variable
        currentLocation.setLatitude(latitude);
        currentLocation.setLongitude(longitude);

        // Builds a request with balanced-power priority, a 10 s interval and a 1 s fastest
        // interval.
        createLocationRequest();

        // The client must exist before connect is called below and before any location update is
        // requested.
        buildGoogleApiClient();

        // This replaces the request built by createLocationRequest, keeping its intervals. setupMap
        // replaces it again once the map is ready, and requestLocationUpdates uses whichever
        // assignment ran last.
        locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10 * 1000L);
        locationRequest.setFastestInterval(1 * 1000L);

        googleApiClient.connect(); // connect, onConnected() follows

        // The provider receiver is registered here and again in onResume; in both places the
        // isRegistered check prevents a second registration.
        locationProviderMonitor = new LocationProviderMonitor(getActivity());
        providerReceiver = new ProvidersChangedReceiver();
        if (!locationProviderMonitor.isRegistered(this.providerReceiver)) {
            locationProviderMonitor
                    .register(this.providerReceiver, new IntentFilter(
                            LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    /**
     * Class to handle change in provider status
     */
    public class ProvidersChangedReceiver extends BroadcastReceiver {
        /**
         * Reacts when location providers are switched on or off. It sets the service-enabled flag,
         * which lets updateState show its GPS dialog later. While this fragment is visible, it
         * also disables the list if location is not ready, or else requests fresh updates and
         * enables the list.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().matches(
                    LocationManager.PROVIDERS_CHANGED_ACTION)) {
                CVMMobilityApplication.getInstance().setServiceEnabled(true);
                if (!isHidden()) {
                    if (!AppUtils.isLocationReady(getActivity(), false)) {
                        disableBranchList();

                    } else {
                        requestLocationUpdates();
                        enableBranchList();
                    }
                }
            }
        }
    }

    /*
     * enable the branch listing anchors
     */
    public void enableBranchList() {
        // Every radio child becomes clickable again. Only when online is nearest five forced
        // through the listener, which loads it; offline, the buttons are enabled but nothing is
        // fetched.
        for (int i = 0; i < radiusGroup.getChildCount(); i++) {
            radiusGroup.getChildAt(i).setEnabled(true);
            radiusGroup.getChildAt(i).setClickable(true);
        }
        if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {
            radiusChangeListener.onCheckedChanged(radiusGroup, R.id.fragment_home_rb_nearestfive);
        }
    }

    /*
     * disable the branch listing anchors
     */
    public void disableBranchList() {
        // Selecting all first runs selectAllBranches, which may paint the tabs with the selected
        // colours. The disabled colours set afterwards override those, and the buttons are then
        // locked.
        radiusChangeListener.onCheckedChanged(radiusGroup, R.id.fragment_home_rb_all);

        // getResources needs the fragment to be attached, so the tab colours and lock are skipped
        // while it is detached.
        if (isAdded()) {
            nearestFiveButton.setTextColor(getResources().getColor(
                    R.color.TabDisabledForeLabelColor));
            withinTenKmButton.setTextColor(getResources().getColor(
                    R.color.TabDisabledForeLabelColor));
            allBranchesButton.setTextColor(Color.WHITE);
            // disabling clicking feature of child items
            for (int i = 0; i < radiusGroup.getChildCount(); i++) {
                radiusGroup.getChildAt(i).setEnabled(false);
                radiusGroup.getChildAt(i).setClickable(false);
            }
        }
    }

    /*
     * Fetch branches from service
     */
    private void loadBranches(final String filter) {
        // The request dialog is a local shown here, and the callbacks close over it to dismiss it.
        // When the API service is not yet available, the configuration is loaded instead.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            if (CVMMobilityApplication.getInstance().getApiService() != null) {
                // Closes updateState's progress dialog first, so only this request's dialog is on
                // screen.
                AppUtils.dismissFragmentProgress(this, progressDialog);
                final ProgressDialog dialog = AppUtils.showProgressDialog(getActivity(),
                        getActivity().getString(R.string.please_wait), true);
                String jsonRequest = null;
                // The coordinates come from currentLocation, which holds either the saved values
                // or the latest fix.
                double latitude = currentLocation.getLatitude();
                double longitude = currentLocation.getLongitude();
                int numOfnearestBranch = 0;
                int distanceOfNearestBranchesToReturn = 0;
                boolean knownFilter = true;
                Log.d("UsedLocation", "Coordinates = " + latitude + " , " + longitude);

                if (currentLocation != null) {
                    // The filter picks the two numbers sent: nearest five sends count 5 and
                    // distance 0; within ten km sends count 0 and distance 10000; all sends 0 and
                    // 0.
                    if (filter.equals(getString(R.string.nearest_five))) {
                        numOfnearestBranch = 5;
                        distanceOfNearestBranchesToReturn = 0;
                    } else if (filter.equals(getString(R.string.within_ten_km))) {
                        numOfnearestBranch = 0;
                        distanceOfNearestBranchesToReturn = 10000;
                    } else if (filter.equals(getString(R.string.all))) {
                        numOfnearestBranch = 0;
                        distanceOfNearestBranchesToReturn = 0;
                    } else {
                        // unknown filter, the request is sent without a body
                        knownFilter = false;
                    }
                }

                // The final null is the branch list argument, so the request carries no
                // BranchesOut list.
                if (knownFilter) {
                    jsonRequest = buildNearestBranchesJson(latitude, longitude, numOfnearestBranch,
                            distanceOfNearestBranchesToReturn, null);
                }

                try {
                    if (isAdded()) {
                        TypedByteArray body = null;
                        // When there is no JSON, body stays null and the service is called with no
                        // body.
                        if (jsonRequest != null) {
                            body = new TypedByteArray(
                                    getString(R.string.wsHeader),
                                    jsonRequest.getBytes("utf-8"));
                        }


                        CVMMobilityApplication.getInstance().getApiService()
                                .getNearestBranches(body, new Callback<BranchModel>() {

                                    @Override
                                    public void success(BranchModel model,
                                                        Response response) {
                                        handleBranchesResponse(model, response);
                                    }

                                    public void handleBranchesResponse(
                                            BranchModel model, Response response) {
                                        // The dialog is dismissed first on every path through the
                                        // response, including a null model.
                                        AppUtils.dismissFragmentProgress(HomeFragment.this, dialog);

                                        // For a null model, nothing else happens: the list, map
                                        // and toggle are left as they were.
                                        if (model != null) {
                                            // Code 0 means success. Any other code is turned into
                                            // a message by AppUtils.errorMessage and shown in
                                            // an alert.
                                            if (model.GetNearestBranchesResult().getCode().intValue() == 0) {
                                                // branchModel is replaced only here, and the adapter
                                                // gets a copy of the branch list in the same order,
                                                // which the row-click handler depends on.
                                                branchModel = model;
                                                ArrayList<Branch> branches = new ArrayList<Branch>();
                                                branches.addAll(model.getBranchesOut());

                                                // An empty result clears the adapter, and the list's
                                                // empty view shows the no-branch text.
                                                if (branches.size() > 0) {
                                                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                        BranchListAdapter adapter = new BranchListAdapter(getActivity(), R.layout.row_home, branches);
                                                        branchList.setAdapter(adapter);
                                                    }
                                                } else {
                                                    if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                        branchList.setAdapter(null);
                                                        emptyView.setText(getActivity().getResources().getString(R.string.noBranch));
                                                    }
                                                }

                                                // checking current location null or not
                                                if (currentLocation != null) {
                                                    // Map updates are skipped until onMapReady has set
                                                    // googleMap; clear() removes the previous response's
                                                    // markers before the new ones are added.
                                                    if (googleMap != null && getActivity() != null) {
                                                        LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                                        List<LatLng> branchLocations = new ArrayList<LatLng>();
                                                        List<Marker> markers = new ArrayList<Marker>();
                                                        googleMap.clear();

                                                        for (int i = 0; i < model.getBranchesOut().size(); i++) {
                                                            Log.e(getTag(), "Branch Lat : "
                                                                    + model.getBranchesOut().get(i).getLatitude() + ", Long : "
                                                                    + model.getBranchesOut().get(i).getLongitude());

                                                            String branchName = AppUtils.localizedBranchName(getActivity(), model.getBranchesOut().get(i));

                                                            markers.add(googleMap.addMarker(new MarkerOptions()
                                                                    .position(new LatLng(model.getBranchesOut().get(i).getLatitude(), model.getBranchesOut().get(i).getLongitude()))
                                                                    .title("\u200e" + branchName)
                                                                    .icon(BitmapDescriptorFactory
                                                                            .fromResource(R.drawable.ic_map_pin))));
                                                            branchLocations.add(new LatLng(model.getBranchesOut().get(i).getLatitude(),
                                                                    model.getBranchesOut().get(i).getLongitude()));
                                                            // Logs each branch's distance from the first branch
                                                            // in the response, not from the device.
                                                            Log.e("Distance " + i, "" + AppUtils.distanceMeters(model.getBranchesOut().get(0).getLatitude(), model.getBranchesOut().get(0).getLongitude(), model.getBranchesOut().get(i).getLatitude(), model.getBranchesOut().get(i).getLongitude()));
                                                        }

                                                        // zooming the google map according to branches

                                                        if (model.getBranchesOut() != null
                                                                && model.getBranchesOut().size() > 0) {
                                                            // Both loops add the same points. The size check
                                                            // above matters because building bounds with no
                                                            // points included throws.
                                                            for (LatLng branch : branchLocations) {
                                                                builder.include(branch);
                                                            }
                                                            for (Marker marker : markers) {
                                                                builder.include(marker.getPosition());
                                                            }

                                                            final LatLngBounds bounds = builder.build();
                                                            // The 50 is the padding, in pixels, kept between the
                                                            // branches' bounds and the edge of the map.
                                                            final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);
                                                            // A camera move built from bounds needs the map to
                                                            // have a size, so it waits for the loaded callback.
                                                            googleMap
                                                                    .setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                                                                        @Override
                                                                        public void onMapLoaded() {
                                                                            googleMap.animateCamera(cameraUpdate);
                                                                        }
                                                                    });
                                                        } else {
                                                            // With no branches to frame, the camera centres on
                                                            // the device's location at zoom 10.
                                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                                                    new LatLng(currentLocation.getLatitude(),
                                                                            currentLocation.getLongitude()),
                                                                    10.0f));
                                                        }
                                                    }
                                                }

                                            } else {
                                                // For a non-zero result code, the camera centres on
                                                // the device's location and the alert shows the text
                                                // that AppUtils.errorMessage gives for that code.
                                                if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                    if (currentLocation != null && googleMap != null) {
                                                        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                                                                new LatLng(
                                                                        currentLocation.getLatitude(),
                                                                        currentLocation.getLongitude()),
                                                                10.0f));
                                                    }
                                                    String errorMessage = AppUtils.errorMessage(getActivity(), model.GetNearestBranchesResult().getCode()
                                                            .intValue());
                                                    AppUtils.showCustomAlert(
                                                            getActivity(),
                                                            getActivity().getResources().getString(
                                                                    R.string.app_name), errorMessage,
                                                            getString(R.string.ok),
                                                            true, true);

                                                }
                                            }
                                            // Any non-null response switches back to list mode;
                                            // onCheckedChanged then shows the list when the
                                            // network is available.
                                            listMapToggle.setChecked(true);
                                        }
                                    }

                                    @Override
                                    public void failure(RetrofitError cause) {
                                        // Any Retrofit error ends in the same socket-timeout
                                        // alert, and an alert still showing from a previous
                                        // failure is dismissed first.
                                        AppUtils.dismissFragmentProgress(HomeFragment.this, dialog);
                                        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                            if (timeoutDialog != null
                                                    && timeoutDialog.isShowing()) {
                                                timeoutDialog.dismiss();
                                            }
                                            timeoutDialog = AppUtils
                                                    .showCustomAlert(getActivity(),
                                                            getString(R.string.app_name),
                                                            getString(R.string.socket_time_out),
                                                            getString(R.string.ok),
                                                            false, true);
                                        }
                                    }
                                });
                    }
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is always supported on Java, so this catch only prints.
                    e.printStackTrace();
                }
            } else {
                // When there is no branch service yet, the configuration is loaded.
                // onConfigReady then retries with the current filter.
                AppUtils.dismissFragmentProgress(this, progressDialog);
                // The fragment passes itself as the ConfigCallback, so onConfigReady is called
                // once the configuration is in place.
                if (getActivity() != null) {
                    AppUtils.initServerConnection(getActivity(), this);
                }
            }
        }
    }

    /*
     * Builds json for nearest branches for location data
     */
    private String buildNearestBranchesJson(double latitude, double longitude,
                                            int numOfnearestBranch, int distanceOfNearestBranchesToReturn,
                                            ArrayList<Branch> branchesList) {
        // The keys here are the field names of the request body. JSONObject.put with a null value
        // removes the key, so BranchesOut is left out when the list is null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("LatitudeIn", latitude);
            jsonObj.put("LongitudeIn", longitude);
            jsonObj.put("NumberOfNearestBranchesToReturnIn", numOfnearestBranch);
            jsonObj.put("DistanceOfNearestBranchesToReturnIn",
                    distanceOfNearestBranchesToReturn);
            jsonObj.put("BranchesOut", branchesList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }

    /*
     * Method to build create request for location updates
     */
    private void createLocationRequest() {
        // Balanced-power priority with a 10 s interval; initLocation replaces this request with a
        // high-accuracy one right after this method returns.
        locationRequest = new LocationRequest();
        // Set the desired interval for active location updates
        locationRequest.setInterval(10 * 1000L);
        // Set the fastest rate for active location updates
        locationRequest.setFastestInterval(1 * 1000L);
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
                .setAlwaysShow(true);
    }

    /**
     * set up the google map to start with
     */
    private void setupMap() {
        // Initializes the Maps library so that the marker icons and camera updates used later can
        // be created.
        MapsInitializer.initialize(getActivity());

        // The my-location layer is turned on only if fine or coarse location permission has been
        // granted.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }
        googleMap.setOnInfoWindowClickListener(this);

        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // From here on, requestLocationUpdates uses 2 s balanced-power updates; an update request
        // already made keeps its old settings until it is requested again.
        locationRequest = new LocationRequest();
        // Set the update interval to 2 seconds
        locationRequest.setInterval(2000L);
        // Use balanced power accuracy
        locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        // Set the fastest update interval to 2 seconds
        locationRequest.setFastestInterval(2000L);

    }

    /**
     * Request map fragment to fetch map
     */
    private void requestMap() {
        // Runs only while no map is held; the map fragment is looked up again, and onMapReady
        // stores the result.
        if (googleMap == null) {
            // get GoogleMap instance from fragment object
            // call getMapAsync() on mapFragment instance if GoogleMap not
            // available
            ((MapFragment) getChildFragmentManager().findFragmentById(
                    R.id.home_mapfragment)).getMapAsync(this);
        }
    }

    /*
     * This method will refresh activity view / load data
     */
    private void refreshView() {
        // Passes the resume on to the child map fragment, then switches to list mode through the
        // toggle listener and clears the list while visible. updateState then reloads through
        // enableBranchList or disableBranchList.
        mapFragment.onResume();
        if (!listMapToggle.isChecked()) {
            listMapToggle.setChecked(true);
        }

        if (isVisible()) {
            branchList.setAdapter(null);
        }

        updateState();
    }

    /**
     * Create view and listeners for toggle list/map button clicks
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The toggle's checked state means list view and unchecked means map view. Switching to
        // the map always resets the map type to normal and checks the matching button.
        if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {
            emptyView.setText(getString(R.string.noBranch));
            if (isChecked) {
                kmBottomBar.setVisibility(View.VISIBLE);
                mapBottomBar.setVisibility(View.INVISIBLE);
                branchList.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.INVISIBLE);
            } else {
                kmBottomBar.setVisibility(View.INVISIBLE);
                mapBottomBar.setVisibility(View.VISIBLE);
                mapContainer.setVisibility(View.VISIBLE);
                branchList.setVisibility(View.INVISIBLE);
                mapTypeGroup.check(R.id.fragment_home_rb_map);
                setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        } else {
            // Offline, the toggle is locked in list mode and the filters are disabled, so the map
            // cannot be opened without a connection.
            listMapToggle.setEnabled(false);
            listMapToggle.setChecked(true);
            disableBranchList();
        }
    }

    /*
     * Start location updates request
     */
    protected void requestLocationUpdates() {
        // Updates are requested only if fine or coarse permission has been granted. Any exception,
        // such as one raised while the client is not yet connected, is printed, and onConnected
        // requests again once the connection is up.
        try {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient,
                        locationRequest, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * Build google client
     */
    protected synchronized void buildGoogleApiClient() {
        // Synchronized on the fragment instance. The client sends its connection callbacks to this
        // fragment and only adds the LocationServices API.
        googleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API).build();
    }

    /*
     * Handle location changes
     */
    @Override
    public void onLocationChanged(Location location) {
        // Handles one fix per request. Null fixes, and fixes with a zero latitude or longitude,
        // are ignored; for example, a fix of 0.0, 38.7 is dropped and updates continue.
        if (isAdded() && getActivity() != null) {
            if (location == null) {
                return;
            }

            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (latitude == 0 || longitude == 0) {
                return;
            }
            // Updates stop after the first usable fix; onResume and the provider receiver request
            // them again.
            removeLocationUpdates();
            // setting updated location
            currentLocation = location;
            Log.i("NewLocation", "Coordinates = " + latitude + " , "
                    + longitude);
            // storing latitude and longitude in preference
            CVMMobilityApplication
                    .getInstance()
                    .getPreferences()
                    .edit()
                    .putString(getString(R.string.pref_latitude),
                            String.valueOf(latitude)).apply();
            // Both coordinates are saved as strings, so the next initLocation starts from this
            // fix.
            CVMMobilityApplication
                    .getInstance()
                    .getPreferences()
                    .edit()
                    .putString(getString(R.string.pref_longitude),
                            String.valueOf(longitude)).apply();

            // Re-running the checks with the new location lets the list enable itself and reload.
            updateState();
        }
    }

    @Override
    public void onConnected(Bundle arg0) {
        // Location updates can only be requested once the client is connected, so they are
        // requested here, then the state checks run.
        requestLocationUpdates();
        Log.e(logTag, "onConnected");
        updateState();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.e(logTag, "onConnectionSuspended");
    }

    /*
     * Removing location updates
     */
    protected void removeLocationUpdates() {
        // Only a connected client can remove updates, so nothing is done before connection or
        // after disconnect.
        if (googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connection) {
        Log.e(logTag, "onConnectionFailed");
    }

    /*
     * Map is ready to be used
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // From now on, setMapType, marker drawing and the camera moves in loadBranches take
        // effect.
        this.googleMap = googleMap;
        setupMap();
    }

    /*
     * Handle map pin click
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

        // Offline, a pin click does nothing. The pin is matched to a branch by exact position, and
        // the last branch with that position wins; with no match, the id and distance stay 0. A
        // distance of 3200 is passed on as 3.2.
        if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {

            int branchId = 0;
            double distance = 0;
            for (int i = 0; i < branchModel.getBranchesOut().size(); i++) {
                LatLng branchLatLng = new LatLng(branchModel.getBranchesOut().get(i).getLatitude(), branchModel.getBranchesOut().get(i).getLongitude());
                if (marker.getPosition().equals(branchLatLng)) {
                    branchId = branchModel.getBranchesOut().get(i).getID();
                    distance = branchModel.getBranchesOut().get(i).getDistance();
                }
            }
            Log.e("TAG", "Distance..." + distance);
            if (CVMMobilityApplication.getInstance().getGroupServices() == 0) {
                showBranchDetail(new SelectBranchFragment(),
                        branchId,
                        marker.getTitle(),
                        marker.getPosition().latitude,
                        marker.getPosition().longitude,
                        distance / 1000,
                        SelectBranchFragment.class.getSimpleName());
            } else {
                showBranchDetail(new GroupServicesFragment(),
                        branchId,
                        marker.getTitle(),
                        marker.getPosition().latitude,
                        marker.getPosition().longitude,
                        distance / 1000,
                        GroupServicesFragment.class.getSimpleName());
            }
        }
    }

    /*
     * Opens the branch details screen for a clicked pin or branch cell
     */
    private void showBranchDetail(Fragment detailFragment, int branchId, String title,
                                  double latitude, double longitude, double distance, String backStackTag) {
        // Argument keys come from string resources shared with the detail fragments. The device's
        // coordinates are added only when currentLocation is not null.
        Bundle bundle = new Bundle();
        bundle.putInt(getString(R.string.BRANCH_ID), branchId);
        bundle.putString(getString(R.string.TITLE), title);
        bundle.putDouble(getString(R.string.LATITUDE), latitude);
        bundle.putDouble(getString(R.string.LONGITUDE), longitude);
        bundle.putDouble(getString(R.string.DISTANCE), distance);

        // passing current latitude and longitude to select branch fragment
        if (currentLocation != null) {
            bundle.putDouble(getString(R.string.CURRENT_LATITUDE),
                    currentLocation.getLatitude());
            bundle.putDouble(getString(R.string.CURRENT_LONGITUDE),
                    currentLocation.getLongitude());
        }

        detailFragment.setArguments(bundle);


        // The detail fragment is added on top, and this fragment is hidden rather than replaced.
        // Popping the back stack shows this fragment again, which triggers onHiddenChanged with
        // false and so refreshView.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.activity_base_frame_container, detailFragment,
                backStackTag);
        transaction.addToBackStack(HomeFragment.class.getSimpleName());
        transaction.hide(HomeFragment.this);
        transaction.commit();
    }

    /*
     * Handle fragment visibility changes
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // The back arrow is turned off and the title is shown on both hide and show; everything
        // else runs only when the fragment becomes visible again.
        super.onHiddenChanged(hidden);
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(false);
        getActivity().findViewById(R.id.activity_base_rel_title).setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.activity_base_txt_title).setVisibility(View.VISIBLE);

        if (!hidden && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            branchList.setVisibility(View.VISIBLE);

            // unlocking drawer
            DrawerLayout drawerLayout = (DrawerLayout) getActivity().findViewById(R.id.drawer_layout);
            drawerLayout
                    .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            // Restores the current filter's title, which a detail screen may have replaced.
            titleView.setText(screenTitle);
            listMapToggle.setVisibility(View.VISIBLE);

            getActivity().findViewById(
                    R.id.activity_base_txt_title).setVisibility(
                    View.VISIBLE);

            getActivity().findViewById(
                    R.id.activity_base_btn_getdirection).setVisibility(
                    View.GONE);

            // Coming back into view re-runs the checks and reloads the branches for the filter
            // they select.
            refreshView();
        }
    }

    /*
     * Manage activity life cycle
     */
    @Override
    public void onPause() {
        // Passes the pause on to the child map fragment, closes the GPS dialog, and stops
        // listening for provider changes while the fragment is not in the foreground.
        mapFragment.onPause();
        super.onPause();
        if (gpsDialog != null && gpsDialog.isShowing()) {
            gpsDialog.dismiss();
        }
        if (locationProviderMonitor.isRegistered(providerReceiver)) {
            locationProviderMonitor.unregister(providerReceiver);
        }
        // onResume requests them again.
        removeLocationUpdates();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A new view builds a new client in initLocation, so this one is released; onPause has
        // already removed its updates.
        googleApiClient.disconnect();
        // The check and try keep this from failing when onPause has already unregistered the
        // receiver.
        try {
            if (locationProviderMonitor.isRegistered(providerReceiver)) {
                locationProviderMonitor.unregister(providerReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Updates are requested again after onPause removed them, and the screen is refreshed. The
        // device check runs only when a network is connected.
        requestLocationUpdates();
        refreshView();

        if (AppUtils.isNetworkConnected(getActivity())) {
            validateDevice();
        }

        // Registers the provider receiver again, since onPause unregistered it.
        if (!locationProviderMonitor.isRegistered(providerReceiver)) {
            locationProviderMonitor.register(providerReceiver, new IntentFilter(
                    LocationManager.PROVIDERS_CHANGED_ACTION));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Passes the low-memory call on to the child map fragment.
        mapFragment.onLowMemory();
    }

    @Override
    public void onConfigReady() {
        // The retry only runs if the service exists now, so a failed configuration load does not
        // loop back into initServerConnection.
        if (CVMMobilityApplication.getInstance().getApiService() != null)
            loadBranches(currentFilter);
    }
}
