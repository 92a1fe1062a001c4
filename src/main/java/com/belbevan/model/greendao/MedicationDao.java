/*
 * Maps Medication catalog entries to the MEDICATION table for greenDAO, keyed by a Long in the _id
 * column. bindValues fills an insert or update statement from an entity, and the two readEntity
 * methods build or refresh an entity from a cursor row. After an insert, updateKeyAfterInsert
 * copies the row id that SQLite generated back into the entity, so later updates and deletes by
 * key find the row. The createTable column order, the Properties ordinals, the cursor offsets and
 * the 1-based bind indices must all agree.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MEDICATION.
*/
public class MedicationDao extends AbstractDao<Medication, Long> {

    /**
     * createTable repeats this name as a literal, so the two must change together.
     */
    public static final String TABLENAME = "MEDICATION";

    /**
     * Properties of entity Medication.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The key column is named _id, the row id column name that Android's CursorAdapter
         * requires; it is the only property flagged as primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Drugname = new Property(1, String.class, "drugname", false, "DRUGNAME");
        public final static Property Shortname = new Property(2, String.class, "shortname", false, "SHORTNAME");
        public final static Property Dosage = new Property(3, String.class, "dosage", false, "DOSAGE");
        public final static Property Form = new Property(4, String.class, "form", false, "FORM");
        public final static Property Fullname = new Property(5, String.class, "fullname", false, "FULLNAME");
        public final static Property Country = new Property(6, String.class, "country", false, "COUNTRY");
    };

    public MedicationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // INTEGER PRIMARY KEY makes _id an alias for SQLite's rowid, so inserting with a NULL id
        // gives the row the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'MEDICATION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DRUGNAME' TEXT NOT NULL ," + // 1: drugname
                "'SHORTNAME' TEXT NOT NULL ," + // 2: shortname
                "'DOSAGE' TEXT," + // 3: dosage
                "'FORM' TEXT," + // 4: form
                "'FULLNAME' TEXT NOT NULL ," + // 5: fullname
                "'COUNTRY' TEXT);"); // 6: country
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Medication entity) {
        stmt.clearBindings();
 
        // A new Medication has a null id. Leaving parameter 1 NULL lets SQLite choose the id,
        // while an id that is already set is written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // drugname and shortname are bound without a null check. Android's bindString throws
        // IllegalArgumentException on null, so these must be set before saving.
        stmt.bindString(2, entity.getDrugname());
        stmt.bindString(3, entity.getShortname());
 
        String dosage = entity.getDosage();
        if (dosage != null) {
            stmt.bindString(4, dosage);
        }
 
        String form = entity.getForm();
        if (form != null) {
            stmt.bindString(5, form);
        }
        // fullname is also bound unchecked, so it too must be set before saving, in line with its
        // NOT NULL column.
        stmt.bindString(6, entity.getFullname());
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(7, country);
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
    public Medication readEntity(Cursor cursor, int offset) {
        // The NOT NULL columns (drugname, shortname, fullname) are read directly. The nullable id,
        // dosage, form and country are checked with isNull first.
        Medication entity = new Medication( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // drugname
            cursor.getString(offset + 2), // shortname
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // dosage
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // form
            cursor.getString(offset + 5), // fullname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // country
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Medication entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Same offsets as the constructor-based readEntity, but the fields of an entity that
        // already exists are updated in place.
        entity.setDrugname(cursor.getString(offset + 1));
        entity.setShortname(cursor.getString(offset + 2));
        entity.setDosage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setForm(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFullname(cursor.getString(offset + 5));
        entity.setCountry(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Medication entity, long rowId) {
        // Stores the generated row id in the entity and returns it as the key. For example, an
        // insert that gets row id 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Medication entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class write the key back after insert through
        // updateKeyAfterInsert.
        return true;
    }
    
}
