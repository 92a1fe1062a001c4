/*
 * Maps PlannedDose to the PLANNED_DOSE table for greenDAO's AbstractDao, with the same layout rule
 * as PendingPrescriptionDao: the Properties ordinals fix the table column order, the bind indexes
 * (ordinal plus one) and the cursor offsets. It keeps no session and does not override
 * attachEntity, so loaded PlannedDose objects receive no session.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PLANNED_DOSE.
*/
public class PlannedDoseDao extends AbstractDao<PlannedDose, Long> {

    public static final String TABLENAME = "PLANNED_DOSE";

    /**
     * Properties of entity PlannedDose.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HappenedAt = new Property(1, long.class, "happenedAt", false, "HAPPENED_AT");
        public final static Property Medication = new Property(2, String.class, "medication", false, "MEDICATION");
        public final static Property Taken = new Property(3, boolean.class, "taken", false, "TAKEN");
        public final static Property Prescribed = new Property(4, boolean.class, "prescribed", false, "PRESCRIBED");
        public final static Property TargetId = new Property(5, Long.class, "targetId", false, "TARGET_ID");
    };

    /**
     * The session goes only to the superclass; no field keeps it.
     */
    public PlannedDoseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // MEDICATION is NOT NULL while TARGET_ID may be null. An unbound _id lets SQLite pick the
        // row id, and a bound one is stored as given.
        db.execSQL("CREATE TABLE " + constraint + "'PLANNED_DOSE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HAPPENED_AT' INTEGER NOT NULL ," + // 1: happenedAt
                "'MEDICATION' TEXT NOT NULL ," + // 2: medication
                "'TAKEN' INTEGER NOT NULL ," + // 3: taken
                "'PRESCRIBED' INTEGER NOT NULL ," + // 4: prescribed
                "'TARGET_ID' INTEGER);"); // 5: targetId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PlannedDose entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A non-null id is bound as is, so the row keeps the id the entity already carries.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHappenedAt());
        // Bound with no null check, unlike the optional columns. Android's bindString rejects
        // null, so a PlannedDose needs its medication set before insert or update.
        stmt.bindString(3, entity.getMedication());
        stmt.bindLong(4, entity.getTaken() ? 1l: 0l);
        stmt.bindLong(5, entity.getPrescribed() ? 1l: 0l);
 
        Long targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindLong(6, targetId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PlannedDose readEntity(Cursor cursor, int offset) {
        // Medication is read without an isNull check because the column cannot hold NULL; taken
        // and prescribed come back from 0/1 via getShort != 0.
        PlannedDose entity = new PlannedDose( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // happenedAt
            cursor.getString(offset + 2), // medication
            cursor.getShort(offset + 3) != 0, // taken
            cursor.getShort(offset + 4) != 0, // prescribed
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // targetId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PlannedDose entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHappenedAt(cursor.getLong(offset + 1));
        entity.setMedication(cursor.getString(offset + 2));
        entity.setTaken(cursor.getShort(offset + 3) != 0);
        entity.setPrescribed(cursor.getShort(offset + 4) != 0);
        entity.setTargetId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PlannedDose entity, long rowId) {
        // For a bound id the returned row id equals it, since _id is the rowid alias; for a null
        // id this fills in the new key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PlannedDose entity) {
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
    
}
