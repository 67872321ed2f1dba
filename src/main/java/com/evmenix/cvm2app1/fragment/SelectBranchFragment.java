/*
 * Shows the services offered at one branch as a list, with a button that switches to a map route
 * to that branch. The branch comes from the fragment arguments. Unless those arguments already
 * carry a "services" JSON string, the fragment makes two requests in a chain: the branch's
 * available services first, then its ticketing services. The result of the first request waits in
 * shared fields until the second one merges both lists. Tapping a row opens one of three next
 * screens, chosen by the row's appointment and walk-in flags. When no server connection exists
 * yet, the fragment notes which request was pending, and onConfigReady() later resumes it.
 */
package com.evmenix.cvm2app1.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.adapter.ServicesAdapter;
import com.evmenix.cvm2app1.model.ServicesInfoOut;
import com.evmenix.cvm2app1.model.ServicesModel;
import com.evmenix.cvm2app1.model.TicketingServiceModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.util.ConfigCallback;
import com.evmenix.cvm2app1.util.DirectionsRouteTask;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Runs as a map-ready callback and as a config callback. setupViews needs the activity field, so
 * the views are wired in onActivityCreated and loading starts in onResume.
 */
public class SelectBranchFragment extends Fragment implements OnMapReadyCallback, ConfigCallback {
    private View rootView;
    MapFragment mapFragment;

    private GoogleMap googleMap;
    private Button directionButton;
    private TextView titleView;
    private ListView listView;

    private Bundle args;
    private Activity activity;
    private String title = "";
    /**
     * Backs the list adapter. The row click handler indexes into this list by position, so it must
     * hold exactly what the adapter shows.
     */
    ArrayList<ServicesInfoOut> services = null;
    public RelativeLayout mapContainer;

    /**
     * Result codes of the last available-services request and ticketing request. They are read
     * together after the merge to pick an error message.
     */
    private int ticketingCode, serviceCode;
    private boolean ticketingMode = false;
    /**
     * Holds the first request's services until the ticketing response merges them in. It is reset
     * on every successful first response, even when the code is non-zero.
     */
    private ArrayList<ServicesInfoOut> availableServices = null;

    private TextView emptyView;

