/*
 * Renders feedback questions as ListView rows and writes each answer the user gives back into the
 * same question objects the caller passed in. getView asks getItemViewType for a layout code,
 * inflates that layout once into a view holder kept on the row, and then calls the matching bind
 * method. Each bind method fills the captions and controls from the question and attaches a
 * listener. Each listener finds its question through the position stored in a control's tag, so a
 * recycled row always writes to the question it was last bound to. All listeners except the
 * multi-select check boxes write only while the fragment is added and visible.
 */
package com.evmenix.cvm2app1.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmenix.cvm2app1.fragment.FeedbackFragment;
import com.evmenix.cvm2app1.model.clsFeedbackQuestion;
import com.evmenix.cvm2app1.util.AppUtils;

import et.ethiotelecom.mobilebooking.R;

import java.util.List;
import java.util.Locale;

public class FeedbackQuestionAdapter extends ArrayAdapter<clsFeedbackQuestion>
{
	/**
	 * View type codes returned by getItemViewType. ListView uses them to index its per-type
	 * recycle pools, so they must stay between 0 and TYPE_COUNT - 1. Code 4 is never returned.
	 */
	private final int TYPE_RADIO = 0;
	private final int TYPE_SLIDER = 1;
	private final int TYPE_STARS = 2;
	private final int TYPE_SMILEY_FACES = 3;
	private final int TYPE_RESERVED_4 = 4;
	private final int TYPE_MULTI_CHOICE = 5;
	private final int TYPE_MULTI_SELECT = 6;
	private final int TYPE_FREE_TEXT = 7;
	/**
	 * Returned for unrecognised question or rating types; getView inflates no row for it.
	 */
	private final int TYPE_OTHER = 8;
	/**
	 * Reported by getViewTypeCount, so codes 0 to 8 are all valid.
	 */
	private final int TYPE_COUNT = 9;

	private final Activity activity;
	/**
	 * The listeners change these objects in place, so whoever holds the same list sees the
	 * answers.
	 */
	private final List<clsFeedbackQuestion> questions;
	private final FeedbackFragment fragment;
	/**
	 * The smiley listener uses it to reach the row showing a question and swap that row's face
	 * image.
	 */
	private final ListView listView;

	public FeedbackQuestionAdapter(Activity activity, List<clsFeedbackQuestion> questions, FeedbackFragment fragment, ListView listView)
	{
		// The layout given to the base class is not used for rows, because getView inflates its
		// own layout for each type.
		super(activity, R.layout.row_feedback_multichoice, questions);
		this.activity = activity;
		this.questions = questions;
		this.fragment = fragment;
		this.listView = listView;
		
		// Set once per adapter; it replaces any touch listener already on the list.
		listView.setOnTouchListener(new View.OnTouchListener() {
			// Hides the soft keyboard whenever the list is touched; the touch is not consumed.
			public boolean onTouch(View v, MotionEvent event) {
				AppUtils.hideKeyboard(activity);
				return false;
			}
		});
	}

	/**
	 * Only the fields that belong to the row's type are set and the rest stay null. A holder must
	 * therefore be bound only by the method for its own type, which getView guarantees by keying
	 * on the type.
	 */
	static class FeedbackViewHolder
	{
		protected TextView questionText;
		protected TextView rightCaption;
		protected TextView leftCaption;
		protected RadioGroup radioGroup;
		protected RatingBar ratingBar;
		protected ImageView image;
		protected SeekBar slider;
		protected EditText editText;
		protected LinearLayout multiSelectLayout;
	}

