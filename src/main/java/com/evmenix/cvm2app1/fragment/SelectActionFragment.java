/*
 * Shows two choices for a selected service, booking an appointment or taking a ticket, and opens
 * the matching next screen. The service name and id come from the fragment's arguments.
 * updateHeader runs on create, on resume and when the fragment is shown again; it hides two header
 * buttons, locks the drawer closed and sets the title to the service name. A tap adds
 * CalendarFragment or ConfirmTicketFragment over this one, hiding it and recording the step in the
 * back stack, so going back reveals it and onHiddenChanged restores the header.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

/**
 * @description: Shows Take an appointment and Get a ticket Buttons on the screen
 */
public class SelectActionFragment extends Fragment implements OnClickListener
{
	/**
	 * Set in onAttach; updateHeader and initButtons rely on it, and both run only after attach.
	 */
	Activity activity;
	Button takeAppointmentButton;
	Button getTicketButton;
	int serviceId;
	String serviceName;

	private void updateHeader()
	{
		activity.findViewById(R.id.activity_base_btn_getdirection).setVisibility(View.GONE);
		activity.findViewById(R.id.activity_base_toggle_listmap).setVisibility(View.GONE);
		this.serviceName = getArguments().getString(getString(R.string.SERVICE));
		DrawerLayout mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		((TextView)activity.findViewById(R.id.activity_base_txt_title)).setText(this.serviceName);
	}

	private void initButtons(View parent)
	{
		this.takeAppointmentButton = (Button) parent.findViewById(R.id.fragment_select_action_btn_takeappointment);
		this.getTicketButton = (Button) parent.findViewById(R.id.fragment_select_action_btn_get_ticket);
		this.takeAppointmentButton.setOnClickListener(this);
		this.getTicketButton.setOnClickListener(this);

		// The advertisement is chosen by serviceId, so onCreateView reads the arguments before
		// calling this.
		AppUtils.loadAdvertisement(activity, serviceId);
	}

	@Override
	public void onAttach(Activity activity)
	{	
		super.onAttach(activity);
		this.activity = activity;
	}
	
	public void onClick(View v)
	{
		Fragment fragment = null;

		if(v.getId() == this.takeAppointmentButton.getId())
		{
			fragment = new CalendarFragment();
			// The same Bundle object is handed on, so the next fragment shares and writes into
			// this fragment's arguments.
			Bundle data = getArguments();
			data.putInt(getString(R.string.SERVICE_ID), serviceId);
			data.putString(getString(R.string.SERVICE), serviceName);
			fragment.setArguments(data);
		}
		else if(v.getId() == this.getTicketButton.getId())
		{
			fragment = new ConfirmTicketFragment();
			Bundle data = getArguments();
			data.putInt(getString(R.string.SERVICE_ID), serviceId);
			data.putString(getString(R.string.SERVICE), serviceName);
			fragment.setArguments(data);
		}
		else
		{
			return;
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		// add plus hide, rather than replace, keeps this fragment and its views alive, so popping
		// the entry shows it again unchanged.
		transaction.add(R.id.activity_base_frame_container, fragment, CalendarFragment.class.getSimpleName());
        transaction.addToBackStack(SelectActionFragment.class.getSimpleName());
        transaction.hide(this);
		transaction.commit();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView =  inflater.inflate(R.layout.fragment_select_action, container,false);
		((NavigationDrawerActivity)getActivity()).setBackArrowIndicator(true);

		if(getArguments() != null)
		{
			this.serviceName = getArguments().getString(getString(R.string.SERVICE));
			// getInt gives 0 when the key is absent.
			this.serviceId = getArguments().getInt(getString(R.string.SERVICE_ID));
		}
		updateHeader();
		initButtons(rootView);

		return rootView;
	}

	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		
		// These guards make sure the fragment is still attached to a live activity before the
		// header views are touched.
		if(!hidden && getActivity() != null && !getActivity().isFinishing() && isAdded())
		{
			((NavigationDrawerActivity)this.getActivity()).setBackArrowIndicator(true);
			updateHeader();
		}	
	}

	@Override
	public void onResume()
	{
		super.onResume();

		this.serviceName = getArguments().getString(getString(R.string.SERVICE));

		updateHeader();
	}
}