    /**
     * Builds the JSON body for the available-services request. The Android JSONObject removes a
     * key when put with null, so the null list passed by loadServices leaves only BranchIDIn in
     * the body.
     */
    private String buildServicesRequest(int branchId,
                                        ArrayList<ServicesModel> servicesInfoIn) {
        JSONObject serviceRequest = new JSONObject();
        try {
            serviceRequest.put("BranchIDIn", branchId);
            serviceRequest.put("ServicesInfoOut", servicesInfoIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serviceRequest.toString();
    }

    /**
     * Builds the ticketing request body with the branch id and group list; loadTicketingServices
     * passes null for the list.
     */
    private String buildTicketingRequest(int branchId, String segmentId,
                                         ArrayList<ServicesModel> servicesInfoIn) {
        JSONObject serviceRequest = new JSONObject();
        try {
            serviceRequest.put("BranchIDIn", branchId);
            serviceRequest.put("SegmentIdentificationIn", "");
            serviceRequest.put("ServiceGroupsOut", servicesInfoIn);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return serviceRequest.toString();
    }

    /**
     * Returns one list with each service ID once, carrying both flags. Every available service
     * starts with walk-in false. Every ticketing service gets walk-in true only when the branch
     * distance argument is within the configured radius. Example: available [A, B], ticketing [B,
     * C], branch in range. Then B's ticketing object takes the appointment flag from B, and it
     * replaces B in both lists. After the append and the dedupe, the result is [A (walk-in false),
     * B (both flags), C (walk-in true)]. C keeps the appointment flag it was parsed with.
     */
    private ArrayList<ServicesInfoOut> mergeServices(
            ArrayList<ServicesInfoOut> ticketingServices, ArrayList<ServicesInfoOut> servicesInfoIn) {

        for (int i = 0; i < servicesInfoIn.size(); i++) {
            servicesInfoIn.get(i).setValidForWalkIn(false);

        }

        // Bundle.getDouble returns 0.0 when the distance key is missing, so a missing distance
        // counts as in range. The radius string must parse as a double, or Double.valueOf throws.
        boolean validToShow = !(getArguments().getDouble(getString(R.string.DISTANCE)) > Double.valueOf(getActivity().getString(R.string.distance_radius)));
        for (int i = 0; i < ticketingServices.size(); i++) {
            ticketingServices.get(i).setValidForWalkIn(validToShow);
        }

        // Matched items become the same object in both lists. The later dedupe drops the appended
        // copy, and the merged flags survive in the available list's position.
        for (int i = 0; i < ticketingServices.size(); i++) {
            for (int j = 0; j < servicesInfoIn.size(); j++) {
                if (ticketingServices.get(i).getService().getID()
                        .equals(servicesInfoIn.get(j).getService().getID())) {
                    ServicesInfoOut availableTicketingService = ticketingServices.get(i);
                    availableTicketingService.setValidForAppointment(servicesInfoIn.get(j).getValidForAppointment());
                    servicesInfoIn.set(j, availableTicketingService);
                    ticketingServices.set(i, availableTicketingService);
                }
            }
        }
        // Appending puts the ticketing items after the available ones. Because the dedupe keeps
        // first occurrences, order is preserved: available services first, then ticketing-only
        // services.
        servicesInfoIn.addAll(ticketingServices);

        // Keep only the first entry of each service ID
        Set<Integer> existingServices = new HashSet<>();
        Iterator<ServicesInfoOut> iterator = servicesInfoIn.iterator();
        while (iterator.hasNext()) {
            ServicesInfoOut servicesInfo = iterator.next();
            if (!existingServices.add(servicesInfo.getService().getID())) {
                iterator.remove();
            }
        }

        return servicesInfoIn;
    }

    /**
     * Reads the arguments and wires the activity-owned title, direction button and drawer. It
     * starts in list mode. It depends on the activity field, so it must run after
     * onActivityCreated assigns it.
     */
    private void setupViews(View rootView) {

        args = getArguments();
        // The list/map toggle and the navigation drawer are disabled while this screen is shown.
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
        DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mapContainer = (RelativeLayout) rootView.findViewById(R.id.fragment_selectbranch_rel_map);
        titleView = (TextView) activity.findViewById(R.id.activity_base_txt_title);
        listView = (ListView) rootView.findViewById(R.id.fragment_selectbranch_list);
        directionButton = (Button) activity.findViewById(R.id.activity_base_btn_getdirection);
        emptyView = (TextView) rootView.findViewById(R.id.fragment_selectbranch_tv_emptyView);
        AppUtils.refreshAdvertisement(activity);

        listView.setEmptyView(emptyView);


        // GROUPNAME wins over TITLE when both keys are present.
        title = args.containsKey(getString(R.string.GROUPNAME)) ? args
                .getString(getString(R.string.GROUPNAME), "") : args
                .getString(getString(R.string.TITLE), "");
        titleView.setText(title);

        directionButton.setVisibility(View.VISIBLE);
        setListMode(true);
        directionButton.setText(getString(R.string.getdirection));

        directionButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens directions only when location is ready. Otherwise the GPS dialog appears
                // only if the application reports the service enabled; in the remaining case the
                // tap does nothing.
                if (AppUtils.isLocationReady(activity, true)) {
                    openDirections();

                } else if (CVMMobilityApplication.getInstance().isServiceEnabled()) {
                    AppUtils.showGpsDialog(getActivity());
                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (services != null) {
                    Fragment fragment = null;

                    try {
                        // Both flags go to SelectActionFragment, appointment only to
                        // CalendarFragment, and walk-in only to ConfirmTicketFragment.
                        if(services.get(position).getValidForAppointment() && services.get(position).getValidForWalkIn())
                        {
                            fragment = new SelectActionFragment();
                        }else if (services.get(position).getValidForAppointment()){
                            fragment = new CalendarFragment();
                        }else if(services.get(position).getValidForWalkIn()){
                            fragment = new ConfirmTicketFragment();
                        }


                        String serviceName = AppUtils.localizedServiceName(activity,
                                services.get(position).getService());
                        int serviceId = services.get(position).getService().getID();

                        // This is this fragment's own argument Bundle. The service id and name are
                        // written into it, and the same object is handed to the next fragment.
                        Bundle args = getArguments();
                        args.putInt(getString(R.string.SERVICE_ID), serviceId);
                        args.putString(getString(R.string.SERVICE), serviceName);
                        if (fragment != null)
                            fragment.setArguments(args);
                        // The next fragment is added on top, and this one is hidden rather than
                        // replaced, so its views and loaded list survive. Popping the back stack
                        // shows it again, and onHiddenChanged then restores the title.
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.add(R.id.activity_base_frame_container, fragment,
                                CalendarFragment.class.getSimpleName());
                        ft.addToBackStack(SelectBranchFragment.class.getSimpleName());
                        ft.hide(SelectBranchFragment.this);
                        ft.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds the list from a JSON array string handed in through the arguments, with no network
     * call. Each element is converted to a ServicesInfoOut via Gson. The adapter is only set when
     * at least one service parsed. A JSONException midway leaves the services parsed so far in the
     * field without updating the list.
     */
    private void parseServices(String services) {
        try {
            JSONArray jsonArray = new JSONArray(services);
            this.services = new ArrayList<ServicesInfoOut>();
            for (int i = 0; i < jsonArray.length(); i++) {
                this.services.add(new Gson().fromJson(jsonArray
                        .getJSONObject(i).toString(), ServicesInfoOut.class));
            }

            if (this.services.size() > 0) {
                listView.setAdapter(new ServicesAdapter(activity,
                        R.layout.row_branchdetails, this.services));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the two-request chain. It does nothing if the fragment is detached. Without an API
     * service it asks for a server connection instead, and onConfigReady() calls back here.
     */
    private void loadServices() {
        if (isAdded()) {
            if (CVMMobilityApplication.getInstance().getApiService() != null) {
                final ProgressDialog progressDialog = AppUtils
                        .showProgressDialog(activity,
                                activity.getString(R.string.please_wait),
                                true);

                // The request is encoded as UTF-8 bytes with the wsHeader resource as the MIME
                // type of the body.
                String serviceRequest = buildServicesRequest(
                        args.getInt(getString(R.string.BRANCH_ID)), null);

                try {
                    TypedByteArray requestBody = new TypedByteArray(
                            getString(R.string.wsHeader),
                            serviceRequest.getBytes("utf-8"));
                    CVMMobilityApplication
                            .getInstance()
                            .getApiService()
                            .getAvailableServicesInfo(
                                    requestBody,
                                    new Callback<ServicesModel>() {
                                        @Override
                                        public void success(
                                                ServicesModel servicesModel,
                                                Response response) {

                                            onServicesLoaded(servicesModel, response);
                                        }

                                        private void onServicesLoaded(final ServicesModel servicesModel,
                                                                      Response response) {

                                            // The dialog is dismissed before the attachment check,
                                            // so it closes even if the fragment left while the
                                            // request was in flight.
                                            AppUtils.dismissFragmentProgress(SelectBranchFragment.this, progressDialog);


                                            // Views and resources are only touched while the
                                            // fragment is still attached to a live activity.
                                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

                                                serviceCode = servicesModel.getGetAvailableServicesInfoResult().getCode();
                                                availableServices = new ArrayList<ServicesInfoOut>();
                                                if (serviceCode == 0) {
                                                    Log.e("getCode = ", "0");
                                                    if (servicesModel
                                                            .getServicesInfoOut() != null) {
                                                        availableServices
                                                                .addAll(servicesModel.getServicesInfoOut());
                                                    }
                                                }

                                                // The list is cleared while the second request runs.
                                                // The ticketing request always follows a successful
                                                // response, even when the code is non-zero; the
                                                // merge then works with an empty available list.
                                                listView.setAdapter(null);
                                                loadTicketingServices();
                                            }

                                        }

                                        @Override
                                        public void failure(
                                                RetrofitError error) {
                                            AppUtils.dismissFragmentProgress(SelectBranchFragment.this, progressDialog);
                                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                AppUtils.showCustomAlert(activity, getString(R.string.app_name),
                                                        getString(R.string.unable_to_get_branch_details),
                                                        getString(R.string.ok), true, true);
                                                emptyView.setVisibility(View.VISIBLE);
                                                emptyView.setText(getString(R.string.unable_to_get_branch_details));
                                            }
                                        }
                                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Remembers which request was pending so onConfigReady() retries the same one once the
                // server connection is set up.
                ticketingMode = false;
                AppUtils.initServerConnection(getActivity(), this);
            }
        }

    }

    /**
     * Fetches the ticketing service groups, flattens them, merges them with availableServices, and
     * shows the result or an error message.
     */
    private void loadTicketingServices() {
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

            if (CVMMobilityApplication.getInstance().getApiService() != null) {
                final ProgressDialog progressDialog = AppUtils
                        .showProgressDialog(activity,
                                activity.getString(R.string.please_wait), true);

                String serviceRequest = buildTicketingRequest(
                        args.getInt(getString(R.string.BRANCH_ID)), "", null);

                try {
                    TypedByteArray requestBody = new TypedByteArray(
                            getString(R.string.wsHeader),
                            serviceRequest.getBytes("utf-8"));
                    CVMMobilityApplication
                            .getInstance()
                            .getApiService()
                            .getTicketingAvailableService(
                                    requestBody,
                                    new Callback<TicketingServiceModel>() {
                                        @Override
                                        public void success(
                                                TicketingServiceModel servicesModel,
                                                Response response) {
                                            handleTicketingResponse(
                                                    servicesModel, response);
                                        }

                                        private void handleTicketingResponse(
                                                TicketingServiceModel servicesModel,
                                                Response response) {

                                            AppUtils.dismissFragmentProgress(SelectBranchFragment.this, progressDialog);
                                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                // Services from every group are flattened into one
                                                // list; nothing is taken when the code is non-zero.
                                                ticketingCode = servicesModel.getGetAvailableServicesInfoUnderGroupsResult().getCode();
                                                ArrayList<ServicesInfoOut> ticketingServices = new ArrayList<ServicesInfoOut>();
                                                if (ticketingCode == 0) {
                                                    for (int i = 0; i < servicesModel.getServiceGroupsOut().size(); i++) {
                                                        ticketingServices.addAll(servicesModel.getServiceGroupsOut().get(i)
                                                                .getServices());
                                                    }
                                                }
   /*
    * Merge and show both ticketing & available services
    */
                                                services = mergeServices(ticketingServices, availableServices);
   /*
    * Show error if no services to show
    */
                                                if (services.size() > 0) {
                                                    listView.setAdapter(new ServicesAdapter(activity, R.layout.row_branchdetails, services));
                                                } else {
                                                    // Only reached when the merged list is empty. A
                                                    // non-zero available-services code takes priority
                                                    // over the ticketing code. For either code, -1 gets
                                                    // the generic branch-details message, also shown in
                                                    // the empty view, and other values are mapped
                                                    // through AppUtils. If both codes are 0, the method
                                                    // returns without an alert, leaving the empty view.
                                                    String errorMessage = "";
                                                    if (serviceCode != 0) {
                                                        if (serviceCode == -1) {
                                                            Log.e("15Second Completed", "TimeOut");
                                                            errorMessage = getString(R.string.unable_to_get_branch_details);
                                                            emptyView.setText(getString(R.string.unable_to_get_branch_details));
                                                        } else {
                                                            errorMessage = AppUtils.errorMessage(getActivity(), serviceCode);
                                                        }

                                                    } else if (ticketingCode != 0) {
                                                        if (ticketingCode == -1) {
                                                            errorMessage = getString(R.string.unable_to_get_branch_details);
                                                            emptyView.setText(getString(R.string.unable_to_get_branch_details));
                                                        } else {
                                                            errorMessage = AppUtils.ticketErrorMessage(getActivity(), ticketingCode);
                                                        }
                                                    } else {
                                                        return;
                                                    }
                                                    AppUtils.showCustomAlert(activity, getString(R.string.app_name),
                                                            errorMessage, getString(R.string.ok), false, true);
                                                }
                                            }

                                        }

                                        @Override
                                        public void failure(
                                                RetrofitError error) {
                                            AppUtils.dismissFragmentProgress(SelectBranchFragment.this, progressDialog);
                                            if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
                                                // Unlike the first request, a transport failure here
                                                // shows the error's own message and leaves the empty
                                                // view text unchanged.
                                                AppUtils.showCustomAlert(activity, getString(R.string.app_name), error.getMessage(),
                                                        getString(R.string.ok), true, true);
                                            }
                                        }
                                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Set to true so that onConfigReady() resumes at the ticketing request instead of
                // repeating the appointment one.
                ticketingMode = true;
                AppUtils.initServerConnection(getActivity(), this);
            }

        }
    }

    /**
     * Builds the route endpoints from the arguments. If the current position is missing, fixed
     * fallback coordinates are used; a missing branch position becomes 0,0. The map is shown
     * before the route task is created, and the task is given the map, both points and their
     * labels.
     */
    private void openDirections() {

        double currentLatitude = args.getDouble(getString(R.string.CURRENT_LATITUDE), 31.9566);
        double currentLongitude = args.getDouble(getString(R.string.CURRENT_LONGITUDE), 35.9457);
        double lat = args.getDouble(getString(R.string.LATITUDE), 0);
        double lon = args.getDouble(getString(R.string.LONGITUDE), 0);
        LatLng currentLocation = new LatLng(currentLatitude, currentLongitude);
        LatLng branchLocation = new LatLng(lat, lon);
        setListMode(false);
        new DirectionsRouteTask(activity, googleMap, currentLocation, branchLocation, getString(R.string.MyLocation), title);
    }

    /**
     * The built-in my-location button stays off. The location layer is enabled only if either the
     * fine or coarse location permission was already granted; no permission is requested here.
     */
    private void enableMyLocation() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            googleMap.setMyLocationEnabled(true);
        }

        try {
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Asks for the map only once; the callback onMapReady(...) stores it, and later calls see it non-null.
     */
    private void initMap() {
        if (googleMap == null) {
            ((MapFragment) getChildFragmentManager().findFragmentById(R.id.mapfragment)).getMapAsync(this);
        }
    }

    /**
     * Inflates without a parent and forwards onCreate to the child map fragment. Its onPause,
     * onResume and onLowMemory calls are forwarded later, because this fragment drives the map's
     * lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_selectbranch, null);
        mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.mapfragment);
        mapFragment.onCreate(savedInstanceState);
        initMap();
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);
        return rootView;
    }

    /**
     * Runs when a fragment above is popped. The activity-level button and title are shared with
     * other screens, so they are restored here.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.e("**onHiddenChanged", "onHiddenChanged");
        super.onHiddenChanged(hidden);
        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);
        if (!hidden && getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            directionButton.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity = getActivity();
        setupViews(rootView);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapFragment.onLowMemory();
    }


    @Override
    public void onPause() {
        mapFragment.onPause();
        super.onPause();
    }

    /**
     * Resumes whichever request was pending when the connection was missing. It does nothing if
     * the API service is still unavailable.
     */
    @Override
    public void onConfigReady() {
        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            if (ticketingMode) {
                loadTicketingServices();
            } else {
                loadServices();
            }

        }

    }

    /**
     * Runs on every resume, so the services are fetched again each time the fragment resumes. A
     * "services" argument skips the network. Without a connection, the empty view shows the
     * no-connection text instead.
     */
    @Override
    public void onResume() {
        mapFragment.onResume();
        if (AppUtils.checkNetworkWithSettings(activity, true, false)) {
            if (args.getString("services") != null)
                parseServices(args.get("services").toString());
            else
                loadServices();
            emptyView.setVisibility(View.GONE);
        } else {
            Log.e("isOnline", "false");
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.no_connection));
        }

        super.onResume();
    }

    /**
     * Stores the map for initMap's null check and for openDirections. A direction tap before this
     * callback hands DirectionsRouteTask a null map.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        enableMyLocation();
    }


    /**
     * Switches between list and map. List mode shows the activity title bar, title and list, hides
     * the map, and sets the empty view again. Map mode does the reverse.
     */
    public void setListMode(boolean isListMode) {
        if (isListMode) {
            Log.e("mapViewHide", "visible");
            activity.findViewById(R.id.activity_base_rel_title).setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            listView.setEmptyView(emptyView);
        } else {
            Log.e("mapViewHide", "in visible");
            activity.findViewById(R.id.activity_base_rel_title).setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
    }

}
