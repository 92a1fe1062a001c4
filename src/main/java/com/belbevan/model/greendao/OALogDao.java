/*
 * Maps OALog entries to the OALOG table through greenDAO. Each row has a generated _id and the
 * same happenedAt, timestamp, uploadStatus and isDeletedLocally columns as CONTACT. It also holds
 * an optional username and a platformId, which is declared UNIQUE and indexed by createTable. Two
 * required fields, prescribed and createdAt, sit alongside optional text for type, tag, notes,
 * medication, units, amount and body, plus two optional integers named systolic and diastolic.
 * Like MedicationFormDao, it keeps the DaoSession and gives it to each attached entity. The
 * eighteen properties, the column order, cursor offsets 0 to 17 and bind indices 1 to 18 must stay
 * aligned.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table OALOG.
*/
public class OALogDao extends AbstractDao<OALog, Long> {

    public static final String TABLENAME = "OALOG";

    /**
     * Properties of entity OALog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HappenedAt = new Property(1, long.class, "happenedAt", false, "HAPPENED_AT");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property UploadStatus = new Property(3, int.class, "uploadStatus", false, "UPLOAD_STATUS");
        public final static Property IsDeletedLocally = new Property(4, boolean.class, "isDeletedLocally", false, "IS_DELETED_LOCALLY");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        /**
         * Nullable but UNIQUE: two rows cannot share a platform id, yet any number of rows may
         * have none, since SQLite treats NULLs in a UNIQUE column as distinct.
         */
        public final static Property PlatformId = new Property(6, Long.class, "platformId", false, "PLATFORM_ID");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property Tag = new Property(8, String.class, "tag", false, "TAG");
        public final static Property Notes = new Property(9, String.class, "notes", false, "NOTES");
        /**
         * A primitive boolean, so it always has a value; it is stored as 1 or 0 in a NOT NULL
         * column.
         */
        public final static Property Prescribed = new Property(10, boolean.class, "prescribed", false, "PRESCRIBED");
        public final static Property CreatedAt = new Property(11, long.class, "createdAt", false, "CREATED_AT");
        public final static Property Medication = new Property(12, String.class, "medication", false, "MEDICATION");
        public final static Property Units = new Property(13, String.class, "units", false, "UNITS");
        public final static Property Amount = new Property(14, String.class, "amount", false, "AMOUNT");
        public final static Property Body = new Property(15, String.class, "body", false, "BODY");
        /**
         * Integer rather than int, so a missing reading stays null and is stored as NULL.
         */
        public final static Property Systolic = new Property(16, Integer.class, "systolic", false, "SYSTOLIC");
        public final static Property Diastolic = new Property(17, Integer.class, "diastolic", false, "DIASTOLIC");
    };

    /**
     * The session is stored at construction and handed to entities in attachEntity.
     */
    private DaoSession daoSession;

    public OALogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'OALOG' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HAPPENED_AT' INTEGER NOT NULL ," + // 1: happenedAt
                "'TIMESTAMP' INTEGER NOT NULL ," + // 2: timestamp
                "'UPLOAD_STATUS' INTEGER NOT NULL ," + // 3: uploadStatus
                "'IS_DELETED_LOCALLY' INTEGER NOT NULL ," + // 4: isDeletedLocally
                "'USERNAME' TEXT," + // 5: username
                "'PLATFORM_ID' INTEGER UNIQUE ," + // 6: platformId
                "'TYPE' TEXT," + // 7: type
                "'TAG' TEXT," + // 8: tag
                "'NOTES' TEXT," + // 9: notes
                "'PRESCRIBED' INTEGER NOT NULL ," + // 10: prescribed
                "'CREATED_AT' INTEGER NOT NULL ," + // 11: createdAt
                "'MEDICATION' TEXT," + // 12: medication
                "'UNITS' TEXT," + // 13: units
                "'AMOUNT' TEXT," + // 14: amount
                "'BODY' TEXT," + // 15: body
                "'SYSTOLIC' INTEGER," + // 16: systolic
                "'DIASTOLIC' INTEGER);"); // 17: diastolic
        // This statement uses the same IF NOT EXISTS prefix as the table. With ifNotExists true, a
        // second run leaves the existing table and index alone. With false, a second run fails at
        // the CREATE TABLE statement before reaching this one.
        db.execSQL("CREATE INDEX " + constraint + "IDX_OALOG_PLATFORM_ID ON OALOG" +
                " (PLATFORM_ID);");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OALog entity) {
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the next rowid.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHappenedAt());
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getUploadStatus());
        // The flag is stored as 1 or 0, and any non-zero value reads back as true.
        stmt.bindLong(5, entity.getIsDeletedLocally() ? 1l: 0l);
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        // Bound only when present. A platform id that another row already uses makes the insert
        // fail on the UNIQUE constraint.
        Long platformId = entity.getPlatformId();
        if (platformId != null) {
            stmt.bindLong(7, platformId);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(8, type);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(9, tag);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(10, notes);
        }
        // prescribed and createdAt are primitives, so they are bound without a null check,
        // matching their NOT NULL columns.
        stmt.bindLong(11, entity.getPrescribed() ? 1l: 0l);
        stmt.bindLong(12, entity.getCreatedAt());
 
        String medication = entity.getMedication();
        if (medication != null) {
            stmt.bindString(13, medication);
        }
 
        String units = entity.getUnits();
        if (units != null) {
            stmt.bindString(14, units);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(15, amount);
        }
 
        String body = entity.getBody();
        if (body != null) {
            stmt.bindString(16, body);
        }
 
        // Integer readings are bound as longs when present and otherwise stay NULL.
        Integer systolic = entity.getSystolic();
        if (systolic != null) {
            stmt.bindLong(17, systolic);
        }
 
        Integer diastolic = entity.getDiastolic();
        if (diastolic != null) {
            stmt.bindLong(18, diastolic);
        }
    }

    @Override
    protected void attachEntity(OALog entity) {
        // Runs the base hook first and then gives the log entry the session, so it can reach the
        // session's other DAOs.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at offset 0; a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public OALog readEntity(Cursor cursor, int offset) {
        // Builds a new OALog in constructor order. NOT NULL columns are read directly, and
        // nullable ones go through isNull so they come back as null.
        OALog entity = new OALog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // happenedAt
            cursor.getLong(offset + 2), // timestamp
            cursor.getInt(offset + 3), // uploadStatus
            cursor.getShort(offset + 4) != 0, // isDeletedLocally
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // platformId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tag
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // notes
            cursor.getShort(offset + 10) != 0, // prescribed
            cursor.getLong(offset + 11), // createdAt
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // medication
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // units
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // amount
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // body
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // systolic
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // diastolic
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OALog entity, int offset) {
        // Overwrites every field of an existing OALog from the row, with the same offsets as the
        // constructor-based readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHappenedAt(cursor.getLong(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setUploadStatus(cursor.getInt(offset + 3));
        entity.setIsDeletedLocally(cursor.getShort(offset + 4) != 0);
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlatformId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setType(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTag(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setNotes(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any non-zero stored value makes prescribed true.
        entity.setPrescribed(cursor.getShort(offset + 10) != 0);
        entity.setCreatedAt(cursor.getLong(offset + 11));
        entity.setMedication(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUnits(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAmount(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBody(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        // Checked with isNull first, so a missing reading comes back as null rather than whatever
        // getInt yields for a NULL column.
        entity.setSystolic(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setDiastolic(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OALog entity, long rowId) {
        // Stores the generated row id in the entity and returns it as the key. An insert that gets
        // row id 120 leaves getId() returning 120.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(OALog entity) {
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
