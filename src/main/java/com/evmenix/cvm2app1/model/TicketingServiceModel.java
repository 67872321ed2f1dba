/*
 * Plain data holder with a list of service groups and a result carrying an int Code and a
 * Description. Each group has an int ID, four language-tagged name slots and a list of
 * ServicesInfoOut entries. The nested Service class pairs one ServicesInfoOut with a
 * ServiceStatisticsEntity of three int figures. All accessors just store and return references:
 * lists are kept as the very objects passed in, and unset fields stay null or 0. Name classes at
 * the group level and inside Service.ServiceEntity are distinct types with the same fields.
 */
package com.evmenix.cvm2app1.model;

import java.util.List;

/**
 * Structure of GetAvailableServicesInfoUnderGroups response
 */
public class TicketingServiceModel {
    /**
     * Null until set, which callers must tell apart from an empty list when checking for groups.
     */
    private List<ServiceGroupsOutEntity> ServiceGroupsOut;
    /**
     * Holds Code and Description for the whole response. Code is an int, so an unset code reads 0.
     */
    private GetAvailableServicesInfoUnderGroupsResultEntity GetAvailableServicesInfoUnderGroupsResult;

    public List<ServiceGroupsOutEntity> getServiceGroupsOut() {
        return ServiceGroupsOut;
    }

    public void setServiceGroupsOut(List<ServiceGroupsOutEntity> ServiceGroupsOut) {
        this.ServiceGroupsOut = ServiceGroupsOut;
    }

    /**
     * The accessor name repeats "Get" because the field itself starts with Get and the getter adds
     * the usual prefix. Renaming the field means renaming both accessors to keep them paired.
     */
    public GetAvailableServicesInfoUnderGroupsResultEntity getGetAvailableServicesInfoUnderGroupsResult() {
        return GetAvailableServicesInfoUnderGroupsResult;
    }

    public void setGetAvailableServicesInfoUnderGroupsResult(GetAvailableServicesInfoUnderGroupsResultEntity GetAvailableServicesInfoUnderGroupsResult) {
        this.GetAvailableServicesInfoUnderGroupsResult = GetAvailableServicesInfoUnderGroupsResult;
    }

    /**
     * One group: int ID (0 when unset), four name slots, and the services listed under it.
     */
    public static class ServiceGroupsOutEntity {
        private int ID;
        private Name1Entity Name1;
        private Name2Entity Name2;
        private Name3Entity Name3;
        private Name4Entity Name4;
        /**
         * Elements are ServicesInfoOut, not the nested Service class below. So a group's list
         * holds those entries directly, without the ServiceStatisticsEntity that Service pairs
         * with them.
         */
        private List<ServicesInfoOut> Services;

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

        public List<ServicesInfoOut> getServices() {
            // Returns the stored list itself, so changes made through it affect this group.
            return Services;
        }

        public void setServices(List<ServicesInfoOut> Services) {
            // Keeps the caller's list without copying. A null argument leaves the group with no
            // list at all.
            this.Services = Services;
        }

        /**
         * The four group-level name classes share one shape (Language and Name strings) but are
         * separate types, not interchangeable with the ones under Service.ServiceEntity.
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

        /**
         * Wrapper pairing one ServicesInfoOut with its statistics. Each half is null until set.
         */
        public static class Service {
            /**
             * The field has the same name as its enclosing class. In expressions such as return
             * Service; Java reads a simple name as the variable before the type, so accessors
             * reach the field, not the class.
             */
            private ServicesInfoOut Service;
            private ServiceStatisticsEntity ServiceStatistics;

            public ServicesInfoOut getService() {
                return Service;
            }

            public void setService(ServicesInfoOut Service) {
                this.Service = Service;
            }

            public ServiceStatisticsEntity getServiceStatistics() {
                return ServiceStatistics;
            }

            public void setServiceStatistics(ServiceStatisticsEntity ServiceStatistics) {
                this.ServiceStatistics = ServiceStatistics;
            }

            /**
             * Inside this class, Name1Entity to Name4Entity resolve to the classes nested here,
             * which shadow the group-level ones with the same names. Moving or deleting these
             * nested classes would silently repoint the fields to the outer types.
             */
            public static class ServiceEntity {
                private int ID;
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
             * Three figures stored as given, with no averaging or counting done here. Each is a
             * primitive int, so a missing figure reads as 0.
             */
            public static class ServiceStatisticsEntity {
                private int AverageServiceTime;
                private int AverageWaitingTimeForWalkIn;
                private int NumberOfWaitingCustomersForWalkIn;

                public int getAverageServiceTime() {
                    return AverageServiceTime;
                }

                public void setAverageServiceTime(int AverageServiceTime) {
                    this.AverageServiceTime = AverageServiceTime;
                }

                public int getAverageWaitingTimeForWalkIn() {
                    return AverageWaitingTimeForWalkIn;
                }

                public void setAverageWaitingTimeForWalkIn(int AverageWaitingTimeForWalkIn) {
                    this.AverageWaitingTimeForWalkIn = AverageWaitingTimeForWalkIn;
                }

                public int getNumberOfWaitingCustomersForWalkIn() {
                    return NumberOfWaitingCustomersForWalkIn;
                }

                public void setNumberOfWaitingCustomersForWalkIn(int NumberOfWaitingCustomersForWalkIn) {
                    this.NumberOfWaitingCustomersForWalkIn = NumberOfWaitingCustomersForWalkIn;
                }
            }
        }
    }

    /**
     * Result status for the response. It has the same shape as TicketModel's
     * IssueTicketResultEntity but is a separate type.
     */
    public static class GetAvailableServicesInfoUnderGroupsResultEntity {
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
