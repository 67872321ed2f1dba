/*
 * Shows the user's locally stored appointments, tickets and feedback entries in one list, and
 * opens a detail screen or the feedback activity when a row is tapped. Rows are read from the app
 * database when the fragment attaches, before its view exists, while the list widgets are found
 * later in onCreateView. bindAdapterIfReady joins these two paths and builds the adapter only
 * after both have run, using the dataLoaded, viewCreated and adapterBound flags. Each row's type
 * string, set from a string resource, decides which detail path a tap takes, and onHiddenChanged
 * restores the host's title and drawer when a detail screen is popped.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.adapter.MyAppointmentAdapter;
import com.evmenix.cvm2app1.model.MyAppointmentModel;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.view.FeedBackActivity;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * onCreateView, onHiddenChanged and onResume cast the host to NavigationDrawerActivity, so the
 * fragment must be attached to that activity type or those casts throw ClassCastException.
 */
public class MyAppointmentFragment extends Fragment {
	private ListView listView;
	private TextView emptyView;
	/**
	 * Set in onAttach and used for lookups in the host layout and for the adapter; it stays null
	 * until the fragment is first attached.
	 */
	private Activity activity = null;
	private MyAppointmentAdapter adapter;
	/**
	 * Filled in a fixed order by reloadAll: appointments first, then tickets, then feedback, so
	 * the list shows the three groups in that order and a tap's position indexes straight into it.
	 */
	private ArrayList<MyAppointmentModel> appointments;
	private ProgressDialog progressDialog;
	/**
	 * The three flags let the data load and the view creation finish in either order: the adapter
	 * is built only when both dataLoaded and viewCreated are true and adapterBound is still false.
	 */
	private boolean dataLoaded = false;
	private boolean viewCreated = false;
	private boolean adapterBound = false;

	public MyAppointmentFragment() {
	}

	/**
	 * Resets the host's shared chrome, such as the direction and list/map buttons, the drawer lock
	 * and the title, then wires the list. The chrome changes run only while the host is alive and
	 * the fragment is added.
	 */
	private void initViews(View rootView) {
		if (getActivity() != null
				&& !getActivity().isFinishing()
				&& isAdded())

		{
			activity.findViewById(R.id.activity_base_btn_getdirection)
					.setVisibility(View.GONE);

			activity.findViewById(R.id.activity_base_toggle_listmap)
					.setVisibility(View.GONE);

			DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);

			drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			TextView title = (TextView) activity
					.findViewById(R.id.activity_base_txt_title);
			title.setText(getString(R.string.my_notifications));
		}
		// These lookups run even when the chrome guard fails, because bindAdapterIfReady needs
		// listView and emptyView before it can show rows or the empty text.
		listView = (ListView) rootView
				.findViewById(R.id.fragment_my_appointment_list);

		emptyView = (TextView) rootView
				.findViewById(R.id.fragment_my_appointment_tv_emptyView);

