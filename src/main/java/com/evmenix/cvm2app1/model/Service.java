package com.evmenix.cvm2app1.model;

/**
 * Describes a service by its Integer ID and four separate name objects, Name1 to Name4, each
 * carrying its own language and name. Every field is null until set, and nothing requires all four
 * names to be present.
 */
public class Service {
    /**
     * An Integer, so getID() returns null before it is set. Unboxing it to an int at that point
     * throws NullPointerException.
     */
    private Integer ID;
    private Name1 Name1;
    private Name2 Name2;
    private Name3 Name3;
    private Name4 Name4;

    public Integer getID() {
        return ID;
    }

    public Name1 getName1() {
        return Name1;
    }

    public Name2 getName2() {
        return Name2;
    }

    public Name3 getName3() {
        return Name3;
    }

    public Name4 getName4() {
        return Name4;
    }

    public void setID(Integer ID) {
        this.ID = ID;
    }

    public void setName1(Name1 Name1) {
        this.Name1 = Name1;
    }

    public void setName2(Name2 Name2) {
        this.Name2 = Name2;
    }

    public void setName3(Name3 Name3) {
        this.Name3 = Name3;
    }

    public void setName4(Name4 Name4) {
        this.Name4 = Name4;
    }
}
