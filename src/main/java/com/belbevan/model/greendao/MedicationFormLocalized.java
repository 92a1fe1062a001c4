package com.belbevan.model.greendao;

/**
 * Entity mapped to table MEDICATION_FORM_LOCALIZED: the name of a medication form in one language
 * (languageLocale is a language code such as "en"), with the unit words for one and for several.
 */
public class MedicationFormLocalized {

    private Long id;
    /** Not-null value. */
    private String name;
    /** Not-null value. */
    private String single;
    /** Not-null value. */
    private String plural;
    /** Not-null value. */
    private String languageLocale;
    private Long medicationFormId;

    public MedicationFormLocalized() {
    }

    public MedicationFormLocalized(Long id, String name, String single, String plural, String languageLocale, Long medicationFormId) {
        this.id = id;
        this.name = name;
        this.single = single;
        this.plural = plural;
        this.languageLocale = languageLocale;
        this.medicationFormId = medicationFormId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /** Not-null value. */
    public String getName() {
        return name;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setName(String name) {
        this.name = name;
    }

    /** Not-null value. */
    public String getSingle() {
        return single;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setSingle(String single) {
        this.single = single;
    }

    /** Not-null value. */
    public String getPlural() {
        return plural;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setPlural(String plural) {
        this.plural = plural;
    }

    /** Not-null value. */
    public String getLanguageLocale() {
        return languageLocale;
    }

    /** Not-null value; ensure this value is available before it is saved to the database. */
    public void setLanguageLocale(String languageLocale) {
        this.languageLocale = languageLocale;
    }

    public Long getMedicationFormId() {
        return medicationFormId;
    }

    public void setMedicationFormId(Long medicationFormId) {
        this.medicationFormId = medicationFormId;
    }

}