		AppUtils.refreshAdvertisement(activity);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
									final int position, long id) {

				// The type comparison ignores case and uses the same string resources the build
				// methods store, so a ticket row matches R.string.ticket and a feedback row
				// matches R.string.feedback; anything else, including appointment rows, falls
				// through to the appointment detail.
				if (appointments.get(position).getType()
						.equalsIgnoreCase(getString(R.string.ticket))) {

					showTicketDetail(position);
				} else if (appointments.get(position).getType()
						.equalsIgnoreCase(getString(R.string.feedback))) {

					Intent intent = new Intent(getActivity(), FeedBackActivity.class);
					// FeedBackActivity receives the "from" marker and the row id, so it can reload
					// that saved feedback by its feedback_id.
					intent.putExtra("from", "database");
					intent.putExtra("feedback_id", appointments.get(position).getId());
					startActivity(intent);
				} else {

					showAppointmentDetail(position);
				}
			}
		});
	}

	/**
	 * Attaching comes before onCreateView, so the data is loaded here while the list widgets do
	 * not yet exist; bindAdapterIfReady returns early and the binding happens once the view is
	 * created.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.e("onAttach", "called");

		super.onAttach(activity);
		this.activity = activity;
		saveCurrentDateTime();
		reloadAll();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated without a parent, so layout parameters from the container are not applied to
		// the root view.
		View rootView = inflater.inflate(R.layout.fragment_my_appointments,
				null);
		Log.e("onCreateView", "called");
		initViews(rootView);

		((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(false);
		// Marks the second condition as met; if reloadAll already ran in onAttach, this call
		// builds the adapter now.
		viewCreated = true;
		bindAdapterIfReady();
		return rootView;
	}

	/**
	 * When a detail screen is popped from the back stack, the hide is reversed and this runs with
	 * hidden false, putting back the drawer button, title and unlocked drawer that the detail
	 * screen may have changed.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {

			((NavigationDrawerActivity) getActivity()).setDrawerButtonVisible(
					true);
			((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(
					false);

			if (getActivity() != null
					&& !getActivity().isFinishing()
					&& isAdded())
			{
				DrawerLayout drawer = (DrawerLayout)
						getActivity().findViewById(R.id.drawer_layout);

				drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
				TextView title = (TextView) activity
						.findViewById(R.id.activity_base_txt_title);
				title.setText(getString(R.string.my_notifications));
			}
		}
	}

	@Override
	public void onResume() {
		Log.e("onResume", "called");
		super.onResume();
		((NavigationDrawerActivity) getActivity()).checkPendingPush();

	}

	/*
	 * Stores the current date and time in the local database under the "Time" key.
	 * */
	private void saveCurrentDateTime() {
		// Builds the current day and time as text without zero padding, then parses and formats it
		// to get a padded string: hour 9 and minute 7 give "9:7", which the lenient parse reads
		// and the format writes back as "09:07".
		Calendar calendar = Calendar.getInstance();
		String currDate = "" + calendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ (calendar.get(Calendar.MONTH) + 1) + "/"
				+ calendar.get(Calendar.YEAR);

		String currTime = "" + calendar.get(Calendar.HOUR_OF_DAY) + ":"
				+ calendar.get(Calendar.MINUTE);

		String fullDate = currDate + " " + currTime;
		Log.e("TAG DATE", "==." + Locale.getDefault());
		SimpleDateFormat originalFormat = new SimpleDateFormat(
				"dd/MM/yyyy HH:mm", Locale.getDefault());
		Date date = null;
		try {
			date = originalFormat.parse(fullDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		originalFormat.applyPattern("dd/MM/yyyy HH:mm");
		String finaltime = originalFormat.format(date);
		// The formatted "dd/MM/yyyy HH:mm" string is kept under the "Time" preference key each
		// time the fragment attaches.
		CVMMobilityApplication.getInstance().setStringPreference("Time", finaltime);

	}

	/**
	 * Passes the tapped ticket's fields to a TicketDetailsFragment under keys taken from string
	 * resources, so the detail screen must read them with the same resources.
	 */
	private void showTicketDetail(int position) {
		TicketDetailsFragment ticketDetailsFragment = new TicketDetailsFragment();

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		Bundle args = new Bundle();
		args.putString(getString(R.string.TITLE), appointments.get(position).getBranch_name());
		args.putString(getString(R.string.SERVICE), appointments.get(position).getService());
		args.putString(getString(R.string.APPO_NO), appointments.get(position).getNo());
		args.putString(getString(R.string.DATE), appointments.get(position)
				.getDate());
		args.putString(getString(R.string.ENGLISH_DATE), appointments.get(position)
				.getEnglishDate());
		args.putString(getString(R.string.TIME), appointments.get(position)
				.getTime());
		// The waiting count is stored as text and must parse as an int here; a value that does not
		// parse throws NumberFormatException before the transaction starts.
		args.putInt(getString(R.string.number_of_waiting), Integer.parseInt(appointments.get(position)
				.getNoOfWaitingCustomer()));

		args.putBoolean(getString(R.string.HIDE_BUTTON), true);

		ticketDetailsFragment.setArguments(args);

		// The detail is added over this fragment rather than replacing it, and this fragment is
		// hidden in the same transaction; back navigation reverses both steps, so the list and its
		// adapter survive without a reload.
		transaction.add(R.id.activity_base_frame_container,
				ticketDetailsFragment, TicketDetailsFragment.class
						.getSimpleName());
		transaction.addToBackStack(
				MyAppointmentFragment.class.getSimpleName());
		transaction.hide(this);
		transaction.commit();
	}

	private void showAppointmentDetail(int position) {
		AppointmentDetailsFragment appointmentDetailFragment = new AppointmentDetailsFragment();

		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		Bundle args = new Bundle();
		args.putString(getString(R.string.TITLE), appointments.get(position).getBranch_name());
		args.putString(getString(R.string.SERVICE), appointments.get(position).getService());
		args.putString(getString(R.string.APPO_NO), appointments.get(position).getNo());
		args.putString(getString(R.string.DATE), appointments.get(position)
				.getDate());
		args.putString(getString(R.string.TIME), appointments.get(position)
				.getTime());
		// Rows read by loadAppointmentRows carry 0 for both ids, because that method passes 0, 0
		// to buildAppointmentModel.
		args.putInt(getString(R.string.BRANCH_ID), appointments.get(position)
				.getBranchId());
		args.putInt(getString(R.string.SERVICE_ID), appointments.get(position)
				.getServiceId());

		args.putBoolean(getString(R.string.HIDE_BUTTON), true);

		appointmentDetailFragment.setArguments(args);

		transaction.add(R.id.activity_base_frame_container,
				appointmentDetailFragment, AppointmentDetailsFragment.class
						.getSimpleName());
		// Unlike the ticket path, the back-stack entry here is named after the detail fragment's
		// class rather than this one.
		transaction.addToBackStack(appointmentDetailFragment.getClass()
				.getSimpleName());
		transaction.hide(this);
		transaction.commit();
	}

	/*
	 * Loads all local rows; the adapter is built only once the view also exists.
	 * */
	private void reloadAll() {
		// The progress dialog is shown only when an activity is known; bindAdapterIfReady
		// dismisses it once the list is bound.
		if (activity != null) {
			progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);
		}
		// A fresh list is built on each call, so a refresh drops earlier rows instead of appending
		// to them.
		appointments = new ArrayList<MyAppointmentModel>();
		loadAppointmentRows();
		loadTicketRows();
		loadFeedbackRows();
		dataLoaded = true;
		bindAdapterIfReady();
	}

	/**
	 * Both flags must be true and the list not yet bound; the first of onAttach and onCreateView
	 * to run returns early and the second one does the work.
	 */
	private void bindAdapterIfReady() {
		if (adapterBound) return;   // bind only once
		if (!viewCreated || !dataLoaded) {
			return;
		}
		// Set before the work is done, so a second call, even an immediate one, cannot build
		// another adapter until refresh clears the flag.
		adapterBound = true;

		if (progressDialog != null)
			AppUtils.dismissFragmentProgress(this, progressDialog);

		adapter = new MyAppointmentAdapter(activity, R.layout.row_my_appointments, appointments);
		// With no rows the adapter is created but not attached, the list is made invisible and the
		// empty text is shown instead.
		if (appointments.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.INVISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			listView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	/* ---------- local sqlite loads ---------- */
	private MyAppointmentModel buildAppointmentModel(int id, String no, String branchName, String service,
													 String date, String time, int branchId, int serviceId) {
		MyAppointmentModel m = new MyAppointmentModel();
		m.setId(id);
		m.setNo(no);
		m.setBranchName(branchName);
		m.setService(service);
		m.setDate(date);
		m.setTime(time);
		m.setBranchId(branchId);
		m.setServiceId(serviceId);
		// The type is the localized appointment string, which routes a tap on this row to
		// showAppointmentDetail.
		m.setType(getString(R.string.appointment));
		return m;
	}

	private MyAppointmentModel buildTicketModel(int id, String no, String branchName, String service,
												String date, String englishDate, String time, String noOfWaiting) {
		MyAppointmentModel m = new MyAppointmentModel();
		m.setId(id);
		m.setNo(no);
		m.setBranchName(branchName);
		m.setService(service);
		m.setDate(date);
		m.setEnglishDate(englishDate);
		m.setTime(time);
		m.setNoOfWaitingCustomer(noOfWaiting);
		m.setType(getString(R.string.ticket));
		return m;
	}

	private MyAppointmentModel buildFeedbackModel(int id, String no, String branchName, String service,
												  String date, String time) {
		MyAppointmentModel m = new MyAppointmentModel();
		m.setId(id);
		m.setNo(no);
		m.setBranchName(branchName);
		m.setService(service);
		m.setDate(date);
		m.setTime(time);
		m.setType(getString(R.string.feedback));
		return m;
	}

	/**
	 * The query itself is inside the database class; this method only reads the named columns and
	 * appends one appointment model per row.
	 */
	private void loadAppointmentRows() {
		Cursor cursor = CVMMobilityApplication.getInstance().getDatabase().getAllAppointments();
		if (cursor != null && cursor.getCount() > 0) {
			int columnId = cursor.getColumnIndex("appo_id");
			int columnNo = cursor.getColumnIndex("appo_no");
			int columnBranchName = cursor.getColumnIndex("appo_branch_name");
			int columnService = cursor.getColumnIndex("appo_service");
			int columnDate = cursor.getColumnIndex("appo_date");
			int columnTime = cursor.getColumnIndex("appo_time");
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Ids are read as text and converted with Integer.valueOf, so the stored value
				// must be numeric.
				int id = Integer.valueOf(cursor.getString(columnId));
				String no = cursor.getString(columnNo);
				String branchName = cursor.getString(columnBranchName);
				String service = cursor.getString(columnService);
				// Stored dates are in "yyyy-MM-dd" form and shown in "dd/MM/yyyy" form.
				String date = AppUtils.convertDatePattern("yyyy-MM-dd",
						cursor.getString(columnDate),
						"dd/MM/yyyy");
				String time = cursor.getString(columnTime);
				appointments.add(buildAppointmentModel(id, no, branchName, service, date, time, 0, 0));
				cursor.moveToNext();
			}
		}
		if (!cursor.isClosed()) cursor.close();
	}

	private void loadTicketRows() {
		Cursor cursor = CVMMobilityApplication.getInstance().getDatabase().getAllTickets();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int columnId = cursor.getColumnIndex("ticket_id");
				int columnNo = cursor.getColumnIndex("ticket_no");
				int columnBranchName = cursor.getColumnIndex("ticket_branch_name");
				int columnService = cursor.getColumnIndex("ticket_service");
				int columnTicketDate;
				// The displayed date column depends on the whole default locale string: "ar"
				// selects the Arabic date column, while "ar_EG" or any other value selects the
				// English one.
				if (Locale.getDefault().toString().equalsIgnoreCase("ar")) {
					columnTicketDate = cursor.getColumnIndex("ticket_date_arabic");
				} else {
					columnTicketDate = cursor.getColumnIndex("ticket_date_english");
				}
				int columnTime = cursor.getColumnIndex("ticket_timestamp");
				int columnWaiting = cursor.getColumnIndex("ticket_noofwaitingcustomers");
				// The English date is read on its own as well, so a ticket shown with the Arabic
				// date still hands its English date to the detail screen.
				int columnEnglishDate = cursor.getColumnIndex("ticket_date_english");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = Integer.valueOf(cursor.getString(columnId));
					String no = cursor.getString(columnNo);
					String branchName = cursor.getString(columnBranchName);
					String service = cursor.getString(columnService);
					String date = cursor.getString(columnTicketDate);
					String englishDate = cursor.getString(columnEnglishDate);
					String time = cursor.getString(columnTime);
					String noOfWaiting = cursor.getString(columnWaiting);
					appointments.add(buildTicketModel(id, no, branchName, service, date, englishDate, time, noOfWaiting));
					cursor.moveToNext();
				}
			}
			if (!cursor.isClosed()) cursor.close();
		}
	}

	/**
	 * Feedback rows reuse the generic model, so the feedback id is what the click handler later
	 * sends to FeedBackActivity.
	 */
	private void loadFeedbackRows() {
		Cursor cursor = CVMMobilityApplication.getInstance().getDatabase().getAllFeedback();
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				int columnID = cursor.getColumnIndex("feedback_id");
				int columnBranchId = cursor.getColumnIndex("branch_id");
				int columnCustomerId = cursor.getColumnIndex("customer_id");
				int columnVisitId = cursor.getColumnIndex("visit_id");
				int columnVisitTime = cursor.getColumnIndex("visit_time");
				int columnJson = cursor.getColumnIndex("question_answer_json");

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					int id = Integer.valueOf(cursor.getString(columnID));
					String branchId = cursor.getString(columnBranchId);
					String customerId = cursor.getString(columnCustomerId);
					String visitId = cursor.getString(columnVisitId);
					String visitTime = cursor.getString(columnVisitTime);
					String questionJson = cursor.getString(columnJson);
					// The columns fill the model's slots in order; for feedback rows the adapter
					// shows only the date slot, which holds the visit time.
					appointments.add(buildFeedbackModel(id, branchId, customerId, visitId, visitTime, questionJson));
					cursor.moveToNext();
				}
			}
			if (!cursor.isClosed()) cursor.close();
		}
	}

	/**
	 * Clears the bound and loaded flags but leaves viewCreated set, so when the view already
	 * exists reloadAll reads the database again and rebinds the list at once.
	 */
	public void refresh() {
		adapterBound = false;   // allow rebinding on refresh
		dataLoaded = false;
		reloadAll();
	}
}
