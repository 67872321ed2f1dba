package com.evmenix.cvm2app1.model;

/**
 * Wraps a single nested result entity with a code and a description. The entity is static, so it
 * can be built on its own and then attached with the setter. The outer field starts null.
 */
public class SubmitFeedbackResult {
    private SubmitFeedbackAnswersResultEntity SubmitFeedbackAnswersResult;

    public SubmitFeedbackAnswersResultEntity getSubmitFeedbackAnswersResult() {
        return SubmitFeedbackAnswersResult;
    }

    public void setSubmitFeedbackAnswersResult(SubmitFeedbackAnswersResultEntity SubmitFeedbackAnswersResult) {
        this.SubmitFeedbackAnswersResult = SubmitFeedbackAnswersResult;
    }

    public static class SubmitFeedbackAnswersResultEntity {

        /**
         * A primitive int, unlike the Integer codes in the other result types. It defaults to 0,
         * so an unset code reads as 0 and is never null.
         */
        private int Code;
        private String Description;

        public int getCode() {
            return Code;
        }

        public void setCode(int Code) {
            this.Code = Code;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String Description) {
            this.Description = Description;
        }
    }
}
