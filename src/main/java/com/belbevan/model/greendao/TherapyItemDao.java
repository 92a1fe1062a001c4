/*
 * Maps TherapyItem objects to the 12-column THERAPY_ITEM table, keeping the same rule as the other
 * DAOs: Properties ordinal equals cursor offset equals bind index minus one, across createTable,
 * bindValues and both readEntity methods. It also serves two to-many lookups, items for one
 * prescription id and items for one log id. Each lookup is built once on first use, cached in a
 * field, and copied for the calling thread before its single parameter is set. It keeps no session
 * reference and does not override attachEntity.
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
 * DAO for table THERAPY_ITEM.
*/
public class TherapyItemDao extends AbstractDao<TherapyItem, Long> {

    /**
     * Name of the table built by createTable; it must match the quoted name in the DDL.
     */
    public static final String TABLENAME = "THERAPY_ITEM";

    /**
     * Properties of entity TherapyItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id maps to the _id primary key; each ordinal also fixes the column's cursor offset and,
         * plus one, its bind index.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        /**
         * Series, Reps and HappenedAt are primitives over NOT NULL columns and are bound and read
         * without null checks.
         */
        public final static Property Series = new Property(3, int.class, "series", false, "SERIES");
        public final static Property Reps = new Property(4, int.class, "reps", false, "REPS");
        public final static Property HappenedAt = new Property(5, long.class, "happenedAt", false, "HAPPENED_AT");
        public final static Property Description = new Property(6, String.class, "description", false, "DESCRIPTION");
        public final static Property ImageUrl = new Property(7, String.class, "imageUrl", false, "IMAGE_URL");
        public final static Property VideoUrl = new Property(8, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property VideoId = new Property(9, String.class, "videoId", false, "VIDEO_ID");
        /**
         * PrescriptionId and LogId hold the owning row ids that the two lookup methods filter on.
         * Both are nullable, so an item can belong to neither owner.
         */
        public final static Property PrescriptionId = new Property(10, Long.class, "prescriptionId", false, "PRESCRIPTION_ID");
        public final static Property LogId = new Property(11, Long.class, "logId", false, "LOG_ID");
    };

    /**
     * Both queries stay null until their lookup method first runs, and are then reused for every
     * later call.
     */
    private Query<TherapyItem> prescription_ItemsQuery;
    private Query<TherapyItem> oALog_ItemsQuery;

    /**
     * Only the base class keeps the session; no entity is given one on attach.
     */
    public TherapyItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the DDL starts CREATE TABLE IF NOT EXISTS; with false, an
        // existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // PRESCRIPTION_ID and LOG_ID are plain nullable INTEGER columns with no foreign-key clause
        // and no index here, so the database does not check that the referenced rows exist.
        db.execSQL("CREATE TABLE " + constraint + "'THERAPY_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'TYPE' TEXT," + // 2: type
                "'SERIES' INTEGER NOT NULL ," + // 3: series
                "'REPS' INTEGER NOT NULL ," + // 4: reps
                "'HAPPENED_AT' INTEGER NOT NULL ," + // 5: happenedAt
                "'DESCRIPTION' TEXT," + // 6: description
                "'IMAGE_URL' TEXT," + // 7: imageUrl
                "'VIDEO_URL' TEXT," + // 8: videoUrl
                "'VIDEO_ID' TEXT," + // 9: videoId
                "'PRESCRIPTION_ID' INTEGER," + // 10: prescriptionId
                "'LOG_ID' INTEGER);"); // 11: logId
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TherapyItem entity) {
        // Clears earlier bindings so each null field skipped below is written as NULL rather than
        // a stale value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL, so SQLite assigns the row id and updateKeyAfterInsert
        // stores it in the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
        // Series, reps and happenedAt are primitives and are always bound, at ordinal plus one
        // (3→4, 4→5, 5→6).
        stmt.bindLong(4, entity.getSeries());
        stmt.bindLong(5, entity.getReps());
        stmt.bindLong(6, entity.getHappenedAt());
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(7, description);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(8, imageUrl);
        }
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(9, videoUrl);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(10, videoId);
        }
 
        // The owner ids are bound only when set, so an item with no prescription stores NULL in
        // PRESCRIPTION_ID.
        Long prescriptionId = entity.getPrescriptionId();
        if (prescriptionId != null) {
            stmt.bindLong(11, prescriptionId);
        }
 
        Long logId = entity.getLogId();
        if (logId != null) {
            stmt.bindLong(12, logId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, giving null instead of 0 when the column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TherapyItem readEntity(Cursor cursor, int offset) {
        // Builds an item from 12 columns starting at offset. Nullable columns go through isNull
        // first; series, reps and happenedAt are read directly.
        TherapyItem entity = new TherapyItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.getInt(offset + 3), // series
            cursor.getInt(offset + 4), // reps
            cursor.getLong(offset + 5), // happenedAt
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // description
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // imageUrl
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // videoUrl
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // videoId
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // prescriptionId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11) // logId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TherapyItem entity, int offset) {
        // Refreshes an existing item in place with the same column layout as the constructor form
        // above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSeries(cursor.getInt(offset + 3));
        entity.setReps(cursor.getInt(offset + 4));
        entity.setHappenedAt(cursor.getLong(offset + 5));
        entity.setDescription(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setImageUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setVideoUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setVideoId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPrescriptionId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setLogId(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TherapyItem entity, long rowId) {
        // Stores the SQLite row id in the entity after insert and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TherapyItem entity) {
        // Gives null for a null entity or one that has no id yet.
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
    
    /** Internal query to resolve the "items" to-many relationship of Prescription. */
    public List<TherapyItem> _queryPrescription_Items(Long prescriptionId) {
        // Building under the DAO's monitor stops two threads that call this at once from each
        // building and storing their own query.
        synchronized (this) {
            if (prescription_ItemsQuery == null) {
                QueryBuilder<TherapyItem> queryBuilder = queryBuilder();
                // eq(null) only creates the single parameter slot; the actual prescription id is
                // set on the per-thread copy below.
                queryBuilder.where(Properties.PrescriptionId.eq(null));
                prescription_ItemsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // does not change a query another thread is running.
        Query<TherapyItem> query = prescription_ItemsQuery.forCurrentThread();
        query.setParameter(0, prescriptionId);
        // Runs the query and returns every matching item; an id that no item references gives an
        // empty list.
        return query.list();
    }

    /** Internal query to resolve the "items" to-many relationship of OALog. */
    public List<TherapyItem> _queryOALog_Items(Long logId) {
        // Same lazy, synchronized build as the prescription lookup, but filtering on LOG_ID.
        synchronized (this) {
            if (oALog_ItemsQuery == null) {
                QueryBuilder<TherapyItem> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.LogId.eq(null));
                oALog_ItemsQuery = queryBuilder.build();
            }
        }
        // Sets parameter 0 to logId on this thread's copy before listing the matching rows.
        Query<TherapyItem> query = oALog_ItemsQuery.forCurrentThread();
        query.setParameter(0, logId);
        return query.list();
    }

}
