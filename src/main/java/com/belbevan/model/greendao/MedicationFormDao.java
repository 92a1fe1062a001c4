/*
 * Maps MedicationForm rows to the MEDICATION_FORM table through greenDAO. Each row has a generated
 * id, a required name and optional values text. Unlike MedicationDao, this DAO keeps the
 * DaoSession it was built with and passes it to each entity it attaches, so a loaded form can
 * reach the other DAOs of that session. MedicationFormLocalizedDao offers the query for a form's
 * localizedForms. Inserted forms get their id from SQLite through updateKeyAfterInsert.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MEDICATION_FORM.
*/
public class MedicationFormDao extends AbstractDao<MedicationForm, Long> {

    public static final String TABLENAME = "MEDICATION_FORM";

    /**
     * Properties of entity MedicationForm.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Values = new Property(2, String.class, "values", false, "VALUES");
    };

    /**
     * The session is stored at construction so attachEntity can pass it to every entity this DAO
     * attaches.
     */
    private DaoSession daoSession;

    public MedicationFormDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // VALUES is an SQL keyword, so its column name is quoted to be usable here. As with the
        // other tables, a NULL _id on insert is replaced by the next rowid.
        db.execSQL("CREATE TABLE " + constraint + "'MEDICATION_FORM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'VALUES' TEXT);"); // 2: values
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MedicationForm entity) {
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite generates it; an id that is already set is
        // written as given.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // name is bound without a null check, and Android's bindString throws on null, so a form
        // needs a name before it is saved.
        stmt.bindString(2, entity.getName());
 
        // values is optional and stays NULL after clearBindings when absent.
        String values = entity.getValues();
        if (values != null) {
            stmt.bindString(3, values);
        }
    }

    @Override
    protected void attachEntity(MedicationForm entity) {
        // Runs the base hook first and then gives the entity the session, so the entity can
        // resolve its related data through the session's DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MedicationForm readEntity(Cursor cursor, int offset) {
        MedicationForm entity = new MedicationForm( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // values
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MedicationForm entity, int offset) {
        // Refreshes an existing form in place; name is read without an isNull check because its
        // column is NOT NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setValues(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MedicationForm entity, long rowId) {
        // Writes the generated row id into the entity and returns it as the key. An insert that
        // gets row id 5 leaves getId() returning 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MedicationForm entity) {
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
