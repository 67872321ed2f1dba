/*
 * Plain data holder for a ticket result, with no logic of its own. The root has two parts:
 * TicketInfoOut with the ticket's details, and IssueTicketResult with a numeric Code and a
 * Description. Every getter returns the stored reference and every setter overwrites it, so data
 * goes in through setters (or field reflection) and comes out unchanged. The nested types are
 * static, so each can be built without an outer instance. ServiceEntity, HallEntity and
 * SegmentEntity each declare their own Name1Entity to Name4Entity, which gives twelve distinct
 * types: they share field names but cannot be assigned to one another.
 */
package com.evmenix.cvm2app1.model;

import java.util.List;

public class TicketModel {
    /**
     * Null until set, since nothing creates a default object. A chained read such as
     * getTicketInfoOut().getTicketNumber() throws NullPointerException when no ticket info was
     * stored.
     */
    private TicketInfoOutEntity TicketInfoOut;
    /**
     * Carries the outcome as Code and Description. Its Code is a primitive int, so it reads 0 both
     * when zero was stored and when nothing was.
     */
    private IssueTicketResultEntity IssueTicketResult;

    public TicketInfoOutEntity getTicketInfoOut() {
        return TicketInfoOut;
    }

    public void setTicketInfoOut(TicketInfoOutEntity TicketInfoOut) {
        this.TicketInfoOut = TicketInfoOut;
    }

    public IssueTicketResultEntity getIssueTicketResult() {
        return IssueTicketResult;
    }

    public void setIssueTicketResult(IssueTicketResultEntity IssueTicketResult) {
        this.IssueTicketResult = IssueTicketResult;
    }

    /**
     * Ticket details: a message, the waiting count, the ticket number, three named parts (Service,
     * Hall, Segment) and a list of key/value pairs. Each part is its own nested type with its own
     * name classes.
     */
    public static class TicketInfoOutEntity {
        private String CustomMsg;
        /**
         * Primitive int, so "none waiting" and "never set" both read as 0. Switching to Integer
         * would be needed to tell them apart.
         */
        private int NumberOfWaitingCustomers;
        /**
         * Kept as a String exactly as given. It is never parsed or checked for a number format
         * here.
         */
        private String TicketNumber;
        private ServiceEntity Service;
        private HallEntity Hall;
        private SegmentEntity Segment;
        /**
         * Ordered list of key/value entries. Nothing here prevents duplicate keys, so a lookup by
         * key has to scan the list and choose which match to use.
         */
        private List<CustomerInformationEntity> CustomerInformation;

        public String getCustomMsg() {
            return CustomMsg;
        }

        public void setCustomMsg(String CustomMsg) {
            this.CustomMsg = CustomMsg;
        }

        public int getNumberOfWaitingCustomers() {
            return NumberOfWaitingCustomers;
        }

        public void setNumberOfWaitingCustomers(int NumberOfWaitingCustomers) {
            this.NumberOfWaitingCustomers = NumberOfWaitingCustomers;
        }

        public String getTicketNumber() {
            return TicketNumber;
        }

        public void setTicketNumber(String TicketNumber) {
            this.TicketNumber = TicketNumber;
        }

        public ServiceEntity getService() {
            return Service;
        }

        public void setService(ServiceEntity Service) {
            this.Service = Service;
        }

        public HallEntity getHall() {
            return Hall;
        }

        public void setHall(HallEntity Hall) {
            this.Hall = Hall;
        }

        public SegmentEntity getSegment() {
            return Segment;
        }

        public void setSegment(SegmentEntity Segment) {
            this.Segment = Segment;
        }

        public List<CustomerInformationEntity> getCustomerInformation() {
            // Returns the same list object that was stored, so adding or removing entries through
            // it changes this model directly.
            return CustomerInformation;
        }

        public void setCustomerInformation(List<CustomerInformationEntity> CustomerInformation) {
            // Stores the caller's list without copying. Later changes the caller makes to that
            // list show up here, and passing null leaves the field null.
            this.CustomerInformation = CustomerInformation;
        }

        /**
         * Service part: an int ID plus four name slots. ID reads 0 when never set.
         */
        public static class ServiceEntity {
            private int ID;
            /**
             * The four slots are separate objects, each with its own Language string. Nothing in
             * the code ties a slot number to a particular language value, so callers must read
             * Language rather than assume it from the slot.
             */
            private Name1Entity Name1;
            private Name2Entity Name2;
            private Name3Entity Name3;
            private Name4Entity Name4;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public Name1Entity getName1() {
                return Name1;
            }

            public void setName1(Name1Entity Name1) {
                this.Name1 = Name1;
            }

            public Name2Entity getName2() {
                return Name2;
            }

            public void setName2(Name2Entity Name2) {
                this.Name2 = Name2;
            }

            public Name3Entity getName3() {
                return Name3;
            }

