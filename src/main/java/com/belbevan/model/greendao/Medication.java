package com.belbevan.model.greendao;

/**
 * Entity mapped to table MEDICATION: one row of the medication catalog. fullname ("Drugname
 * dosage form") is built on arrival and is the value prescriptions and logs store.
 */
public class Medication {

    private Long id;
    /** Not-null value. */
    private String drugname;
    /** Not-null value. */
    private String shortname;
    private String dosage;
    private String form;
    /** Not-null value. */
    private String fullname;
    private String country;

    public Medication() {
    }

    public Medication(Long id, String drugname, String shortname, String dosage, String form, String fullname, String country) {
        this.id = id;
        this.drugname = drugname;
        this.shortname = shortname;
        this.dosage = dosage;
        this.form = form;
        this.fullname = fullname;
        this.country = country;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getDrugname() {
        return drugname;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setDrugname(String drugname) {
        this.drugname = drugname;
    }

    /** Not-null value. */
    public String getShortname() {
        return shortname;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setShortname(String shortname) {
        this.shortname = shortname;
    }

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    /** Not-null value. */
    public String getFullname() {
        return fullname;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

}
