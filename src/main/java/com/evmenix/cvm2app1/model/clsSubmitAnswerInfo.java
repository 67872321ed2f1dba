/*
 * One answer to submit. Question_ID is a primitive long and so always has a value (0 if never
 * set). Answer_ID and RatingValue are boxed Longs that stay null unless set, so an entry can carry
 * a chosen option, a rating, free AnswerText or any mix, with null marking what was not given.
 */
package com.evmenix.cvm2app1.model;

public class clsSubmitAnswerInfo {
    private long Question_ID;
    private Long Answer_ID = null;
    private String AnswerText;
    private Long RatingValue = null;

    public String getAnswerText() {
        return AnswerText;
    }

    public void setAnswerText(String answerText) {
        AnswerText = answerText;
    }

    public Long getAnswer_ID() {
        return Answer_ID;
    }

    public void setAnswer_ID(Long answer_ID) {
        Answer_ID = answer_ID;
    }

    public long getQuestion_ID() {
        return Question_ID;
    }

    public void setQuestion_ID(long question_ID) {
        Question_ID = question_ID;
    }

    public Long getRatingValue() {
        return RatingValue;
    }

    public void setRatingValue(Long ratingValue) {
        RatingValue = ratingValue;
    }

}