            public void setName3(Name3Entity Name3) {
                this.Name3 = Name3;
            }

            public Name4Entity getName4() {
                return Name4;
            }

            public void setName4(Name4Entity Name4) {
                this.Name4 = Name4;
            }

            /**
             * All four name classes under ServiceEntity have the same two String fields, yet each
             * is a separate type. A Name1Entity cannot be passed where a Name2Entity is expected.
             */
            public static class Name1Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }

            public static class Name2Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }

            public static class Name3Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }

            public static class Name4Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }
        }

        /**
         * Hall part: four name slots and, unlike Service and Segment, no ID field.
         */
        public static class HallEntity {
            private Name1Entity Name1;
            private Name2Entity Name2;
            private Name3Entity Name3;
            private Name4Entity Name4;

            public Name1Entity getName1() {
                return Name1;
            }

            public void setName1(Name1Entity Name1) {
                this.Name1 = Name1;
            }

            public Name2Entity getName2() {
                return Name2;
            }

            public void setName2(Name2Entity Name2) {
                this.Name2 = Name2;
            }

            public Name3Entity getName3() {
                return Name3;
            }

            public void setName3(Name3Entity Name3) {
                this.Name3 = Name3;
            }

            public Name4Entity getName4() {
                return Name4;
            }

            public void setName4(Name4Entity Name4) {
                this.Name4 = Name4;
            }

            /**
             * Only this first Hall name class types Name as String. Its three siblings below use
             * Object.
             */
            public static class Name1Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }

            /**
             * Name is declared Object here, not String as in Name1Entity. Code reading it must
             * check its runtime type, because a cast to String throws ClassCastException if the
             * stored value is anything else.
             */
            public static class Name2Entity {
                private String Language;
                private Object Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                /**
                 * Returns whatever object was stored, with no conversion. Call toString() or check
                 * instanceof before treating it as text.
                 */
                public Object getName() {
                    return Name;
                }

                public void setName(Object Name) {
                    this.Name = Name;
                }
            }

            /**
             * Same shape as Name2Entity, with an Object-typed Name that needs a runtime type check
             * before use.
             */
            public static class Name3Entity {
                private String Language;
                private Object Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public Object getName() {
                    return Name;
                }

                public void setName(Object Name) {
                    this.Name = Name;
                }
            }

            /**
             * Also keeps Name as Object, so all three of Hall's later name slots share this typing
             * rule.
             */
            public static class Name4Entity {
                private String Language;
                private Object Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public Object getName() {
                    return Name;
                }

                public void setName(Object Name) {
                    this.Name = Name;
                }
            }
        }

        /**
         * Segment part: an int ID, an Object-typed Identification and four name slots. Unlike
         * Hall's, all of these name slots hold String names.
         */
        public static class SegmentEntity {
            private int ID;
            /**
             * Typed as Object, so any value can be stored here. Readers must inspect its runtime
             * type before converting it.
             */
            private Object Identification;
            private Name1Entity Name1;
            private Name2Entity Name2;
            private Name3Entity Name3;
            private Name4Entity Name4;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public Object getIdentification() {
                return Identification;
            }

            public void setIdentification(Object Identification) {
                this.Identification = Identification;
            }

            public Name1Entity getName1() {
                return Name1;
            }

            public void setName1(Name1Entity Name1) {
                this.Name1 = Name1;
            }

            public Name2Entity getName2() {
                return Name2;
            }

            public void setName2(Name2Entity Name2) {
                this.Name2 = Name2;
            }

            public Name3Entity getName3() {
                return Name3;
            }

            public void setName3(Name3Entity Name3) {
                this.Name3 = Name3;
            }

            public Name4Entity getName4() {
                return Name4;
            }

            public void setName4(Name4Entity Name4) {
                this.Name4 = Name4;
            }

            public static class Name1Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }

            public static class Name2Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }

            public static class Name3Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }

            public static class Name4Entity {
                private String Language;
                private String Name;

                public String getLanguage() {
                    return Language;
                }

                public void setLanguage(String Language) {
                    this.Language = Language;
                }

                public String getName() {
                    return Name;
                }

                public void setName(String Name) {
                    this.Name = Name;
                }
            }
        }

        /**
         * A single Key/Value pair, both Strings. Either may be null when not set, since no
         * defaults are assigned.
         */
        public static class CustomerInformationEntity {
            private String Key;
            private String Value;

            public String getKey() {
                return Key;
            }

            public void setKey(String Key) {
                this.Key = Key;
            }

            public String getValue() {
                return Value;
            }

            public void setValue(String Value) {
                this.Value = Value;
            }
        }
    }

    /**
     * Outcome of the ticket request. It has the same shape as the result entity in
     * TicketingServiceModel but is a separate type, so instances of one cannot be used as the
     * other.
     */
    public static class IssueTicketResultEntity {
        /**
         * Primitive int, so an outcome with no code stored reads as 0, the same as a real code of
         * 0.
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
