/*
 * Builds the navigation drawer's menu and turns each row tap into a screen change. onClick maps
 * the tapped row to a tag string. navigateTo then closes the drawer and acts only when the screen
 * under that tag is not already visible. Three rows swap in a new fragment after clearing the back
 * stack, the privacy row opens a web page through an ACTION_VIEW intent, and the change-number row
 * first shows a confirmation dialog. That dialog's confirm button does the swap itself, handing
 * PhoneNumberFragment a stored user value and a language index taken from the application's
 * database and preferences.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.database.CvmDatabaseHelper;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.util.Arrays;

/**
 * @description: LeftMenuFragment will show the left menu on navigation drawer
 */
public class LeftMenuFragment extends Fragment implements OnClickListener
{
	private RelativeLayout homeLayout;
	private RelativeLayout settingsLayout;
	private RelativeLayout appointmentsLayout;
	private RelativeLayout changeNumberLayout;

	private RelativeLayout privacyPolicyLayout;
	

	/**
	 * @description: Initialize all views on the left menu
	 * @param parent
	 */
	private void initViews(View parent)
	{
		// These ids must exist in fragment_left_menu; a missing one leaves a null field and the
		// setOnClickListener call below throws.
		settingsLayout = (RelativeLayout) parent.findViewById(R.id.fragment_left_menu_rel_settings);
		appointmentsLayout = (RelativeLayout) parent.findViewById(R.id.fragment_left_menu_rel_my_appintments);
		homeLayout = (RelativeLayout) parent.findViewById(R.id.fragment_left_menu_rel_home);
		changeNumberLayout = (RelativeLayout) parent.findViewById(R.id.fragment_left_menu_rel_change_number);

		privacyPolicyLayout = (RelativeLayout) parent.findViewById(R.id.fragment_left_menu_rel_privacy_policy);


		// Every row shares this fragment as listener, so onClick tells them apart by view id.
		settingsLayout.setOnClickListener(this);
		homeLayout.setOnClickListener(this);
		appointmentsLayout.setOnClickListener(this);
		changeNumberLayout.setOnClickListener(this);

		privacyPolicyLayout.setOnClickListener(this);
		
	}
	
	/**
	 * @description: navigate on the given screen
	 * @param whichScreen
	 */
	private void navigateTo(String whichScreen)
	{
        ((NavigationDrawerActivity)getActivity()).closeDrawerIfOpen();

        // Tapping Settings while SettingsFragment is showing finds it visible and does nothing
        // more, though the drawer was already closed above.
        if(getFragmentManager().findFragmentByTag(whichScreen) == null || !getFragmentManager().findFragmentByTag(whichScreen).isVisible())
		{
			Fragment fragment = null;

			if(whichScreen.equals(HomeFragment.class.getSimpleName()))
			{
				fragment = new HomeFragment();
			}
			else if(whichScreen.equals(SettingsFragment.class.getSimpleName()))
			{
				fragment = new SettingsFragment();
			}
			else if(whichScreen.equals(MyAppointmentFragment.class.getSimpleName()))
			{
				fragment = new MyAppointmentFragment();
			}
			else if(whichScreen.equals(PhoneNumberFragment.class.getSimpleName()))
			{

				// The message is HTML: two line breaks, then the question in a font tag tinted
				// with the alert highlight colour, rendered by Html.fromHtml in showCustomAlert;
				// no fragment is set, so the transaction below is skipped and the swap waits for
				// the dialog.
				showCustomAlert(getActivity(), getString(R.string.app_name),
						getString(R.string.changing_your_number) +
								"<br><br><font color='"+getResources().getColor(R.color.AlertHighlightedLabelColor)+"'>"+getString(R.string.do_you_really) +"</font>",
						getString(R.string.cancel), getString(R.string.change), false, true,whichScreen);
			}

			else if(whichScreen.equals("PrivacyPolicy")) {

				// No fragment is set in this branch either, so only the outside viewer opens and
				// the current screen stays.
				String url  = getString(R.string.privacy_policy_url);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}

			if(fragment != null)
			{
				FragmentTransaction ft  = getFragmentManager().beginTransaction();
		    	// Every back stack entry is popped, so the chosen screen becomes the only one; it
		    	// is added under its tag, which is what the visibility check above looks up.
		    	getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

				ft.replace(R.id.activity_base_frame_container, fragment,whichScreen);
                ft.addToBackStack(whichScreen);
				ft.commit();
			}
			
		}
	}

