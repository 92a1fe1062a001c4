/*
 * Maps PendingPrescription to the PENDING_PRESCRIPTION table for greenDAO's AbstractDao: it
 * creates the table, binds entity fields to insert and update statements, and rebuilds entities
 * from cursors. Column positions are fixed by the Properties ordinals, and the CREATE TABLE column
 * order, the bind indexes (ordinal plus one) and the cursor offsets all follow them. Entities it
 * attaches receive its DaoSession, which they need to load their prescription and to refresh.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PENDING_PRESCRIPTION.
*/
public class PendingPrescriptionDao extends AbstractDao<PendingPrescription, Long> {

    public static final String TABLENAME = "PENDING_PRESCRIPTION";

    /**
     * Properties of entity PendingPrescription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 must stay in step with createTable, bindValues and both readEntity
         * methods; Id is the primary-key property mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Answered = new Property(3, boolean.class, "answered", false, "ANSWERED");
        public final static Property Taken = new Property(4, boolean.class, "taken", false, "TAKEN");
        public final static Property LaterSelected = new Property(5, boolean.class, "laterSelected", false, "LATER_SELECTED");
        public final static Property PrescriptionId = new Property(6, Long.class, "prescriptionId", false, "PRESCRIPTION_ID");
    };

    private DaoSession daoSession;

    public PendingPrescriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite assigns the row id when none is bound. TYPE and
        // PRESCRIPTION_ID are the only nullable columns; booleans are stored as NOT NULL integers.
        db.execSQL("CREATE TABLE " + constraint + "'PENDING_PRESCRIPTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TIMESTAMP' INTEGER NOT NULL ," + // 1: timestamp
                "'TYPE' TEXT," + // 2: type
                "'ANSWERED' INTEGER NOT NULL ," + // 3: answered
                "'TAKEN' INTEGER NOT NULL ," + // 4: taken
                "'LATER_SELECTED' INTEGER NOT NULL ," + // 5: laterSelected
                "'PRESCRIPTION_ID' INTEGER);"); // 6: prescriptionId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PendingPrescription entity) {
        // The statement is reused between entities; clearing first makes each skipped null field
        // bind as NULL rather than keep the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getTimestamp());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        // Example: answered true and taken false bind 1 at index 4 and 0 at index 5.
        stmt.bindLong(4, entity.getAnswered() ? 1l: 0l);
        stmt.bindLong(5, entity.getTaken() ? 1l: 0l);
        stmt.bindLong(6, entity.getLaterSelected() ? 1l: 0l);
 
        Long prescriptionId = entity.getPrescriptionId();
        if (prescriptionId != null) {
            stmt.bindLong(7, prescriptionId);
        }
    }

    @Override
    protected void attachEntity(PendingPrescription entity) {
        super.attachEntity(entity);
        // Without this a loaded entity has no session, and its getPrescription and refresh throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PendingPrescription readEntity(Cursor cursor, int offset) {
        // offset is this entity's first column in the cursor; getShort(...) != 0 turns the stored
        // 0/1 back into booleans.
        PendingPrescription entity = new PendingPrescription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // timestamp
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.getShort(offset + 3) != 0, // answered
            cursor.getShort(offset + 4) != 0, // taken
            cursor.getShort(offset + 5) != 0, // laterSelected
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6) // prescriptionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PendingPrescription entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAnswered(cursor.getShort(offset + 3) != 0);
        entity.setTaken(cursor.getShort(offset + 4) != 0);
        entity.setLaterSelected(cursor.getShort(offset + 5) != 0);
        entity.setPrescriptionId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PendingPrescription entity, long rowId) {
        // Writes the row id back so an entity inserted with a null id gets its key. When an id was
        // bound, SQLite reports that same value as the row id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PendingPrescription entity) {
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
