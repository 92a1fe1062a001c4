/*
 * Maps Message entities to the MESSAGE table for greenDAO's AbstractDao. createTable defines the
 * columns, Properties gives each column its index, bindValues writes an entity into a statement,
 * and the two readEntity methods read a cursor row back. These all share one column index order,
 * so a new column must be added at the same position everywhere. attachEntity hands the DaoSession
 * to each entity so its user relations can be resolved.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table MESSAGE.
*/
public class MessageDao extends AbstractDao<Message, Long> {

    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column position used by the readEntity offsets; the last argument is
         * the column name, and true marks the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property HappenedAt = new Property(1, long.class, "happenedAt", false, "HAPPENED_AT");
        public final static Property Timestamp = new Property(2, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property UploadStatus = new Property(3, int.class, "uploadStatus", false, "UPLOAD_STATUS");
        public final static Property IsDeletedLocally = new Property(4, boolean.class, "isDeletedLocally", false, "IS_DELETED_LOCALLY");
        public final static Property Username = new Property(5, String.class, "username", false, "USERNAME");
        public final static Property PlatformId = new Property(6, Long.class, "platformId", false, "PLATFORM_ID");
        public final static Property Type = new Property(7, String.class, "type", false, "TYPE");
        public final static Property To = new Property(8, String.class, "to", false, "TO");
        public final static Property From = new Property(9, String.class, "from", false, "FROM");
        public final static Property Text = new Property(10, String.class, "text", false, "TEXT");
        public final static Property Read = new Property(11, boolean.class, "read", false, "READ");
        public final static Property User_to_id = new Property(12, String.class, "user_to_id", false, "USER_TO_ID");
        public final static Property User_from_id = new Property(13, String.class, "user_from_id", false, "USER_FROM_ID");
    };

    /**
     * Kept so attachEntity can pass it to each Message.
     */
    private DaoSession daoSession;


    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, both the table statement and the index statement skip creation when
        // the object already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column names are quoted because TO and FROM are SQL keywords. TYPE, TO, FROM and TEXT
        // are NOT NULL, and PLATFORM_ID is UNIQUE, so inserting a second row with the same
        // non-null platformId fails.
        db.execSQL("CREATE TABLE " + constraint + "'MESSAGE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'HAPPENED_AT' INTEGER NOT NULL ," + // 1: happenedAt
                "'TIMESTAMP' INTEGER NOT NULL ," + // 2: timestamp
                "'UPLOAD_STATUS' INTEGER NOT NULL ," + // 3: uploadStatus
                "'IS_DELETED_LOCALLY' INTEGER NOT NULL ," + // 4: isDeletedLocally
                "'USERNAME' TEXT," + // 5: username
                "'PLATFORM_ID' INTEGER UNIQUE ," + // 6: platformId
                "'TYPE' TEXT NOT NULL ," + // 7: type
                "'TO' TEXT NOT NULL ," + // 8: to
                "'FROM' TEXT NOT NULL ," + // 9: from
                "'TEXT' TEXT NOT NULL ," + // 10: text
                "'READ' INTEGER NOT NULL ," + // 11: read
                "'USER_TO_ID' TEXT," + // 12: user_to_id
                "'USER_FROM_ID' TEXT);"); // 13: user_from_id
        db.execSQL("CREATE INDEX " + constraint + "IDX_MESSAGE_PLATFORM_ID ON MESSAGE" +
                " (PLATFORM_ID);");
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // Cleared first because the statement is reused; skipped binds then stay NULL instead of
        // keeping the previous entity's values.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so each property ordinal shifts by one; a null id
            // is left unbound so SQLite assigns the row id.
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getHappenedAt());
        stmt.bindLong(3, entity.getTimestamp());
        stmt.bindLong(4, entity.getUploadStatus());
        // Booleans are stored as 1 or 0.
        stmt.bindLong(5, entity.getIsDeletedLocally() ? 1l: 0l);
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(6, username);
        }
 
        Long platformId = entity.getPlatformId();
        if (platformId != null) {
            stmt.bindLong(7, platformId);
        }
        // These four are bound without a null check, and bindString rejects null, so type, to,
        // from and text must be set before an insert or update.
        stmt.bindString(8, entity.getType());
        stmt.bindString(9, entity.getTo());
        stmt.bindString(10, entity.getFrom());
        stmt.bindString(11, entity.getText());
        stmt.bindLong(12, entity.getRead() ? 1l: 0l);
 
        String user_to_id = entity.getUser_to_id();
        if (user_to_id != null) {
            stmt.bindString(13, user_to_id);
        }
 
        String user_from_id = entity.getUser_from_id();
        if (user_from_id != null) {
            stmt.bindString(14, user_from_id);
        }
    }

    @Override
    protected void attachEntity(Message entity) {
        super.attachEntity(entity);
        // Gives the entity the session its relation getters need; without it they throw when
        // loading.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column at the given offset, or null when it is absent.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, so a joined query can place
        // them after other columns; each column is read at offset plus its ordinal.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // happenedAt
            cursor.getLong(offset + 2), // timestamp
            cursor.getInt(offset + 3), // uploadStatus
            cursor.getShort(offset + 4) != 0, // isDeletedLocally
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // username
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // platformId
            cursor.getString(offset + 7), // type
            cursor.getString(offset + 8), // to
            cursor.getString(offset + 9), // from
            cursor.getString(offset + 10), // text
            cursor.getShort(offset + 11) != 0, // read
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // user_to_id
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // user_from_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refills an existing entity in place using the same column order; its cached users,
        // summary and start of day are left as they were.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setHappenedAt(cursor.getLong(offset + 1));
        entity.setTimestamp(cursor.getLong(offset + 2));
        entity.setUploadStatus(cursor.getInt(offset + 3));
        entity.setIsDeletedLocally(cursor.getShort(offset + 4) != 0);
        entity.setUsername(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPlatformId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setType(cursor.getString(offset + 7));
        entity.setTo(cursor.getString(offset + 8));
        entity.setFrom(cursor.getString(offset + 9));
        entity.setText(cursor.getString(offset + 10));
        entity.setRead(cursor.getShort(offset + 11) != 0);
        entity.setUser_to_id(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUser_from_id(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so SQLite's row id is the key, and it is copied into the
        // entity.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Message rows as updatable in place.
        return true;
    }
   
}
