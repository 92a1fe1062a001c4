/*
 * Maps Prescription objects to the 25-column PRESCRIPTION SQLite table through greenDAO's
 * AbstractDao. Each Properties entry's ordinal is the column's position in createTable, its cursor
 * offset in both readEntity methods, and its parameter index minus one in bindValues, so adding or
 * moving a column means changing all four together. The base class calls bindValues to write a row
 * and readKey or readEntity to load one. After an insert, updateKeyAfterInsert copies the
 * generated row id back into the entity, and attachEntity gives the entity the session this DAO
 * was built with.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table PRESCRIPTION.
*/
public class PrescriptionDao extends AbstractDao<Prescription, Long> {

    /**
     * Name of the table built by createTable; the quoted name inside the DDL must stay equal to
     * it.
     */
    public static final String TABLENAME = "PRESCRIPTION";

    /**
     * Properties of entity Prescription.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal: column position in createTable, offset added in
         * readEntity, and bind index minus one in bindValues. Id is the primary key and maps to
         * the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Primitive types here (long, int, boolean) pair with NOT NULL columns, while boxed types
         * and String pair with nullable ones. That is why bindValues and readEntity null-check
         * only the latter.
         */
        public final static Property HappenedAt = new Property(1, long.class, "happenedAt", false, "HAPPENED_AT");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property UploadStatus = new Property(3, int.class, "uploadStatus", false, "UPLOAD_STATUS");
        /**
         * Stored as INTEGER 1 or 0 and turned back into a boolean when read.
         */
        public final static Property IsDeletedLocally = new Property(4, boolean.class, "isDeletedLocally", false, "IS_DELETED_LOCALLY");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        /**
         * Nullable, but UNIQUE in the table: an insert or update carrying a non-null platformId
         * already held by another row fails with a constraint error, while several rows may still
         * hold NULL.
         */
        public final static Property PlatformId = new Property(6, Long.class, "platformId", false, "PLATFORM_ID");
        public final static Property CreatedAt = new Property(7, long.class, "createdAt", false, "CREATED_AT");
        public final static Property LastRunAt = new Property(8, Long.class, "lastRunAt", false, "LAST_RUN_AT");
        public final static Property NextRunAt = new Property(9, Long.class, "nextRunAt", false, "NEXT_RUN_AT");
        public final static Property StartingTimestamp = new Property(10, Long.class, "startingTimestamp", false, "STARTING_TIMESTAMP");
        public final static Property ActiveDaysOfWeek = new Property(11, String.class, "activeDaysOfWeek", false, "ACTIVE_DAYS_OF_WEEK");
        /**
         * Uses the same 1 or 0 encoding as isDeletedLocally.
         */
        public final static Property Enabled = new Property(12, boolean.class, "enabled", false, "ENABLED");
        public final static Property Interval = new Property(13, Integer.class, "interval", false, "INTERVAL");
        public final static Property Hours = new Property(14, String.class, "hours", false, "HOURS");
        public final static Property Minutes = new Property(15, String.class, "minutes", false, "MINUTES");
        public final static Property Schedule = new Property(16, String.class, "schedule", false, "SCHEDULE");
        public final static Property Type = new Property(17, String.class, "type", false, "TYPE");
        public final static Property Tag = new Property(18, String.class, "tag", false, "TAG");
        public final static Property Ical = new Property(19, String.class, "ical", false, "ICAL");
        public final static Property Notes = new Property(20, String.class, "notes", false, "NOTES");
        public final static Property Medication = new Property(21, String.class, "medication", false, "MEDICATION");
        public final static Property Amount = new Property(22, String.class, "amount", false, "AMOUNT");
        public final static Property Units = new Property(23, String.class, "units", false, "UNITS");
        public final static Property Form = new Property(24, String.class, "form", false, "FORM");
    };

    /**
     * Kept so attachEntity can hand it to each Prescription this DAO attaches.
     */
    private DaoSession daoSession;

    /**
     * The same session goes both to the base class and to the daoSession field read by
     * attachEntity.
     */
    public PrescriptionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, both statements below get the "IF NOT EXISTS " prefix, e.g.
        // CREATE TABLE IF NOT EXISTS 'PRESCRIPTION'. With false, running this on a database that
        // already has the table or index makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must match the Properties ordinals. Because _id is INTEGER PRIMARY KEY,
        // SQLite assigns the row id when none is bound. The NOT NULL columns are the ones backed
        // by primitive entity fields, which bindValues binds every time.
        db.execSQL("CREATE TABLE " + constraint + "'PRESCRIPTION' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HAPPENED_AT' INTEGER NOT NULL ," + // 1: happenedAt
                "'TIMESTAMP' INTEGER NOT NULL ," + // 2: timestamp
                "'UPLOAD_STATUS' INTEGER NOT NULL ," + // 3: uploadStatus
                "'IS_DELETED_LOCALLY' INTEGER NOT NULL ," + // 4: isDeletedLocally
                "'USERNAME' TEXT," + // 5: username
                "'PLATFORM_ID' INTEGER UNIQUE ," + // 6: platformId
                "'CREATED_AT' INTEGER NOT NULL ," + // 7: createdAt
                "'LAST_RUN_AT' INTEGER," + // 8: lastRunAt
                "'NEXT_RUN_AT' INTEGER," + // 9: nextRunAt
                "'STARTING_TIMESTAMP' INTEGER," + // 10: startingTimestamp
                "'ACTIVE_DAYS_OF_WEEK' TEXT," + // 11: activeDaysOfWeek
                "'ENABLED' INTEGER NOT NULL ," + // 12: enabled
                "'INTERVAL' INTEGER," + // 13: interval
                "'HOURS' TEXT," + // 14: hours
                "'MINUTES' TEXT," + // 15: minutes
                "'SCHEDULE' TEXT," + // 16: schedule
                "'TYPE' TEXT," + // 17: type
                "'TAG' TEXT," + // 18: tag
                "'ICAL' TEXT," + // 19: ical
                "'NOTES' TEXT," + // 20: notes
                "'MEDICATION' TEXT," + // 21: medication
                "'AMOUNT' TEXT," + // 22: amount
                "'UNITS' TEXT," + // 23: units
                "'FORM' TEXT);"); // 24: form
        // Index on PLATFORM_ID, created under the same prefix, so a repeat call with ifNotExists
        // true skips both the table and the index.
        db.execSQL("CREATE INDEX " + constraint + "IDX_PRESCRIPTION_PLATFORM_ID ON PRESCRIPTION" +
                " (PLATFORM_ID);");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Prescription entity) {
        // Resets every parameter to NULL first. A nullable field skipped below because it is null
        // is then stored as NULL instead of keeping a value bound earlier on the same statement.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite picks the row id on insert and
        // updateKeyAfterInsert copies it back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Parameter indexes are one-based, so each is the Property ordinal plus one, e.g.
        // happenedAt (ordinal 1) binds to 2.
        stmt.bindLong(2, entity.getHappenedAt());
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getUploadStatus());
        // A boolean binds as 1 or 0, e.g. isDeletedLocally true binds 1. Reading treats any
        // nonzero value as true.
        stmt.bindLong(5, entity.getIsDeletedLocally() ? 1l: 0l);
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        // Every nullable column follows this pattern: a null value skips the bind and keeps the
        // NULL left by clearBindings.
        Long platformId = entity.getPlatformId();
        if (platformId != null) {
            stmt.bindLong(7, platformId);
        }
        // createdAt is a primitive long, so it is bound every time, matching its NOT NULL column.
        stmt.bindLong(8, entity.getCreatedAt());
 
        Long lastRunAt = entity.getLastRunAt();
        if (lastRunAt != null) {
            stmt.bindLong(9, lastRunAt);
        }
 
        Long nextRunAt = entity.getNextRunAt();
        if (nextRunAt != null) {
            stmt.bindLong(10, nextRunAt);
        }
 
        Long startingTimestamp = entity.getStartingTimestamp();
        if (startingTimestamp != null) {
            stmt.bindLong(11, startingTimestamp);
        }
 
        String activeDaysOfWeek = entity.getActiveDaysOfWeek();
        if (activeDaysOfWeek != null) {
            stmt.bindString(12, activeDaysOfWeek);
        }
        stmt.bindLong(13, entity.getEnabled() ? 1l: 0l);
 
        // The Integer is unboxed into bindLong only after the null check, so a prescription with
        // no interval does not throw a NullPointerException here.
        Integer interval = entity.getInterval();
        if (interval != null) {
            stmt.bindLong(14, interval);
        }
 
        String hours = entity.getHours();
        if (hours != null) {
            stmt.bindString(15, hours);
        }
 
        String minutes = entity.getMinutes();
        if (minutes != null) {
            stmt.bindString(16, minutes);
        }
 
        String schedule = entity.getSchedule();
        if (schedule != null) {
            stmt.bindString(17, schedule);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(18, type);
        }
 
        String tag = entity.getTag();
        if (tag != null) {
            stmt.bindString(19, tag);
        }
 
        String ical = entity.getIcal();
        if (ical != null) {
            stmt.bindString(20, ical);
        }
 
        String notes = entity.getNotes();
        if (notes != null) {
            stmt.bindString(21, notes);
        }
 
        String medication = entity.getMedication();
        if (medication != null) {
            stmt.bindString(22, medication);
        }
 
        String amount = entity.getAmount();
        if (amount != null) {
            stmt.bindString(23, amount);
        }
 
        String units = entity.getUnits();
        if (units != null) {
            stmt.bindString(24, units);
        }
 
        String form = entity.getForm();
        if (form != null) {
            // form has ordinal 24, so 25 is the highest parameter index used.
            stmt.bindString(25, form);
        }
    }

    @Override
    protected void attachEntity(Prescription entity) {
        // The base hook runs first; then the entity receives the session this DAO holds.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, giving null for a NULL key rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Prescription readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 25 columns starting at offset, e.g. with offset 10 the id
        // comes from column 10 and form from column 34. NOT NULL columns are read without an
        // isNull check, and booleans are read as getShort(...) != 0.
        Prescription entity = new Prescription( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // happenedAt
            cursor.getLong(offset + 2), // timestamp
            cursor.getInt(offset + 3), // uploadStatus
            cursor.getShort(offset + 4) != 0, // isDeletedLocally
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // platformId
            cursor.getLong(offset + 7), // createdAt
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // lastRunAt
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // nextRunAt
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // startingTimestamp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // activeDaysOfWeek
            cursor.getShort(offset + 12) != 0, // enabled
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // interval
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // hours
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // minutes
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // schedule
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // type
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // tag
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // ical
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // notes
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // medication
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // amount
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // units
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // form
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Prescription entity, int offset) {
        // Overwrites an existing instance field by field from the same column layout, and must
        // stay in step with the constructor-based readEntity above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHappenedAt(cursor.getLong(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setUploadStatus(cursor.getInt(offset + 3));
        entity.setIsDeletedLocally(cursor.getShort(offset + 4) != 0);
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlatformId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCreatedAt(cursor.getLong(offset + 7));
        entity.setLastRunAt(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setNextRunAt(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setStartingTimestamp(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setActiveDaysOfWeek(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setEnabled(cursor.getShort(offset + 12) != 0);
        entity.setInterval(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setHours(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setMinutes(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSchedule(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setType(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setTag(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setIcal(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setNotes(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setMedication(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAmount(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUnits(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setForm(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Prescription entity, long rowId) {
        // Stores the row id SQLite assigned into the entity and returns it as the key, e.g. an
        // insert with a null id that lands on row 42 leaves getId() returning 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Prescription entity) {
        // Gives null for a null entity and also for an entity whose id has not been set, such as
        // one never inserted.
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
