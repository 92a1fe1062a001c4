/*
 * Maps Therapy entities to rows of the THERAPY SQLite table through greenDAO's AbstractDao, keyed
 * by the long platform id. createTable builds the schema, bindValues writes an entity into a
 * prepared statement, and the two readEntity methods turn a cursor row back into a new or an
 * existing Therapy. Column ordinals in Properties, the CREATE statement, the bind indexes and the
 * cursor offsets must all stay in step. The first six columns are NOT NULL; the last five are
 * nullable and map to nullable Java types.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "THERAPY".
*/
public class TherapyDao extends AbstractDao<Therapy, Long> {

    public static final String TABLENAME = "THERAPY";

    /**
     * Properties of entity Therapy.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key (fourth argument true). Each ordinal equals the cursor
         * offset used in readEntity and is one less than the bind index in bindValues, so
         * reordering a property means changing all three.
         */
        public final static Property PlatformId = new Property(0, long.class, "platformId", true, "PLATFORM_ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Locale = new Property(2, String.class, "locale", false, "LOCALE");
        public final static Property Description = new Property(3, String.class, "description", false, "DESCRIPTION");
        public final static Property Keywords = new Property(4, String.class, "keywords", false, "KEYWORDS");
        public final static Property Timestamp = new Property(5, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property VideoUrl = new Property(6, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property VideoId = new Property(7, String.class, "videoId", false, "VIDEO_ID");
        public final static Property ImageUrl = new Property(8, String.class, "imageUrl", false, "IMAGE_URL");
        /**
         * Reps and Series use Integer rather than int so that a NULL column can be carried as null
         * instead of 0.
         */
        public final static Property Reps = new Property(9, Integer.class, "reps", false, "REPS");
        public final static Property Series = new Property(10, Integer.class, "series", false, "SERIES");
    };


    public TherapyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating the table is a no-op when it already exists; with false,
        // an existing table makes execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'THERAPY' (" + //
                "'PLATFORM_ID' INTEGER PRIMARY KEY ASC NOT NULL ," + // 0: platformId
                "'NAME' TEXT NOT NULL ," + // 1: name
                "'LOCALE' TEXT NOT NULL ," + // 2: locale
                "'DESCRIPTION' TEXT NOT NULL ," + // 3: description
                "'KEYWORDS' TEXT NOT NULL ," + // 4: keywords
                "'TIMESTAMP' INTEGER NOT NULL ," + // 5: timestamp
                "'VIDEO_URL' TEXT," + // 6: videoUrl
                "'VIDEO_ID' TEXT," + // 7: videoId
                "'IMAGE_URL' TEXT," + // 8: imageUrl
                "'REPS' INTEGER," + // 9: reps
                "'SERIES' INTEGER);"); // 10: series
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Therapy entity) {
        // The statement is reused across entities. Nullable columns are bound only when non-null,
        // so without clearing, a null field would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();

        // SQLite bind indexes are 1-based, so column ordinal 0 binds at index 1. bindString
        // rejects null, so name, locale, description and keywords must be non-null before an
        // insert or update.
        stmt.bindLong(1, entity.getPlatformId());
        stmt.bindString(2, entity.getName());
        stmt.bindString(3, entity.getLocale());
        stmt.bindString(4, entity.getDescription());
        stmt.bindString(5, entity.getKeywords());
        stmt.bindLong(6, entity.getTimestamp());
 
        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(7, videoUrl);
        }
 
        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(8, videoId);
        }
 
        String imageUrl = entity.getImageUrl();
        if (imageUrl != null) {
            stmt.bindString(9, imageUrl);
        }
 
        Integer reps = entity.getReps();
        if (reps != null) {
            // The Integer is unboxed and widened to long because SQLiteStatement has no int
            // binder.
            stmt.bindLong(10, reps);
        }
 
        Integer series = entity.getSeries();
        if (series != null) {
            stmt.bindLong(11, series);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start partway along a wider row; the key is always the
        // first of them.
        return cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Therapy readEntity(Cursor cursor, int offset) {
        // The nullable columns are tested with isNull first, because getInt or getString on a NULL
        // would not give back null for the Integer fields.
        Therapy entity = new Therapy( //
            cursor.getLong(offset + 0), // platformId
            cursor.getString(offset + 1), // name
            cursor.getString(offset + 2), // locale
            cursor.getString(offset + 3), // description
            cursor.getString(offset + 4), // keywords
            cursor.getLong(offset + 5), // timestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // videoUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // videoId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // imageUrl
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // reps
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // series
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Therapy entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same offsets as the
        // constructor path.
        entity.setPlatformId(cursor.getLong(offset + 0));
        entity.setName(cursor.getString(offset + 1));
        entity.setLocale(cursor.getString(offset + 2));
        entity.setDescription(cursor.getString(offset + 3));
        entity.setKeywords(cursor.getString(offset + 4));
        entity.setTimestamp(cursor.getLong(offset + 5));
        entity.setVideoUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setVideoId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setImageUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setReps(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setSeries(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Therapy entity, long rowId) {
        // PLATFORM_ID is an INTEGER PRIMARY KEY, so it aliases SQLite's rowid. The returned rowId
        // is therefore the key that was stored, and it is written back to the entity.
        entity.setPlatformId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Therapy entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getPlatformId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */    
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update and refresh existing Therapy rows instead of
        // treating the table as insert-only.
        return true;
    }
    
}