	/**
	 * Rebuilds the group with one button for each value from the start value to the end value
	 * inclusive; for example, start 1 and end 5 gives buttons 1 to 5. Each button's id and tag are
	 * its value, so the group's checked id is the rating itself. The button matching the stored
	 * selection is checked as it is created.
	 */
	private void populateRadioRating(int questionIndex, RadioGroup radioGroup)
	{
		radioGroup.setOrientation(RadioGroup.HORIZONTAL);
		// A recycled row still holds the buttons of the question it showed before, so they are
		// cleared first.
		radioGroup.removeAllViews();

		int startValue = questions.get(questionIndex).getRatingStartValue();
		int endValue = questions.get(questionIndex).getRatingEndValue();

		int groupWidth = radioGroup.getWidth();
		int groupHeight = radioGroup.getHeight();
		
		int buttonWidth = groupWidth/(endValue - startValue + 1);
		int buttonHeight = groupHeight;

		for (int i = startValue; i <= endValue; i++)
		{
			RadioButton radioButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.row_feedback_radio_button, null);

			radioButton.setId(i);
			radioButton.setTag(i);
			radioButton.setText(Integer.toString(i));
						
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
			// Every button gets the same weight, so the spare width of the group is split evenly
			// among them.
			lp.weight = 5f/100f;
			radioButton.setLayoutParams(lp);
			
			radioButton.setTextSize(15);
			// The transparent drawable hides the standard radio circle, leaving only the number.
			radioButton.setButtonDrawable(activity.getResources().getDrawable(android.R.color.transparent ));
			radioButton.setChecked(questions.get(questionIndex).getSelectedPosition() == i);

			radioGroup.addView(radioButton);
		}
	}

	private void bindRadioItem(final int position, FeedbackViewHolder holder)
	{
    	// Set before the buttons are rebuilt, because the listener locates its question through
    	// this tag whenever the group reports a checked change.
    	holder.radioGroup.setTag(position);
		holder.questionText.setText(questions.get(position).getText());
		holder.rightCaption.setText(questions.get(position).getRatingEndCaption());
		holder.leftCaption.setText(questions.get(position).getRatingStartCaption());

		populateRadioRating(position, holder.radioGroup);

        // Stores the checked id, which equals the chosen rating value because populateRadioRating
        // uses values as ids.
        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                if(fragment.isAdded())
                {
	                if(fragment.isVisible())
	                {
	                	try
	                	{
	                        int index = (int)group.getTag();
		                    questions.get(index).setSelectedPosition(checkedId);
	                	}
	                	catch(Exception ex)
	                	{
	                		// A failure is only printed, and the question keeps its previous
	                		// value.
	                		ex.printStackTrace();
	                	}
	                }
                }
            }
        });
	}

	/**
	 * Only the end value sets the range; the bar runs from 0, so the start value plays no part
	 * here.
	 */
	private void bindSliderItem(final int position, FeedbackViewHolder holder)
	{
    	holder.slider.setTag(position);
		holder.questionText.setText(questions.get(position).getText());
		holder.rightCaption.setText(questions.get(position).getRatingEndCaption());
		holder.leftCaption.setText(questions.get(position).getRatingStartCaption());
		int maxProgress = questions.get(position).getRatingEndValue();
		// A recycled row's listener would write the restored value into this question.
		holder.slider.setOnSeekBarChangeListener(null);
		holder.slider.setMax(maxProgress);
		// The bar clamps progress into 0..max, so a stored -1 shows as 0. The listener is detached
		// at this point, so the clamped value is not written back.
		holder.slider.setProgress(questions.get(position).getSelectedPosition());

		holder.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // Progress is stored whether the change came from the user or from code.
                if(fragment.isAdded())
                {
	                if(fragment.isVisible())
	                {
	                	try
	                	{
	                		int index = (int)seekBar.getTag();
                            questions.get(index).setSelectedPosition(progress);
	                	}
	                	catch(Exception ex)
	                	{
	                		ex.printStackTrace();
	                	}
	                }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
	}

	private void bindStarsItem(final int position, FeedbackViewHolder holder)
	{
    	holder.ratingBar.setTag(position);
		holder.questionText.setText(questions.get(position).getText());
		holder.rightCaption.setText(questions.get(position).getRatingEndCaption());
		holder.leftCaption.setText(questions.get(position).getRatingStartCaption());
		// A recycled row's listener would write the restored value into this question.
		holder.ratingBar.setOnRatingBarChangeListener(null);
		// The end value sets the number of stars and the step is 1, so ratings are whole numbers
		// from 0 to the end value; for example, end 5 gives five stars.
		holder.ratingBar.setNumStars(questions.get(position).getRatingEndValue());
		holder.ratingBar.setRating(questions.get(position).getSelectedPosition());
		holder.ratingBar.setStepSize(1);

		holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
                if(fragment.isAdded())
                {
	                if(fragment.isVisible())
	                {
	                	try
	                	{
	                		int index = (int)ratingBar.getTag();
                            // The cast truncates; with a step of 1 the rating is already whole.
                            questions.get(index).setSelectedPosition((int)rating);
	                	}
	                	catch(Exception ex)
	                	{
	                		ex.printStackTrace();
	                	}
	                }
                }
			}
		});
	}

	/**
	 * Maps progress 0..end onto face1..face10. For example, with end value 5 and progress 3,
	 * (3*9)/5+1 = 6, giving "face6"; progress 0 gives face1 and progress equal to the end value
	 * gives face10. The drawable is looked up by name at run time, so the face images must keep the
	 * names face1 to face10 in the app's resource package.
	 */
	private int faceResourceId(int progress, int maxProgress)
	{
		int imageIndex = ((progress * (10 - 1)) / maxProgress) + 1;
		String imageName = String.format(Locale.ENGLISH, "face%d", imageIndex);
		// getIdentifier returns 0 when no drawable has that name.
		return activity.getResources().getIdentifier(imageName, "drawable", activity.getPackageName());
	}

	private void bindSmileyItem(final int position, FeedbackViewHolder holder)
	{
		// The tag goes on the slider because the listener starts from the seek bar it receives.
		holder.slider.setTag(position);
		holder.questionText.setText(questions.get(position).getText());
		holder.rightCaption.setText(questions.get(position).getRatingEndCaption());
		holder.leftCaption.setText(questions.get(position).getRatingStartCaption());
		int maxProgress = questions.get(position).getRatingEndValue();
		// A recycled row's listener would write the restored value into this question.
		holder.slider.setOnSeekBarChangeListener(null);
		holder.slider.setMax(maxProgress);
		holder.slider.setProgress(questions.get(position).getSelectedPosition());
		// The face follows the slider as the listener below sets it, so a recycled row does not
		// keep the previous question's face.
		if (maxProgress > 0)
			holder.image.setImageResource(faceResourceId(holder.slider.getProgress(), maxProgress));

		holder.slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if(fragment.isAdded())
                {
	                if(fragment.isVisible())
	                {
	                	try
	                	{
	                		int index = (int)seekBar.getTag();
                            questions.get(index).setSelectedPosition(progress);
	                		// This check ensures the row found for this index is a smiley row that
	                		// has an image view.
	                		if(getItemViewType(index) == TYPE_SMILEY_FACES)
		                	{
		                		// getChildViewAt gives the on-screen row when the index is
		                		// visible; otherwise it gives a newly built row that is not
		                		// attached to the list.
		                		View childView = getChildViewAt(index, listView);
			                	int resID = faceResourceId(progress, questions.get(index).getRatingEndValue());
			                	ImageView image = (ImageView)childView.findViewById(R.id.image);
			                	// An id of 0 makes getDrawable throw. The catch below prints the
			                	// error, and the progress has already been saved by then.
			                	image.setImageDrawable(activity.getResources().getDrawable(resID));
		                	}
	                	}
	                	catch(Exception ex)
	                	{
	                		ex.printStackTrace();
	                	}
	                }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
	}

	/**
	 * Builds one full-width button per answer. Each button's id is the answer's ID parsed as an
	 * integer, so the question's selected position holds an answer ID, not a list index. An ID
	 * that does not parse makes parseInt throw. Buttons get the normal style, and the stored
	 * answer, if any, gets the pressed style; the listener repeats that styling on every change.
	 */
	private void bindMultiChoiceItem(final int position, FeedbackViewHolder holder)
	{
    	holder.radioGroup.setTag(position);
		holder.questionText.setText(questions.get(position).getText());
		holder.radioGroup.check(questions.get(position).getSelectedPosition());
		holder.radioGroup.removeAllViews();

		for (int i = 0; i < questions.get(position).getAnswers().size(); i++)
		{
			LayoutInflater vi = LayoutInflater.from(activity);
			RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

			RadioButton radioButton = (RadioButton) vi.inflate(R.layout.row_feedback_multichoice_button, null);
			radioButton.setId(Integer.parseInt(questions.get(position).getAnswers().get(i).getID()));
			radioButton.setTag(i);

			radioButton.setText(questions.get(position).getAnswers().get(i).getText());
			radioButton.setTextColor(Color.WHITE);
			radioButton.setTextSize(15);
			radioButton.setBackgroundResource(R.drawable.selection);

			lp.setMargins(15, 15, 15, 15);
			radioButton.setGravity(Gravity.CENTER);
			radioButton.setLayoutParams(lp);
			radioButton.setButtonDrawable(activity.getResources().getDrawable(android.R.color.transparent ));

			holder.radioGroup.addView(radioButton);
		}

		// Reset every button to the normal background and text colour before the stored choice is
		// highlighted.
		for (int i = 0; i < holder.radioGroup.getChildCount(); i++) {
			RadioButton childRadioButton = (RadioButton) holder.radioGroup.getChildAt(i);
			childRadioButton.setBackgroundResource(R.drawable.bg_btn_normal);
			childRadioButton.setTextColor(activity.getResources().getColor(R.color.ButtonDefaultStateForeColor));
		}

		// Checked after the buttons exist so the group can find the button with that id; -1 leaves
		// nothing checked.
		holder.radioGroup.check(questions.get(position).getSelectedPosition());

		// The stored id must belong to one of this question's answers, because findViewById is
		// expected to return its button here.
		if (questions.get(position).getSelectedPosition() != -1) {
			RadioButton selectedRadioButton = (RadioButton) holder.radioGroup.findViewById(questions.get(position).getSelectedPosition());
			selectedRadioButton.setBackgroundResource(R.drawable.bg_btn_pressed);
			selectedRadioButton.setTextColor(activity.getResources().getColor(R.color.ButtonSelectedStateForeColor));
		}

		// Stores the checked answer ID and then restyles the whole group, so only the checked
		// button carries the pressed background and selected text colour.
		holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
                if(fragment.isAdded())
                {
	                if(fragment.isVisible())
	                {
	                	int index;

	                	try
	                	{
	                		index = (int)group.getTag();

                            questions.get(index).setSelectedPosition(checkedId);

							for (int i = 0; i < group.getChildCount(); i++) {
								RadioButton childRadioButton = (RadioButton) group.getChildAt(i);
								childRadioButton.setBackgroundResource(R.drawable.bg_btn_normal);
								childRadioButton.setTextColor(activity.getResources().getColor(R.color.ButtonDefaultStateForeColor));
							}

	                		// A cleared check reports -1, which leaves every button in the normal
	                		// style.
	                		if(questions.get(index).getSelectedPosition() > -1)
                            {
								RadioButton selectedRadioButton = (RadioButton) group.findViewById(questions.get(index).getSelectedPosition());
								selectedRadioButton.setBackgroundResource(R.drawable.bg_btn_pressed);
								selectedRadioButton.setTextColor(activity.getResources().getColor(R.color.ButtonSelectedStateForeColor));
	                		}
	                	}
	                	catch(Exception ex)
	                	{
	                		ex.printStackTrace();
	                	}
	                }
                }
			}
		});
	}

	/**
	 * Each answer gets a check box, and the answer's selected position records its state: the box
	 * id, which is the answer ID, when ticked, and -1 when not. The local listener finds the
	 * answer through the box's tag, which is its index in the answers list, and the question
	 * through the tag on the parent layout. One listener instance therefore serves every box in
	 * the row.
	 */
	private void bindMultiSelectItem(final int position, FeedbackViewHolder holder)
	{
		class AnswerCheckListener implements CheckBox.OnCheckedChangeListener
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				int index = (int)buttonView.getTag();
				LinearLayout layout = (LinearLayout)buttonView.getParent();
				int qIndex = (int)layout.getTag();
				questions.get(qIndex).getAnswers().get(index).setSelectedPosition(isChecked ? buttonView.getId() : -1);
			}
		}

		AnswerCheckListener listener = new AnswerCheckListener();

		List<clsFeedbackQuestion.clsFeedbackAnswer> answers = questions.get(position).getAnswers();
		holder.multiSelectLayout.setTag(position);
		holder.questionText.setText(questions.get(position).getText());
		// Removing the old boxes also drops their listeners.
		holder.multiSelectLayout.removeAllViews();

		for(int i = 0; i < answers.size(); i++)
		{
			CheckBox chk = new CheckBox(activity);
			chk.setId(Integer.parseInt(answers.get(i).getID()));
			chk.setTag(i);
			chk.setText(answers.get(i).getText());
			chk.setTextSize(15f);
			chk.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			chk.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			// The state is restored before the listener is attached, so restoring it writes
			// nothing back.
			chk.setChecked(answers.get(i).getSelectedPosition() != -1);
			chk.setOnCheckedChangeListener(listener);
			holder.multiSelectLayout.addView(chk);
		}
	}

	/**
	 * Shows the stored answer text and attaches a watcher that saves edits into a question.
	 */
	private void bindTextItem(final int position, FeedbackViewHolder holder)
	{
    	holder.editText.setTag(position);
		holder.questionText.setText(questions.get(position).getText());
		holder.editText.setText(questions.get(position).getAnswerText());

		holder.editText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
                if(fragment.isAdded())
                {
	                if(fragment.isVisible())
	                {
	                	try
	                	{
							// Focus decides which question is written: the focused view must be,
							// or contain, the view with id text, and that view's tag gives the
							// question index. Text set from code on an unfocused row differs from
							// the focused field's text unless the two happen to match, and in that
							// case it is not saved.
							View cf=activity.getCurrentFocus();
							if (cf!=null) {
								EditText et=(EditText)cf.findViewById(R.id.text);
								// Only update the model from the focused edit control whose text matches this change.
								if (et!=null) {
									if (et.getText().toString().equals(s.toString())) { // contents must match
										int index = (int) et.getTag();
										questions.get(index).setAnswerText(s.toString());
									}
								}
							}
	                	}
	                	catch(Exception ex)
	                	{
	                		ex.printStackTrace();
	                	}
	                }
                }
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}
		} );
	}

	/**
	 * Returns the row view for an adapter index. For example, with first visible position 10 and 6
	 * children, indexes 10 to 15 are live, so index 12 is child 2. Outside that range it asks the
	 * adapter for a new row with no recycled view.
	 */
	public View getChildViewAt(int index, ListView listView)
	{
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (index < firstListItemPosition || index > lastListItemPosition )
			return listView.getAdapter().getView(index, null, listView);
		else
			return listView.getChildAt(index - firstListItemPosition);
	}

	/**
	 * Rating questions map to a code by their rating type and other questions by their question
	 * type; unknown types give TYPE_OTHER. A null type makes the switch throw a
	 * NullPointerException.
	 */
	@Override
	public int getItemViewType(int position)
	{
		clsFeedbackQuestion.QuestionType questionType = questions.get(position).getQuestionType();

		switch(questionType)
		{
			case Rating:
				clsFeedbackQuestion.RatingType ratingType = questions.get(position).getRatingType();

				switch(ratingType)
				{
					case Radio:
						return TYPE_RADIO;

					case Slider:
						return TYPE_SLIDER;

					case Stars:
						return TYPE_STARS;

					case SmileyFaces:
						return TYPE_SMILEY_FACES;

					default:
						return TYPE_OTHER;
				}

			case MultiChoice:
				return TYPE_MULTI_CHOICE;

			case MultiChoiceWithMultiSelect:
				return TYPE_MULTI_SELECT;

			case FreeText:
				return TYPE_FREE_TEXT;

			default:
				return TYPE_OTHER;
		}
	}

	/**
	 * A null convertView means a new row, so the layout for the type is inflated and its views are
	 * stored in a holder set as the row's tag. Otherwise the ListView passes a row of the same
	 * type and the holder is reused. In both cases the bind method for the type then refreshes the
	 * row.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		FeedbackViewHolder holder;
		View rowView = convertView;

		if (rowView == null)
		{
			LayoutInflater inflater = activity.getLayoutInflater();
			holder = new FeedbackViewHolder();

			switch(type)
			{
				case TYPE_RADIO:
					rowView = inflater.inflate(R.layout.row_feedback_radio, null);
					holder.questionText = (TextView)rowView.findViewById(R.id.quesiton);
					holder.radioGroup = (RadioGroup)rowView.findViewById(R.id.check);
					holder.rightCaption = (TextView)rowView.findViewById(R.id.right);
					holder.leftCaption = (TextView)rowView.findViewById(R.id.left);

					// These id-keyed tags store the same views as the holder; binding reads only
					// the holder.
					rowView.setTag(R.id.quesiton, holder.questionText);
					rowView.setTag(R.id.check, holder.radioGroup);
					rowView.setTag(R.id.right, holder.rightCaption);
					rowView.setTag(R.id.left, holder.leftCaption);
					break;
				case TYPE_SLIDER:
					rowView = inflater.inflate(R.layout.row_feedback_slider, null);
					holder.questionText = (TextView)rowView.findViewById(R.id.quesiton);
					holder.slider = (SeekBar)rowView.findViewById(R.id.slider);
					holder.rightCaption = (TextView)rowView.findViewById(R.id.right);
					holder.leftCaption = (TextView)rowView.findViewById(R.id.left);

					rowView.setTag(R.id.quesiton, holder.questionText);
					rowView.setTag(R.id.slider, holder.slider);
					rowView.setTag(R.id.right, holder.rightCaption);
					rowView.setTag(R.id.left, holder.leftCaption);
					break;
				case TYPE_STARS:
					rowView = inflater.inflate(R.layout.row_feedback_stars, null);
					holder.questionText = (TextView)rowView.findViewById(R.id.quesiton);
					holder.ratingBar = (RatingBar)rowView.findViewById(R.id.ratingBar);
					holder.rightCaption = (TextView)rowView.findViewById(R.id.right);
					holder.leftCaption = (TextView)rowView.findViewById(R.id.left);

					rowView.setTag(R.id.quesiton, holder.questionText);
					rowView.setTag(R.id.ratingBar, holder.ratingBar);
					rowView.setTag(R.id.right, holder.rightCaption);
					rowView.setTag(R.id.left, holder.leftCaption);
					break;
				case TYPE_SMILEY_FACES:
					rowView = inflater.inflate(R.layout.row_feedback_smileyfaces, null);
					holder.questionText = (TextView)rowView.findViewById(R.id.quesiton);
					holder.image = (ImageView)rowView.findViewById(R.id.image);
					holder.slider = (SeekBar)rowView.findViewById(R.id.slider);
					holder.rightCaption = (TextView)rowView.findViewById(R.id.right);
					holder.leftCaption = (TextView)rowView.findViewById(R.id.left);

					rowView.setTag(R.id.quesiton, holder.questionText);
					rowView.setTag(R.id.image, holder.image);
					rowView.setTag(R.id.slider, holder.slider);
					rowView.setTag(R.id.right, holder.rightCaption);
					rowView.setTag(R.id.left, holder.leftCaption);
					break;
				case TYPE_MULTI_CHOICE:
					rowView = inflater.inflate(R.layout.row_feedback_multichoice, null);
					holder.questionText = (TextView)rowView.findViewById(R.id.quesiton);
					holder.radioGroup = (RadioGroup)rowView.findViewById(R.id.check);

					rowView.setTag(R.id.quesiton, holder.questionText);
					rowView.setTag(R.id.check, holder.radioGroup);
					break;
				case TYPE_MULTI_SELECT:
					rowView = inflater.inflate(R.layout.row_feedback_multiselect, null);
					holder.questionText = (TextView)rowView.findViewById(R.id.quesiton);
					holder.multiSelectLayout = (LinearLayout)rowView.findViewById(R.id.layout);

					rowView.setTag(R.id.quesiton, holder.questionText);
					rowView.setTag(R.id.layout, holder.multiSelectLayout);
					break;
				case TYPE_FREE_TEXT:
					rowView = inflater.inflate(R.layout.row_feedback_text, null);
					holder.questionText = (TextView)rowView.findViewById(R.id.quesiton);
					holder.editText = (EditText)rowView.findViewById(R.id.text);

					rowView.setTag(R.id.quesiton, holder.questionText);
					rowView.setTag(R.id.text, holder.editText);
					break;
				default:
					// TYPE_OTHER has no layout, so no row is produced for it.
					return null;
			}

			// The plain tag holds the holder, and the id-keyed tags above do not overwrite it.
			rowView.setTag(holder);
		}
		else
		{
			holder = (FeedbackViewHolder)rowView.getTag();
		}

		switch(type)
		{
			case TYPE_RADIO:
				bindRadioItem(position, holder);
				break;
			case TYPE_SLIDER:
				bindSliderItem(position, holder);
				break;
			case TYPE_STARS:
				bindStarsItem(position, holder);
				break;
			case TYPE_SMILEY_FACES:
				bindSmileyItem(position, holder);
				break;
			case TYPE_MULTI_CHOICE:
				bindMultiChoiceItem(position, holder);
				break;
			case TYPE_MULTI_SELECT:
				bindMultiSelectItem(position, holder);
				break;
			case TYPE_FREE_TEXT:
				bindTextItem(position, holder);
				break;
		}

		return rowView;
	}

	/**
	 * Nine codes, so every value from 0 to 8 that getItemViewType returns is in range.
	 */
	@Override
	public int getViewTypeCount()
	{
		return TYPE_COUNT;
	}
}
