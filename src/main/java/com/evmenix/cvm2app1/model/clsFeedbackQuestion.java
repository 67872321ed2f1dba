/*
 * A feedback question as Gson maps it. The JSON keys Type and RatingType fill enum fields through
 * @SerializedName, and each enum constant is matched by a digit string. Answers holds the
 * selectable clsFeedbackAnswer options, each with its own ID, text and Order. Both the question
 * and each answer keep a selectedPosition that starts at -1 and changes only through its setter.
 */
package com.evmenix.cvm2app1.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class clsFeedbackQuestion {
    private String ID;
    private String Text;
    /**
     * The JSON key Type fills this field even though the accessors are named getQuestionType and
     * setType. Gson reads and writes the field directly, so accessor names do not affect the
     * mapping.
     */
    @SerializedName("Type")
    private QuestionType questionType;
    @SerializedName("RatingType")
    private RatingType ratingType;
    private int RatingStartValue;
    private int RatingEndValue;
    private String RatingStartCaption;
    private String RatingEndCaption;
    private String AnswerText;
    /**
     * Options for this question, stored as the same list object passed to setAnswers. Null when
     * absent from the data.
     */
    private List<clsFeedbackAnswer> Answers;
    /**
     * -1 lies outside every list index, so it cannot be confused with position 0, the first
     * answer. It is the value before any selection is stored.
     */
    private int selectedPosition = -1;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getText() {
        return Text;
    }

    public void setText(String Text) {
        this.Text = Text;
    }

    public QuestionType getQuestionType() {
        return questionType;
    }

    public void setType(QuestionType type) {
        this.questionType = type;
    }

    public RatingType getRatingType() {
        return ratingType;
    }

    public void setRatingType(RatingType ratingType) {
        this.ratingType = ratingType;
    }

    public int getRatingStartValue() {
        return RatingStartValue;
    }

    public void setRatingStartValue(int RatingStartValue) {
        this.RatingStartValue = RatingStartValue;
    }

    public int getRatingEndValue() {
        return RatingEndValue;
    }

    public void setRatingEndValue(int RatingEndValue) {
        this.RatingEndValue = RatingEndValue;
    }

    public String getRatingStartCaption() {
        return RatingStartCaption;
    }

    public void setRatingStartCaption(String RatingStartCaption) {
        this.RatingStartCaption = RatingStartCaption;
    }

    public String getRatingEndCaption() {
        return RatingEndCaption;
    }

    public void setRatingEndCaption(String RatingEndCaption) {
        this.RatingEndCaption = RatingEndCaption;
    }

    public String getAnswerText() {
        return AnswerText;
    }

    public void setAnswerText(String AnswerText) {
        this.AnswerText = AnswerText;
    }

    public List<clsFeedbackAnswer> getAnswers() {
        return Answers;
    }

    public void setAnswers(List<clsFeedbackAnswer> Answers) {
        this.Answers = Answers;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * A static nested class, so Gson builds it through its constructor and selectedPosition starts
     * at -1.
     */
    public static class clsFeedbackAnswer {
        private String ID;
        private String Text;
        /**
         * Stored only. Nothing in this class sorts Answers by it, so any ordering by Order is up
         * to the caller.
         */
        private int Order;
        private int selectedPosition = -1;

        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getText() {
            return Text;
        }

        public void setText(String Text) {
            this.Text = Text;
        }

        public int getOrder() {
            return Order;
        }

        public void setOrder(int Order) {
            this.Order = Order;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setSelectedPosition(int selectedPosition) {
            this.selectedPosition = selectedPosition;
        }
    }

    /**
     * Matched by the annotation strings, not by constant order. For example, "Type": 2 or "Type":
     * "2" yields MultiChoiceWithMultiSelect, and a value with no matching string leaves
     * questionType null. Reordering constants is harmless, but editing the strings changes which
     * input maps where.
     */
    public enum QuestionType {
        @SerializedName("0")
        Rating,
        @SerializedName("1")
        MultiChoice,
        @SerializedName("2")
        MultiChoiceWithMultiSelect,
        @SerializedName("3")
        FreeText
    }

    /**
     * Same mapping rule as QuestionType, over five values, 0 to 4. For example, "RatingType": 3
     * gives SmileyFaces, and an unmatched value leaves ratingType null.
     */
    public enum RatingType {
        @SerializedName("0")
        Radio,
        @SerializedName("1")
        Slider,
        @SerializedName("2")
        Stars,
        @SerializedName("3")
        SmileyFaces,
        @SerializedName("4")
        Text
    }
}
