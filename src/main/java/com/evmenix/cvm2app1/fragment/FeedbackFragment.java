/*
 * Presents the stored feedback questions for one visit and submits the user's answers. initViews
 * takes the feedback_id argument, and loadFeedback reads that record from the local database,
 * parses its question JSON with Gson and hands the question objects to FeedbackQuestionAdapter.
 * The Next button walks those same objects, turns each selection into answer entries, serializes
 * the request to submitJson and calls submitFeedback, which deletes the stored record on HTTP 200.
 * If the API service is missing, submitFeedback marks the request pending and onConfigReady sends
 * submitJson again once initServerConnection reports back.
 */
package com.evmenix.cvm2app1.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evmenix.cvm2app1.CVMMobilityApplication;
import com.evmenix.cvm2app1.adapter.FeedbackQuestionAdapter;
import com.evmenix.cvm2app1.model.FeedBackQuestionAnswerModel;
import com.evmenix.cvm2app1.model.clsError;
import com.evmenix.cvm2app1.model.clsFeedbackQuestion;
import com.evmenix.cvm2app1.model.clsSubmitAnswerInfo;
import com.evmenix.cvm2app1.model.clsSubmitInfoRequest;
import com.evmenix.cvm2app1.model.clsVisitFeedbackInfo;
import com.evmenix.cvm2app1.util.AppUtils;
import com.evmenix.cvm2app1.util.ConfigCallback;
import com.evmenix.cvm2app1.view.NavigationDrawerActivity;

import et.ethiotelecom.mobilebooking.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Serves as its own click listener and as the ConfigCallback for initServerConnection.
 */
public class FeedbackFragment extends Fragment implements View.OnClickListener, ConfigCallback {
    /**
     * Host activity set in onAttach; used for the progress dialog, alerts and the host's title
     * view.
     */
    Activity activity;
    private View rootView;
    private Button cancelButton, nextButton;
    private TextView titleText;
    ListView questionList;
    /**
     * The visit being answered; its question objects carry the selections that onClick turns into
     * answers.
     */
    clsVisitFeedbackInfo visitInfo;
    List<FeedBackQuestionAnswerModel.VisitFeedbackInfoOutEntity.QuestionsEntity>
            questions = new ArrayList<>();
    /**
     * Last serialized request, kept so onConfigReady can resend it after the connection is set up.
     */
    private String submitJson;
    /**
     * Set when a submit found no API service; onConfigReady checks it to decide whether to resend.
     */
    private boolean pendingSubmit = false;
    /**
     * Both visitId and branchId are set by loadFeedback from the stored record and sent with the
     * answers; visitId also selects which stored feedback is deleted after success.
     */
    private String visitId;
    private String branchId;


