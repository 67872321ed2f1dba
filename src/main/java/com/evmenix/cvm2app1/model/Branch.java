package com.evmenix.cvm2app1.model;

/**
 * One branch from the nearest-branches reply. Boxed types let a missing value stay null, so
 * callers must check before unboxing.
 */
public class Branch {
    /**
     * Distance is passed through as received; no unit is set here.
     */
    private Double Distance;
    private Integer ID;
    private String Identity;
    private Double Latitude;
    private Double Longitude;
    private Name1 Name1;
    private Name2 Name2;
    private Name3 Name3;
    private Name4 Name4;

    /**
     *
     * @return
     * The Distance
     */
    public Double getDistance() {
        return Distance;
    }

    /**
     *
     * @return
     * The ID
     */
    public Integer getID() {
        return ID;
    }

    /**
     *
     * @return
     * The Identity
     */
    public String getIdentity() {
        return Identity;
    }

    /**
     *
     * @return
     * The Latitude
     */
    public Double getLatitude() {
        return Latitude;
    }

    /**
     *
     * @return
     * The Longitude
     */
    public Double getLongitude() {
        return Longitude;
    }

    /**
     *
     * @return
     * The Name1
     */
    public Name1 getName1() {
        return Name1;
    }

    /**
     *
     * @return
     * The Name2
     */
    public Name2 getName2() {
        return Name2;
    }

    /**
     *
     * @return
     * The Name3
     */
    public Name3 getName3() {
        return Name3;
    }

    /**
     *
     * @return
     * The Name4
     */
    public Name4 getName4() {
        return Name4;
    }

    /**
     *
     * @param Distance
     * The Distance
     */
    public void setDistance(Double Distance) {
        this.Distance = Distance;
    }

    /**
     *
     * @param ID
     * The ID
     */
    public void setID(Integer ID) {
        this.ID = ID;
    }

    /**
     *
     * @param Identity
     * The Identity
     */
    public void setIdentity(String Identity) {
        this.Identity = Identity;
    }

    /**
     *
     * @param Latitude
     * The Latitude
     */
    public void setLatitude(Double Latitude) {
        this.Latitude = Latitude;
    }

    /**
     *
     * @param Longitude
     * The Longitude
     */
    public void setLongitude(Double Longitude) {
        this.Longitude = Longitude;
    }

    /**
     *
     * @param Name1
     * The Name1
     */
    public void setName1(Name1 Name1) {
        this.Name1 = Name1;
    }

    /**
     *
     * @param Name2
     * The Name2
     */
    public void setName2(Name2 Name2) {
        this.Name2 = Name2;
    }

    /**
     *
     * @param Name3
     * The Name3
     */
    public void setName3(Name3 Name3) {
        this.Name3 = Name3;
    }

    /**
     *
     * @param Name4
     * The Name4
     */
    public void setName4(Name4 Name4) {
        this.Name4 = Name4;
    }
}
