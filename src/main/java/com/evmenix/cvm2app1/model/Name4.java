package com.evmenix.cvm2app1.model;

/**
 * Couples a language string with a name string. The setters store values unchanged, and each field
 * is null until assigned.
 */
public class Name4 {
    private String Language;
    private String Name;

    public String getLanguage() {
        return Language;
    }

    public String getName() {
        return Name;
    }

    public void setLanguage(String Language) {
        this.Language = Language;
    }

    public void setName(String Name) {
        this.Name = Name;
    }
}