    /**
     * Only the last row of the cursor is used when several rows match the ID.
     */
    private void loadFeedback(int id) {

        // Reset first, so a missing or empty cursor leaves a fresh object instead of data from an
        // earlier load.
        visitInfo = new clsVisitFeedbackInfo();

        Cursor feedback = CVMMobilityApplication.getInstance().getDatabase().getFeedbackById(id);
        if (feedback != null && feedback.getCount() > 0) {

            feedback.moveToLast();
            // Columns are found by name, and every field below is read as a string from that last
            // row.
            int idIndex = feedback.getColumnIndex("feedback_id");
            int branchIndex = feedback.getColumnIndex("branch_id");
            int customerIndex = feedback.getColumnIndex("customer_id");
            int visitIndex = feedback.getColumnIndex("visit_id");
            int visitTimeIndex = feedback.getColumnIndex("visit_time");
            int questionIndex = feedback.getColumnIndex("question_answer_json");

            // feedback_id must hold an integer string, or Integer.valueOf throws
            // NumberFormatException.
            int dbFeedbackId = Integer.valueOf(feedback.getString(idIndex));
            branchId = feedback.getString(branchIndex);
            String customerId = feedback.getString(customerIndex);
            visitId = feedback.getString(visitIndex);
            String visitTime = feedback.getString(visitTimeIndex);
            String questionJson = feedback.getString(questionIndex);

            clsVisitFeedbackInfo feedbackInfo = new clsVisitFeedbackInfo();

            feedbackInfo.setBranchID(branchId);
            feedbackInfo.setCustomerID(customerId);
            feedbackInfo.setVisitID(visitId);
            feedbackInfo.setVisitTime(visitTime);
            List<clsFeedbackQuestion> loadedQuestions = new ArrayList<>();

            try {
                // Each array element is turned back into a string and mapped by Gson onto
                // clsFeedbackQuestion. If the JSON is malformed, the exception is printed and
                // setQuestions is not called on feedbackInfo.
                JSONArray jsonQuestions = new JSONArray(questionJson);
                for (int j = 0; j < jsonQuestions.length(); j++) {
                    JSONObject questionObject = jsonQuestions.getJSONObject(j);
                    final String objectAsString = questionObject.toString();
                    final clsFeedbackQuestion question = new Gson().fromJson(objectAsString, clsFeedbackQuestion.class);
                    loadedQuestions.add(question);
                }

                feedbackInfo.setQuestions(loadedQuestions);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            visitInfo = feedbackInfo;

            // Every question starts at -1, which onClick treats as unanswered for Rating and
            // MultiChoice questions.
            for (int i = 0; i < visitInfo.getQuestions().size(); i++)
                visitInfo.getQuestions().get(i).setSelectedPosition(-1);

            // The adapter gets the same list instance, so selections recorded on these objects are
            // what onClick later reads.
            FeedbackQuestionAdapter adapter = new FeedbackQuestionAdapter(getActivity(), visitInfo.getQuestions(), FeedbackFragment.this, questionList);
            questionList.setAdapter(adapter);

        }
        // The cursor is closed whether or not it had rows.
        if (feedback != null) feedback.close();

    }

    /**
     * Does nothing; reached when the fragment has no arguments and from onConfigReady when no
     * submit is pending.
     */
    private void onEmptyFeedback() {

    }


    /**
     * Sends the prepared JSON. When the API service is missing, the request is marked pending and
     * onConfigReady() submits it again after the connection is set up.
     */
    private void submitFeedback(final String json, final String visitId) {

        // Skips everything when the fragment is detached, since getString and the dialogs need it
        // attached.
        if (isAdded()) {
            if (CVMMobilityApplication.getInstance().getApiService() != null) {

                final ProgressDialog progressDialog = AppUtils.showProgressDialog(activity, activity.getString(R.string.please_wait), true);
                try {
                    // Retrofit's TypedByteArray uses the wsHeader string as the MIME type and the
                    // UTF-8 JSON bytes as the body.
                    TypedByteArray body = new TypedByteArray(getString(R.string.wsHeader), json.getBytes("utf-8"));
                    CVMMobilityApplication.getInstance().getApiService().submitFeedBack(body, new Callback<Void>() {
                        @Override
                        public void success(Void t, Response response) {
                            AppUtils.dismissFragmentProgress(FeedbackFragment.this, progressDialog);
                            // The stored feedback for the visit is deleted only on HTTP 200, so it
                            // remains available to be sent again otherwise. The thanks need the
                            // screen, which the user may have left.
                            if (response.getStatus() == 200) {
                                if (isAdded())
                                    AppUtils.showCustomAlert(activity, getString(R.string.app_name), getString(R.string.thank_you_for_your_feedback), getString(R.string.ok), true, true);
                                CVMMobilityApplication.getInstance().getDatabase().deleteFeedbackByVisitId(visitId);
                            }
                        }

                        @Override
                        public void failure(RetrofitError retrofitError) {
                            AppUtils.dismissFragmentProgress(FeedbackFragment.this, progressDialog);
                            if (isAdded()) {
                                try {
                                    // The error message is read as JSON into clsError. Code -3
                                    // shows nothing, and a null result from Gson, such as for a
                                    // null message, also shows nothing. A parse failure or a null
                                    // code throws into the catch, which shows the raw message
                                    // instead.
                                    clsError clsError = new Gson().fromJson(retrofitError.getMessage(), clsError.class);
                                    if (clsError != null && clsError.getCode().intValue() != -3) {
                                        AppUtils.showCustomAlert(activity, getString(R.string.app_name), clsError.getDescription(), getString(R.string.ok), true, true);

                                    }
                                } catch (Exception ex) {
                                    AppUtils.showCustomAlert(activity, getString(R.string.app_name), retrofitError.getMessage(), getString(R.string.ok), true, true);
                                }

                            }
                        }
                    });
                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a charset every Java platform must support, so this catch is not
                    // expected to run.
                    e.printStackTrace();

                }
            } else {
                // submitJson and visitId are already held in fields, so onConfigReady can repeat
                // this call unchanged.
                pendingSubmit = true;
                AppUtils.initServerConnection(getActivity(), this);

            }
        }
    }

    /**
     * Requires rootView from onCreateView and activity from onAttach. When arguments exist but
     * lack feedback_id, getInt yields 0 and that id is looked up as is.
     */
    private void initViews() {
        questionList = (ListView) rootView.findViewById(R.id.fragment_feedback_lv_feedback);
        cancelButton = (Button) rootView.findViewById(R.id.fragment_feedback_btn_cancel);
        nextButton = (Button) rootView.findViewById(R.id.fragment_feedback_btn_next);
        String title = getString(R.string.evaluation);
        titleText = (TextView) activity.findViewById(R.id.activity_base_txt_title);
        titleText.setText(title);
        nextButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (getArguments() != null) {
            int feedbackId = getArguments().getInt("feedback_id");
            loadFeedback(feedbackId);
        } else onEmptyFeedback();

    }

    public FeedbackFragment() {
        // Required empty public constructor
    }


    @Override
    public void onConfigReady() {
        // Runs after initServerConnection; with the service now available, it resends the stored
        // request only when a submit was left pending.
        if (CVMMobilityApplication.getInstance().getApiService() != null) {
            if (pendingSubmit)
                submitFeedback(submitJson, visitId);
            else onEmptyFeedback();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Cancel finishes the whole host activity without sending anything.
        if (v.getId() == cancelButton.getId()) {
            getActivity().finish();
        } else if (v.getId() == nextButton.getId()) {

            // Builds one clsSubmitAnswerInfo per answered item; unanswered questions add nothing.
            clsSubmitInfoRequest submitInfoRequest = new clsSubmitInfoRequest();
            submitInfoRequest.setSubmitAnswerInfo(new ArrayList<clsSubmitAnswerInfo>());

            for (int i = 0; i < visitInfo.getQuestions().size(); i++) {

                clsFeedbackQuestion question = visitInfo.getQuestions().get(i);
                int selectedPosition = question.getSelectedPosition();
                clsFeedbackQuestion.QuestionType type = question.getQuestionType();
                clsSubmitAnswerInfo answer = null;
                // Question IDs are parsed with Long.parseLong in every case, so each must be a
                // numeric string.
                switch (type) {
                    case Rating:
                        // For Radio, Slider, SmileyFaces and Stars, a chosen position becomes
                        // RatingValue: Stars at position 4 gives RatingValue 4 with null Answer_ID
                        // and text. Other rating types leave answer null and add nothing.
                        if (selectedPosition == -1)
                            continue;
                        clsFeedbackQuestion.RatingType ratingType = question.getRatingType();
                        switch (ratingType) {
                            case Radio:
                            case Slider:
                            case SmileyFaces:
                            case Stars:
                                answer = new clsSubmitAnswerInfo();
                                answer.setQuestion_ID(Long.parseLong(question.getID()));
                                answer.setAnswer_ID(null);
                                answer.setAnswerText(null);
                                answer.setRatingValue((long) selectedPosition);
                                break;
                            default:
                                break;
                        }
                        break;

                    case MultiChoice:
                        //Get the selected answer for a particular question
                        if (selectedPosition == -1)
                            continue;
                        // MultiChoice sends the selected position itself as Answer_ID, so position
                        // 2 is sent as Answer_ID 2.
                        answer = new clsSubmitAnswerInfo();
                        answer.setQuestion_ID(Long.parseLong(question.getID()));
                        answer.setAnswer_ID((long) selectedPosition);
                        answer.setAnswerText(null);
                        answer.setRatingValue(null);
                        break;
                    case FreeText:
                        //Get the answer of the free text question
                        if (question.getAnswerText() != null && (!question.getAnswerText().equals(""))) {
                            // FreeText adds its entry here and uses continue to skip the shared
                            // add below; null or empty text adds nothing.
                            answer = new clsSubmitAnswerInfo();
                            answer.setQuestion_ID(Long.parseLong(question.getID()));
                            answer.setAnswer_ID(null);
                            answer.setAnswerText(question.getAnswerText());
                            submitInfoRequest.getSubmitAnswerInfo().add(answer);
                        }
                        continue;

                    case MultiChoiceWithMultiSelect:
                        //Get all the answers selected for a particular question
                        List<clsFeedbackQuestion.clsFeedbackAnswer> clsFeedbackAnswers = question.getAnswers();
                        // One entry per answer whose own selected position is not -1: positions
                        // -1, 7 and 9 give two entries with Answer_IDs 7 and 9.
                        for (int index = 0; index < clsFeedbackAnswers.size(); index++) {
                            int selectedPositionAnswer = clsFeedbackAnswers.get(index).getSelectedPosition();
                            if (selectedPositionAnswer == -1)
                                continue;
                            answer = new clsSubmitAnswerInfo();
                            answer.setQuestion_ID(Long.parseLong(question.getID()));
                            answer.setAnswer_ID((long) selectedPositionAnswer);
                            answer.setAnswerText(null);
                            answer.setRatingValue(null);
                            submitInfoRequest.getSubmitAnswerInfo().add(answer);

                        }
                        continue;
                }

                // Only Rating and MultiChoice reach this add; the other cases have already added
                // their entries.
                if (answer != null)
                    submitInfoRequest.getSubmitAnswerInfo().add(answer);
            }

            // Nothing answered: warn and stop before any request is built or sent.
            if (submitInfoRequest.getSubmitAnswerInfo().size() <= 0) {
                AppUtils.showCustomAlert(getActivity(), getString(R.string.app_name), getString(R.string.please_select_one_answer), getString(R.string.ok), false, true);
                return;
            }

            // The phone number of the user under USER_ID (default -1) is sent along with an empty
            // CustomerID and the fixed "en" language prefix.
            String phoneNumber = CVMMobilityApplication.getInstance().getDatabase().getUserPhoneWithCode(CVMMobilityApplication.getInstance().getPreferences().getLong(getString(R.string.USER_ID), -1));
            submitInfoRequest.setBranchID(branchId);
            submitInfoRequest.setVisitID(visitId);
            submitInfoRequest.setCustomerMobileNumber(phoneNumber);
            submitInfoRequest.setCustomerID("");

            submitInfoRequest.setLanguagePrefix("en");
            Gson gson = new Gson();
            // Use the gson object to convert Java object to JSON object.
            submitJson = gson.toJson(submitInfoRequest);
            // The request is sent only when the network check returns true; otherwise the user
            // must tap Next again.
            if (AppUtils.checkNetworkWithSettings(getActivity(), true, false))
                submitFeedback(submitJson, visitId);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        ((NavigationDrawerActivity) getActivity()).setBackArrowIndicator(true);
        // initViews reads rootView, so it must run after the inflate above.
        initViews();

        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Restores the title when this fragment is shown again, because the title view belongs to
        // the host activity rather than this layout.
        if (!hidden) {
            String title = getString(R.string.evaluation);
            titleText.setText(title);
        }
    }
}
