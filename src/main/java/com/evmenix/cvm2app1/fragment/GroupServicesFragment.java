/*
 * Shows the service groups a branch offers, built from a walk-in ticketing list and an appointment
 * list fetched one after the other from the server, and lets the user open a group's services or
 * get directions to the branch. Loading is a small state machine kept in loadStep: onResume resets
 * it to Init and calls refreshContent, which requests tickets; each Retrofit callback advances the
 * step and calls refreshContent again, ending at Merge, where mergeGroups builds the list bound to
 * the adapter. When the API service is not yet available, the request method records its step and
 * starts the server connection, and onConfigReady resumes from that step. The embedded map is set
 * through onMapReady and shown only when directions are requested; picking a group puts
 * SelectBranchFragment over this fragment, which is hidden.
 */
package com.evmenix.cvm2app1.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.evmenix.cvm2app1.adapter.ServiceGroupAdapter;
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
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Implements OnMapReadyCallback to receive the map, and ConfigCallback so a load paused for the
 * server connection can resume.
 */
public class GroupServicesFragment extends Fragment implements OnMapReadyCallback, ConfigCallback {


    /**
     * Stored in onAttach and used for the shared activity views, dialogs and the adapter.
     */
    private Activity activity;
    private Bundle arguments;
    private GoogleMap googleMap;
    private MapFragment mapFragment;
    public RelativeLayout mapContainer;
    private Button directionButton;
    private TextView emptyView;
    private String title;
    private ListView groupList;
    private ServiceGroupAdapter adapter;
    private TextView titleView;
    private View.OnClickListener directionListener;
    /**
     * Result codes from the two requests; 0 means success, and -1 gets the generic branch-details
     * message in refreshContent.
     */
    private int ticketCode;
    private int appointmentCode;
    /**
     * Current loading step; refreshContent reads it, and the request callbacks move it forward.
     */
    private LoadStep loadStep;

    /**
     * Steps run in declaration order; Done is also set after any request failure, so no further
     * step runs.
     */
    private enum LoadStep {
        Init, GetTicket, GetAppointment, Merge, Done
    }

    /**
     * groups is the list the adapter shows; ticketGroups and appointmentGroups hold the raw server
     * results until they are merged.
     */
    private ArrayList<TicketingServiceModel.ServiceGroupsOutEntity> groups, appointmentGroups, ticketGroups;