    /**
     * Two-button dialog on the given activity: the first button only dismisses, and the tag
     * parameter is used only by the second button's fragment swap.
     */
    public void showCustomAlert(Activity parent,String title, String message, String firstButtonName, String secondButtonName, boolean isCancelable, boolean isTitleRequired, final String tag)
    {
        final Dialog generalPopup = new Dialog(parent);
        generalPopup.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generalPopup.setContentView(R.layout.dialog_custom_alert);

        TextView warninglabel =(TextView)generalPopup.findViewById(R.id.dialog_custom_alert_tv_title);
        TextView messagelabel =(TextView)generalPopup.findViewById(R.id.dialog_custom_alert_tv_message);
        Button firstButton =(Button)generalPopup.findViewById(R.id.dialog_custom_alert_btn_1);
        Button secondButton =(Button)generalPopup.findViewById(R.id.dialog_custom_alert_btn_2);

        // Forced visible because this dialog always offers two choices.
        secondButton.setVisibility(View.VISIBLE);

        messagelabel.setText(Html.fromHtml(message));
        warninglabel.setGravity(4);

        firstButton.setText(firstButtonName);
        secondButton.setText(secondButtonName);

        warninglabel.setText(title);

        if(!isTitleRequired)
        {
            warninglabel.setVisibility(View.GONE);
        }

        firstButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                generalPopup.dismiss();
            }
        });



        secondButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                generalPopup.dismiss();
                CVMMobilityApplication application = CVMMobilityApplication.getInstance();
                CvmDatabaseHelper database = application.getDatabase();
                // -1 is the fallback when no user id is saved; getUserName then returns "".
                String userName = database.getUserName(application.getPreferences().getLong(getString(R.string.USER_ID), -1));
                Fragment fragment = new PhoneNumberFragment();
                Bundle bundle = new Bundle();
                bundle.putString("From", getString(R.string.menu));
                bundle.putString(getString(R.string.Bundle_Name), userName);
                String[] languages_code_array = getResources().getStringArray(R.array.languages_code_array);
                // Finds the stored language code's position in languages_code_array, with "en"
                // used when nothing is saved; a code missing from the array gives -1, which is
                // passed on unchanged.
                int index = Arrays.asList(languages_code_array).indexOf(application.getPreferences().getString(getActivity().getString(R.string.languageCode), "en"));
                bundle.putInt(getString(R.string.Bundle_Language), index);
                fragment.setArguments(bundle);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Clears the stack the same way navigateTo does, so the phone number screen
                // becomes the sole entry.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.replace(R.id.activity_base_frame_container, fragment, tag);
                ft.addToBackStack(tag);
                ft.commit();
            }
        });

        generalPopup.show();
    }

	public void onClick(View v)
	{
		String tag = "";
		switch (v.getId())
		{
		case R.id.fragment_left_menu_rel_home:
			tag  = HomeFragment.class.getSimpleName();
			break;

		case R.id.fragment_left_menu_rel_settings:
			tag  = SettingsFragment.class.getSimpleName();
			break;

		case R.id.fragment_left_menu_rel_my_appintments:

			tag  = MyAppointmentFragment.class.getSimpleName();
			break;

		case R.id.fragment_left_menu_rel_change_number:

			tag  = PhoneNumberFragment.class.getSimpleName();

			break;

		case R.id.fragment_left_menu_rel_privacy_policy:

			tag  = "PrivacyPolicy";

			break;

		default:
			// Views without a mapping return here, before navigateTo, so the drawer stays open.
			return;
		}

		navigateTo(tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent, so the layout root's layout parameters are not applied.
		View rootView = inflater.inflate(R.layout.fragment_left_menu, null);
		initViews(rootView);
		return rootView;
	}

}
