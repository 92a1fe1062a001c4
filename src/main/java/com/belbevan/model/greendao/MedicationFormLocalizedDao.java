/*
 * Maps per-language names of a medication form to MEDICATION_FORM_LOCALIZED. Each row carries a
 * name, single and plural text, a language code and the id of the MedicationForm it belongs to.
 * Besides the usual bind, read and key methods, this DAO serves the to-many link from a form:
 * _queryMedicationForm_LocalizedForms lists every row whose MEDICATION_FORM_ID equals a given form
 * id. It builds that query once and caches it in a field, then takes a per-thread copy before each
 * call sets the parameter.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table MEDICATION_FORM_LOCALIZED.
*/
public class MedicationFormLocalizedDao extends AbstractDao<MedicationFormLocalized, Long> {

    public static final String TABLENAME = "MEDICATION_FORM_LOCALIZED";

    /**
     * Properties of entity MedicationFormLocalized.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Single = new Property(2, String.class, "single", false, "SINGLE");
        public final static Property Plural = new Property(3, String.class, "plural", false, "PLURAL");
        public final static Property LanguageLocale = new Property(4, String.class, "languageLocale", false, "LANGUAGE_LOCALE");
        /**
         * Holds the owning form's _id. The column is nullable and createTable declares no FOREIGN
         * KEY, so SQLite does not check that the form exists.
         */
        public final static Property MedicationFormId = new Property(5, Long.class, "medicationFormId", false, "MEDICATION_FORM_ID");
    };

    /**
     * Built on the first relation lookup and then reused for every later call; creating it is
     * guarded by synchronized(this).
     */
    private Query<MedicationFormLocalized> medicationForm_LocalizedFormsQuery;

    public MedicationFormLocalizedDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME, SINGLE, PLURAL and LANGUAGE_LOCALE are NOT NULL, while MEDICATION_FORM_ID may be
        // NULL.
        db.execSQL("CREATE TABLE " + constraint + "'MEDICATION_FORM_LOCALIZED' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'SINGLE' TEXT NOT NULL ," + // 2: single
                "'PLURAL' TEXT NOT NULL ," + // 3: plural
                "'LANGUAGE_LOCALE' TEXT NOT NULL ," + // 4: languageLocale
                "'MEDICATION_FORM_ID' INTEGER);"); // 5: medicationFormId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MedicationFormLocalized entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // The four required text fields are bound without a null check, and Android's bindString
        // throws on null, so all four must be set before saving.
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getSingle());
        stmt.bindString(4, entity.getPlural());
        stmt.bindString(5, entity.getLanguageLocale());
 
        // A row without a form id is stored with NULL and is never returned by the relation query,
        // because an SQL equality test with NULL matches nothing.
        Long medicationFormId = entity.getMedicationFormId();
        if (medicationFormId != null) {
            stmt.bindLong(6, medicationFormId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MedicationFormLocalized readEntity(Cursor cursor, int offset) {
        // The four NOT NULL text columns are read directly, and id and medicationFormId go through
        // isNull so a missing value stays null.
        MedicationFormLocalized entity = new MedicationFormLocalized( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // single
            cursor.getString(offset + 3), // plural
            cursor.getString(offset + 4), // languageLocale
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // medicationFormId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MedicationFormLocalized entity, int offset) {
        // Refreshes an existing entity in place with the same offsets as the constructor-based
        // readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setSingle(cursor.getString(offset + 2));
        entity.setPlural(cursor.getString(offset + 3));
        entity.setLanguageLocale(cursor.getString(offset + 4));
        entity.setMedicationFormId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MedicationFormLocalized entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MedicationFormLocalized entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "localizedForms" to-many relationship of MedicationForm. */
    public List<MedicationFormLocalized> _queryMedicationForm_LocalizedForms(Long medicationFormId) {
        // Only the one-time build is locked, so two threads arriving first cannot both build and
        // assign the cached query.
        synchronized (this) {
            if (medicationForm_LocalizedFormsQuery == null) {
                QueryBuilder<MedicationFormLocalized> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 in the WHERE clause; the real form id is
                // filled in on each call.
                queryBuilder.where(Properties.MedicationFormId.eq(null));
                medicationForm_LocalizedFormsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns the query instance that belongs to the calling thread, so
        // setting the parameter below does not change a value another thread is using.
        Query<MedicationFormLocalized> query = medicationForm_LocalizedFormsQuery.forCurrentThread();
        // Parameter 0 is the placeholder reserved by eq(null) above.
        query.setParameter(0, medicationFormId);
        // For example, form id 7 with an English and a German row returns both rows; a form with
        // no localized rows returns an empty list.
        return query.list();
    }

}