    /**
     * With org.json, putting a null value removes the key, so callers passing null for
     * selectedServices send only the branch and segmentation fields. A JSONException is logged,
     * and whatever was put before it is still returned.
     */
    private String buildRequestJson(int branchID, String segmentation, ArrayList<ServicesModel> selectedServices) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("BranchIDIn", branchID);
            jsonObject.put("SegmentIdentificationIn", "");
            jsonObject.put("ServiceGroupsOut", selectedServices);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }


    /**
     * Mutates both input lists and their entries in place, and returns the groups field itself,
     * filled with appointment groups first and then ticket-only groups. Because it is the same
     * list object the adapter was built with, notifyDataSetChanged shows the result.
     */
    private ArrayList<TicketingServiceModel.ServiceGroupsOutEntity> mergeGroups(ArrayList<TicketingServiceModel.ServiceGroupsOutEntity> ticket, ArrayList<TicketingServiceModel.ServiceGroupsOutEntity> appointment) {

        // Services from the appointment side start as not valid for walk-in; ticket services are
        // set next, so a service present in both keeps the ticket side's walk-in flag.
        for (int j = 0; j < appointment.size(); j++) {
            List<ServicesInfoOut> servicesInfos = appointment.get(j).getServices();
            for (int k = 0; k < servicesInfos.size(); k++) {
                servicesInfos.get(k).setValidForWalkIn(false);
            }
        }
        // A branch counts as nearby unless its distance exceeds the radius resource; for example,
        // distance 2.5 with radius 5 gives true. A missing distance reads as 0.
        boolean isNearby = !(getArguments().getDouble(getString(R.string.DISTANCE)) > Double.valueOf(getActivity().getString(R.string.distance_radius)));
        for (int j = 0; j < ticket.size(); j++) {
            List<ServicesInfoOut> servicesInfos = ticket.get(j).getServices();
            for (int k = 0; k < servicesInfos.size(); k++) {
                servicesInfos.get(k).setValidForWalkIn(isNearby);
            }
        }
        // For every pair of groups with the same ID, the ticket group object receives the merged
        // services and is stored in both lists, so the later dedupe sees one shared entry.
        for (int i = 0; i < ticket.size(); i++) {
            for (int j = 0; j < appointment.size(); j++) {

                if (ticket.get(i).getID() == appointment.get(j).getID()) {
                    List<ServicesInfoOut> servicesInfosOutNew = mergeServices(ticket.get(i).getServices(), appointment.get(j).getServices());

                    TicketingServiceModel.ServiceGroupsOutEntity serviceGroupsOutNew = ticket.get(i);
                    Log.e("LENGHT", "ticket==>" + ticket.get(i).getServices().size());
                    Log.e("LENGHT", "appointment==>" + appointment.get(j).getServices().size());
                    serviceGroupsOutNew.setServices(servicesInfosOutNew);
                    Log.e("LENGHT", "finalout==>" + appointment.get(j).getServices().size());
                    ticket.set(i, serviceGroupsOutNew);
                    appointment.set(j, serviceGroupsOutNew);

                }


            }

        }

        // Appointment groups go first, including the shared merged ones, which fixes the display
        // order.
        groups.addAll(appointment);
        boolean isGroupFound;


        // Ticket groups are appended only when no group with the same ID is already present, so
        // merged groups are not listed twice.
        for (int i = 0; i < ticket.size(); i++) {
            isGroupFound = false;
            for (int j = 0; j < groups.size(); j++) {
                if (ticket.get(i).getID() == groups.get(j).getID()) {
                    isGroupFound = true;
                    break;
                }
            }
            if (!isGroupFound)
                groups.add(ticket.get(i));

        }
        return groups;
    }


    /**
     * Returns the appointment list with the ticket services appended and duplicates dropped.
     * Example: ticket [A, B] and appointment [B, C] share B, so the ticket B takes the appointment
     * flag and fills both slots; the combined list [B, C, A, B] then becomes [B, C, A].
     */
    private List<ServicesInfoOut> mergeServices(List<ServicesInfoOut> tickets, List<ServicesInfoOut> appointment) {

        for (int i = 0; i < tickets.size(); i++) {
            for (int j = 0; j < appointment.size(); j++) {


                // Service IDs are compared with equals because they are objects, not primitives.
                if (tickets.get(i).getService().getID().equals(appointment.get(j).getService().getID())) {

                    ServicesInfoOut servicesInfosOutNew = tickets.get(i);
                    // The ticket entry keeps its own fields and walk-in flag and only takes the
                    // appointment's validForAppointment.
                    servicesInfosOutNew.setValidForAppointment(appointment.get(j).getValidForAppointment());
                    Log.e("TAG", "servicesInfoOutsNew=>" + servicesInfosOutNew.getValidForAppointment());
                    appointment.set(j, servicesInfosOutNew);
                    tickets.set(i, servicesInfosOutNew);

                }


            }

        }

        // Keep only the first entry for each service ID
        appointment.addAll(tickets);
        // HashSet.add returns false for an ID already seen, which triggers the removal.
        Set<Integer> seenIds = new HashSet<>();
        Iterator<ServicesInfoOut> iterator = appointment.iterator();
        while (iterator.hasNext())
            if (!seenIds.add(iterator.next().getService().getID()))
                iterator.remove();

        return appointment;
    }


    /**
     * Reads the title and branch data from the fragment arguments, so the fragment needs them set
     * before it is shown. It also changes activity-wide views: the drawer is locked closed, the
     * list/map toggle is hidden and the shared direction button is shown.
     */
    private void bindViews(View view) {
        groupList = (ListView) view.findViewById(R.id.fragment_selectbranch_list);
        emptyView = (TextView) view.findViewById(R.id.fragment_selectbranch_tv_emptyView);
        titleView = (TextView) activity.findViewById(R.id.activity_base_txt_title);
        directionButton = (Button) activity.findViewById(R.id.activity_base_btn_getdirection);
        activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mapContainer = (RelativeLayout) view.findViewById(R.id.fragment_selectbranch_rel_map);
        if (getArguments() != null) {
            arguments = getArguments();
        }

        AppUtils.refreshAdvertisement(activity);
        groupList.setEmptyView(emptyView);
        title = arguments.getString(getString(R.string.TITLE), "");
        titleView.setText(title);
        directionButton.setVisibility(View.VISIBLE);
        directionButton.setText(getString(R.string.getdirection));
        // The listener is kept in a field so onHiddenChanged can put it back on the shared button.
        directionButton.setOnClickListener(directionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Directions open only when location is ready; otherwise the GPS dialog appears,
                // but only while the application reports the service as enabled.
                if (AppUtils.isLocationReady(activity, true)) {
                    openDirections();
                } else if (CVMMobilityApplication.getInstance().isServiceEnabled()) {
                    AppUtils.showGpsDialog(GroupServicesFragment.this.getActivity());
                }

            }
        });

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try {

                    // A group with ID 0 has no localized name of its own, so it is labeled with
                    // the generic other-services string.
                    if (groups.get(position).getID() == 0)
                        openServiceList(groups.get(position).getServices(), getString(R.string.other_services));
                    else
                        openServiceList(groups.get(position).getServices(), AppUtils.localizedServiceGroupName(getActivity(), groups.get(position)));
                } catch (Exception e) {
                    // Any failure while opening the list, such as an index outside groups, is only
                    // logged.
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Puts the services as Gson JSON and the group name into this fragment's own argument bundle
     * before handing it on, so the next fragment also gets the branch data; the same bundle now
     * carries these keys here too.
     */
    private void openServiceList(List<ServicesInfoOut> services, String groupName) {
        SelectBranchFragment fragment = new SelectBranchFragment();
        Bundle arguments = getArguments();
        arguments.putString("services", new Gson().toJson(services));
        Log.e("TAG", "" + new Gson().toJson(services));
        arguments.putString(getString(R.string.GROUPNAME), groupName);
        fragment.setArguments(arguments);
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The list is added on top and this fragment is hidden rather than replaced, so popping
        // the back stack shows it again and triggers onHiddenChanged.
        transaction.add(R.id.activity_base_frame_container, fragment, SelectBranchFragment.class.getSimpleName());
        transaction.addToBackStack(GroupServicesFragment.class.getSimpleName());
        transaction.hide(this);
        transaction.commit();
    }


    /**
     * Sends the ticketing request; on success the step becomes GetAppointment, so the appointment
     * request follows even when ticketCode is nonzero, while a failure ends loading at Done.
     */
    private void requestTickets() {
        if (isAdded()) {
            if (CVMMobilityApplication.getInstance().getApiService() != null) {
                // The progress dialog is dismissed in each callback before refreshContent, so the
                // next request can show its own.
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

                String json = buildRequestJson(arguments.getInt(getString(R.string.BRANCH_ID)), "", null);

                try {
                    // The JSON body is sent as UTF-8 bytes tagged with the wsHeader content type.
                    TypedByteArray requestBody = new TypedByteArray(getString(R.string.wsHeader), json.getBytes("utf-8"));

                    CVMMobilityApplication.getInstance().getApiService().getTicketingAvailableService(requestBody, new Callback<TicketingServiceModel>() {
                        @Override
                        public void success(TicketingServiceModel ticketingServiceModel, Response response) {
                            loadStep = LoadStep.GetAppointment;
                            AppUtils.dismissFragmentProgress(GroupServicesFragment.this, progressDialog);
                            ticketCode = ticketingServiceModel.getGetAvailableServicesInfoUnderGroupsResult().getCode();
                            if (ticketCode == 0) {
                                // With a nonzero code or a null list, ticketGroups keeps the empty
                                // list cleared at Init.
                                if (ticketingServiceModel.getServiceGroupsOut() != null)
                                    ticketGroups = (ArrayList<TicketingServiceModel.ServiceGroupsOutEntity>) ticketingServiceModel.getServiceGroupsOut();
                            }
                            refreshContent();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            AppUtils.dismissFragmentProgress(GroupServicesFragment.this, progressDialog);
                            loadStep = LoadStep.Done;
                            if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                                AppUtils.showCustomAlert(activity, getString(R.string.app_name), error.getMessage(), getString(R.string.ok), true, true);
                            refreshContent();
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Records the step to retry; onConfigReady later calls refreshContent, which
                // re-runs this request.
                loadStep = LoadStep.GetTicket;
                AppUtils.initServerConnection(getActivity(), this);
            }
        }
    }


    /**
     * Same flow as requestTickets for the appointment service, but success moves the step to
     * Merge, which makes refreshContent combine the results.
     */
    private void requestAppointments() {
        if (isAdded()) {
            if (CVMMobilityApplication.getInstance().getApiService() != null) {
                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);

                String json = buildRequestJson(arguments.getInt(getString(R.string.BRANCH_ID)), "", null);

                try {
                    TypedByteArray requestBody = new TypedByteArray(getString(R.string.wsHeader), json.getBytes("utf-8"));

                    CVMMobilityApplication.getInstance().getApiService().getAvailableServicesInfoGroupAppointment(requestBody, new Callback<TicketingServiceModel>() {
                        @Override
                        public void success(TicketingServiceModel ticketingServiceModel, Response response) {
                            loadStep = LoadStep.Merge;
                            AppUtils.dismissFragmentProgress(GroupServicesFragment.this, progressDialog);
                            appointmentCode = ticketingServiceModel.getGetAvailableServicesInfoUnderGroupsResult().getCode();
                            if (appointmentCode == 0) {
                                if (ticketingServiceModel.getServiceGroupsOut() != null)
                                    appointmentGroups = (ArrayList<TicketingServiceModel.ServiceGroupsOutEntity>) ticketingServiceModel.getServiceGroupsOut();
                            }
                            refreshContent();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            AppUtils.dismissFragmentProgress(GroupServicesFragment.this, progressDialog);
                            loadStep = LoadStep.Done;
                            if (getActivity() != null && !getActivity().isFinishing() && isAdded())
                                AppUtils.showCustomAlert(activity, getString(R.string.app_name), error.getMessage(), getString(R.string.ok), true, true);
                            refreshContent();
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Retries from GetAppointment, so tickets already loaded are not fetched again.
                loadStep = LoadStep.GetAppointment;
                AppUtils.initServerConnection(getActivity(), this);
            }
        }
    }


    /**
     * Runs every step whose condition holds, in order, so Init falls straight through to GetTicket
     * in one call. Once a request starts, the step stays unchanged until its callback, so later
     * steps wait for the next call.
     */
    private void refreshContent() {
        // Guards every step, because callbacks can arrive after the fragment has left its
        // activity.
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {

            if (loadStep == LoadStep.Init) {
                ticketGroups.clear();
                ticketCode = 0;
                appointmentGroups.clear();
                appointmentCode = 0;

                groups.clear();
                adapter.notifyDataSetChanged();
                loadStep = LoadStep.GetTicket;
            }
            if (loadStep == LoadStep.GetTicket) {
                requestTickets();
            }
            if (loadStep == LoadStep.GetAppointment) {
                requestAppointments();
            }
            if (loadStep == LoadStep.Merge) {
                // Set to Done first, so a repeated call does not merge again.
                loadStep = LoadStep.Done;

                // With no groups from either side, the ticket code is reported first, then the
                // appointment code; with both codes 0 there is nothing to report and the empty
                // view stays as it is.
                if (appointmentGroups.size() == 0 && ticketGroups.size() == 0) {
                    String message;
                    if (ticketCode != 0) {
                        if (ticketCode == -1) {
                            Log.e("15Second Completed", "TimeOut");
                            message = getString(R.string.unable_to_get_branch_details);
                            emptyView.setText(getString(R.string.unable_to_get_branch_details));
                        } else {
                            message = AppUtils.ticketErrorMessage(getActivity(), ticketCode);
                        }
                    } else if (appointmentCode != 0) {
                        if (appointmentCode == -1) {
                            Log.e("15Second Completed", "TimeOut");
                            message = getString(R.string.unable_to_get_branch_details);
                            emptyView.setText(getString(R.string.unable_to_get_branch_details));
                        } else {
                            message = AppUtils.errorMessage(getActivity(), appointmentCode);
                        }
                    } else {
                        return;
                    }
                    AppUtils.showCustomAlert(activity, getString(R.string.app_name), message, getString(R.string.ok), false, true);
                } else {
                    // refreshContent rebinds the adapter after the merge so the list shows the
                    // filled groups.
                    groups = mergeGroups(ticketGroups, appointmentGroups);
                    Log.e("SIZE", "Size of list==>>" + groups.size());
                    groupList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }


    /**
     * Uses default origin coordinates when the arguments lack a current location and 0 for a
     * missing destination, then switches to map mode before drawing the route.
     */
    private void openDirections() {
        double currentLatitude = arguments.getDouble(getString(R.string.CURRENT_LATITUDE), 31.9566);
        double currentLongitude = arguments.getDouble(getString(R.string.CURRENT_LONGITUDE), 35.9457);
        double destinationLatitude = arguments.getDouble(getString(R.string.LATITUDE), 0);
        double destinationLongitude = arguments.getDouble(getString(R.string.LONGITUDE), 0);
        LatLng origin = new LatLng(currentLatitude, currentLongitude);
        LatLng destination = new LatLng(destinationLatitude, destinationLongitude);
        setListMode(false);
        new DirectionsRouteTask(activity, googleMap, origin, destination, getString(R.string.MyLocation), title);
    }

    /**
     * The my-location layer is enabled when either fine or coarse location permission is granted;
     * the my-location button is always hidden.
     */
    @SuppressWarnings({"MissingPermission", "ResourceType"})
    private void enableLocation() {
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            googleMap.setMyLocationEnabled(true);
        try {
            // Initialization failures are only logged.
            MapsInitializer.initialize(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the map only once; onMapReady stores it, and later calls skip the request.
     */
    private void initMapFragment() {
        if (googleMap == null)
            ((MapFragment) getChildFragmentManager().findFragmentById(R.id.group_mapfragment)).getMapAsync(this);
    }

    /**
     * Called after the server connection is set up; resumes at whatever step the paused request
     * recorded.
     */
    @Override
    public void onConfigReady() {
        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            refreshContent();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        enableLocation();


    }

    /**
     * Switches between the list with its title bar and the full map, which openDirections uses to
     * show the route.
     */
    public void setListMode(boolean isListMode) {

        if (isListMode) {
            activity.findViewById(R.id.activity_base_rel_title).setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            groupList.setVisibility(View.VISIBLE);
            groupList.setEmptyView(emptyView);
        } else {
            activity.findViewById(R.id.activity_base_rel_title).setVisibility(View.GONE);
            mapContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            groupList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The locale is set before inflation so the layout and strings use the saved language,
        // defaulting to "en".
        AppUtils.setLocale(getActivity(), CVMMobilityApplication.getInstance().getPreferences().getString(getActivity().getString(R.string.languageCode), "en"));

        View view = inflater.inflate(R.layout.fragment_groupservices, null);

        mapFragment = (MapFragment) getChildFragmentManager().findFragmentById(R.id.group_mapfragment);
        // The map fragment lifecycle is forwarded by hand here and in onPause, onResume and
        // onLowMemory.
        mapFragment.onCreate(savedInstanceState);

        initMapFragment();
        bindViews(view);

        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (getActivity() != null && !getActivity().isFinishing() && isAdded()) {
            ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);
            // When shown again, the shared button and title are restored.
            if (!hidden) {
                directionButton.setVisibility(View.VISIBLE);
                // The button is shared with the group's service list, which set its own listener.
                directionButton.setOnClickListener(directionListener);
                titleView.setText(title);
            }
        }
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
     * Every resume rebuilds the lists and the adapter and restarts loading from Init, so the data
     * is fetched again each time. With no network, the empty view shows the no-connection text
     * instead.
     */
    @Override
    public void onResume() {
        mapFragment.onResume();
        if (AppUtils.checkNetworkWithSettings(activity, false, false)) {

            appointmentGroups = new ArrayList<>();
            ticketGroups = new ArrayList<>();
            groups = new ArrayList<>();
            if (AppUtils.checkNetworkWithSettings(getActivity(), false, false)) {
                adapter = new ServiceGroupAdapter(activity, R.layout.row_groupdetails, groups);
                loadStep = LoadStep.Init;
                refreshContent();
            }

            // Hidden while loading; setEmptyView in bindViews manages it once the list is bound.
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(getString(R.string.no_connection));
        }
        super.onResume();
    }

}
