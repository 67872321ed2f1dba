/*
 * Holds the reply for a visit's feedback form. It carries a result code with description, and the
 * visit itself: branch, customer and visit ids, the visit time, and questions that each list their
 * possible answers. Each question also keeps selectedPosition, which only changes through its
 * setter. getVisitTime turns the stored raw time into display text rather than returning the
 * stored value.
 */
package com.evmenix.cvm2app1.model;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FeedBackQuestionAnswerModel {
    private GetVisitFeedbackInfoforCustomerResultEntity GetVisitFeedbackInfoforCustomerResult;
    private VisitFeedbackInfoOutEntity VisitFeedbackInfoOut;

    public GetVisitFeedbackInfoforCustomerResultEntity getGetVisitFeedbackInfoforCustomerResult() {
        return GetVisitFeedbackInfoforCustomerResult;
    }

    public void setGetVisitFeedbackInfoforCustomerResult(GetVisitFeedbackInfoforCustomerResultEntity getVisitFeedbackInfoforCustomerResult) {
        GetVisitFeedbackInfoforCustomerResult = getVisitFeedbackInfoforCustomerResult;
    }

    public VisitFeedbackInfoOutEntity getVisitFeedbackInfoOut() {
        return VisitFeedbackInfoOut;
    }

    public void setVisitFeedbackInfoOut(VisitFeedbackInfoOutEntity visitFeedbackInfoOut) {
        VisitFeedbackInfoOut = visitFeedbackInfoOut;
    }

    public static class GetVisitFeedbackInfoforCustomerResultEntity{

        private int Code;
        private String Description;

        public int getCode() {
            return Code;
        }

        public void setCode(int code) {
            Code = code;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String description) {
            Description = description;
        }
    }

    public static class VisitFeedbackInfoOutEntity{
        private String BranchID;
        private String BranchName;
        private String CustomerID;
        private String VisitID;
        private String VisitTime; // DateTime
        private List<QuestionsEntity> Questions;

        public String getBranchID() {
            return BranchID;
        }

        public void setBranchID(String branchID) {
            BranchID = branchID;
        }

        public String getBranchName() {
            return BranchName;
        }

        public void setBranchName(String branchName) {
            BranchName = branchName;
        }

        public String getCustomerID() {
            return CustomerID;
        }

        public void setCustomerID(String customerID) {
            CustomerID = customerID;
        }

        public String getVisitID() {
            return VisitID;
        }

        public void setVisitID(String visitID) {
            VisitID = visitID;
        }

        public String getVisitTime() {
            // Takes the 13 characters after the six-character "/Date(" prefix as milliseconds and
            // formats them as "yyyy-MM-dd HH:mm" in the device's default time zone, so any offset
            // after the digits is ignored. A null VisitTime, a string shorter than 19 characters,
            // or non-digits in that range throws. Passing this formatted output back to
            // setVisitTime makes the next call fail, since its characters 6 to 18 are no longer
            // digits.
            SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

            // milliseconds part of "/Date(...)/"
            String datestring = VisitTime.substring(6,19);
            long datetimetoMillis = Long.parseLong(datestring);
            Date date = new Date(datetimetoMillis);
            return displayFormat.format(date);
        }

        public void setVisitTime(String visitTime) {
            VisitTime = visitTime;
        }

        public List<QuestionsEntity> getQuestions() {
            return Questions;
        }

        public void setQuestions(List<QuestionsEntity> questions) {
            Questions = questions;
        }

        public static class QuestionsEntity{
            private String ID;
            private String Order;
            private String Text;
            private List<AnswersEntity> Answers;
            /**
             * Starts at -1, below any valid list index, and stays there until setSelectedPosition
             * is called.
             */
            private int selectedPosition = -1;

            public String getID() {
                return ID;
            }

            public void setID(String ID) {
                this.ID = ID;
            }

            public String getOrder() {
                return Order;
            }

            public void setOrder(String order) {
                Order = order;
            }

            public List<AnswersEntity> getAnswers() {
                return Answers;
            }

            public void setAnswers(List<AnswersEntity> answers) {
                Answers = answers;
            }

            public int getSelectedPosition() {
                return selectedPosition;
            }

            public void setSelectedPosition(int selectedPosition) {
                this.selectedPosition = selectedPosition;
            }

            public String getText() {
                return Text;
            }

            public void setText(String text) {
                Text = text;
            }

            public static class AnswersEntity {
                private String ID;
                private String Text;

                public String getID() {
                    return ID;
                }

                public void setID(String ID) {
                    this.ID = ID;
                }

                public String getText() {
                    return Text;
                }

                public void setText(String text) {
                    Text = text;
                }
            }
        }

    }
}
