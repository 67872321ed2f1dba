/*
 * First-run screen that collects a name and a language before phone verification. The spinner
 * drives selectLanguage, which maps the position to a code, applies the locale, stores the code
 * and index as preferences and relabels the visible texts; onCreate restores the saved index
 * first. Next validates the name and saves the name and language. When the network check passes,
 * it starts PhoneNumberVerificationActivity with both values as extras and finishes. Tapping the
 * privacy text opens its URL in an external viewer.
 */
package com.evmenix.cvm2app1.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

@SuppressWarnings("FieldCanBeLocal")
public class LoginActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    private EditText nameEdit = null;
    private Spinner languageSpinner = null;
    private Button nextButton = null;
    private TextView privacyPolicyText;

    private void showPrivacyPolicy() {
        // The underline marks the text as a link. It is rebuilt on each language change so it
        // takes the current string.
        String privacyPolicy = "<u>" + getString(R.string.privacy_policy) + "</u>";
        privacyPolicyText.setText(Html.fromHtml(privacyPolicy));
    }

    private void selectLanguage(int selectedPosition, boolean isCalledFromActivity) {
        String[] languageArray = getResources().getStringArray(R.array.languages_code_array);
        // The position indexes languages_code_array directly, so the spinner entries must follow
        // the same order. An index past the array's end throws ArrayIndexOutOfBoundsException.
        String languageCode = languageArray[selectedPosition];

        AppUtils.setLocale(this, languageCode);
        CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.languageCode), languageCode);
        CVMMobilityApplication.getInstance().setIntPreference(getString(R.string.language_index), selectedPosition);

        // Only proceedToVerification passes true, just before it leaves this screen, so relabeling
        // is skipped there; onCreate and spinner events pass false.
        if (!isCalledFromActivity) {
            // Keeps the spinner in step when the position came from onCreate; for a spinner event
            // it already shows that position.
            languageSpinner.setSelection(selectedPosition);
            nextButton.setText(getString(R.string.next));
            showPrivacyPolicy();
            ((TextView) findViewById(R.id.activity_login_txt_language_label)).setText(getString(R.string.language));
            ((TextView) findViewById(R.id.activity_login_txt_name_label)).setText(getString(R.string.name));
            ((TextView) findViewById(R.id.activity_login_txt_settings)).setText(getString(R.string.settings));

        }
    }

    private void bindViews() {
        nameEdit = (EditText) findViewById(R.id.activity_login_edt_name);
        languageSpinner = (Spinner) findViewById(R.id.activity_login_spn_language);
        nextButton = (Button) findViewById(R.id.activity_login_btn_next);
        privacyPolicyText = (TextView) findViewById(R.id.activity_login_txt_privacy_policy);

        // Set listeners.
        nextButton.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
        languageSpinner.setOnItemSelectedListener(this);
        showPrivacyPolicy();
    }

    private void proceedToVerification() {
        // Because the name is trimmed, a name of only spaces counts as empty and surrounding
        // spaces are never stored.
        String name = nameEdit.getText().toString().trim();

        //  check validation
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            AppUtils.showCustomAlert(this, getString(R.string.app_name), getString(R.string.message_required_fields), getString(R.string.ok), false, true);
            nameEdit.requestFocus();
        } else {
            // Name and language index are saved before the network check, so they persist even
            // when that check fails.
            CVMMobilityApplication.getInstance().setStringPreference(getString(R.string.Bundle_Name), name);
            CVMMobilityApplication.getInstance().setIntPreference(getString(R.string.Bundle_Language), languageSpinner.getSelectedItemPosition());

            // When the check fails, nothing more happens here and the screen stays.
            if (AppUtils.checkNetworkWithMessage(this, true, false, getString(R.string.check_internet_connection))) {
                selectLanguage(languageSpinner.getSelectedItemPosition(), true);
                Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
                intent.putExtra(getString(R.string.Bundle_Name), name);
                intent.putExtra(getString(R.string.Bundle_Language), languageSpinner.getSelectedItemPosition());
                startActivity(intent);
                // Finishing removes this screen, so back from verification does not return here.
                finish();
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_login_btn_next: {
                proceedToVerification();
                break;
            }

            case R.id.activity_login_txt_privacy_policy: {
                String url = getString(R.string.privacy_policy_url);
                // ACTION_VIEW hands the URL to an app that can show it; if no app can,
                // startActivity throws ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.activity_login);

        bindViews();
        // The spinner starts at the saved language index, with 0 as the default, and that language
        // is applied.
        languageSpinner.setSelection(CVMMobilityApplication.getInstance().getPreferences().getInt(getString(R.string.language_index), 0));
        selectLanguage(languageSpinner.getSelectedItemPosition(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Hide keyboard
        AppUtils.hideKeyboard(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Every spinner choice applies and stores the language at once, before Next is pressed.
        // Spinner also reports the initial selection once after layout, so this runs after
        // onCreate as well.
        selectLanguage(position, false);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Intentionally kept blank
    }

}
