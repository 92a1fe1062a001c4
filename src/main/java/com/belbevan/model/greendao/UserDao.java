/*
 * Maps User objects to rows of the USER table for greenDAO's AbstractDao, keyed by the username
 * string rather than by a row id. Properties, createTable, bindValues and both readEntity methods
 * share one column order: a property's ordinal is its cursor offset and, plus one, its bind index,
 * so Username at ordinal 4 is read at offset + 4 and bound at index 5. The base DAO calls
 * bindValues to write and readKey or readEntity to load, so moving a column means changing all of
 * them together.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table USER.
*/
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the ordinal that cursor offsets and bind indexes follow; the
         * fourth marks the primary key, set only for Username.
         */
        public final static Property HappenedAt = new Property(0, long.class, "happenedAt", false, "HAPPENED_AT");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property UploadStatus = new Property(2, int.class, "uploadStatus", false, "UPLOAD_STATUS");
        public final static Property IsDeletedLocally = new Property(3, boolean.class, "isDeletedLocally", false, "IS_DELETED_LOCALLY");
        public final static Property Username = new Property(4, String.class, "username", true, "USERNAME");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property Thumb = new Property(8, String.class, "thumb", false, "THUMB");
        public final static Property Function = new Property(9, String.class, "function", false, "FUNCTION");
        public final static Property Organization = new Property(10, String.class, "organization", false, "ORGANIZATION");
    };


    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'USER', so calling
        // it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'HAPPENED_AT' INTEGER NOT NULL ," + // 0: happenedAt
                "'TIMESTAMP' INTEGER NOT NULL ," + // 1: timestamp
                "'UPLOAD_STATUS' INTEGER NOT NULL ," + // 2: uploadStatus
                "'IS_DELETED_LOCALLY' INTEGER NOT NULL ," + // 3: isDeletedLocally
                "'USERNAME' TEXT PRIMARY KEY NOT NULL ," + // 4: username
                "'NAME' TEXT," + // 5: name
                "'TYPE' TEXT," + // 6: type
                "'AVATAR' TEXT," + // 7: avatar
                "'THUMB' TEXT," + // 8: thumb
                "'FUNCTION' TEXT," + // 9: function
                "'ORGANIZATION' TEXT);"); // 10: organization
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The base DAO may reuse this statement, and null strings below are skipped rather than
        // bound; without clearing, a slot would keep the previous entity's value instead of
        // becoming NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getHappenedAt());
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getUploadStatus());
        // Booleans are stored as INTEGER 1 or 0, and readEntity turns any nonzero value back into
        // true.
        stmt.bindLong(4, entity.getIsDeletedLocally() ? 1l: 0l);
 
        String username = entity.getUsername();
        // A null username is left as NULL, which the NOT NULL primary key column rejects, so a
        // User needs a username before it is inserted.
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(7, type);
        }
 
        String avatar = entity.getAvatar();
        if (avatar != null) {
            stmt.bindString(8, avatar);
        }
 
        String thumb = entity.getThumb();
        if (thumb != null) {
            stmt.bindString(9, thumb);
        }
 
        String function = entity.getFunction();
        if (function != null) {
            stmt.bindString(10, function);
        }
 
        String organization = entity.getOrganization();
        if (organization != null) {
            stmt.bindString(11, organization);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from the username column at offset + 4, not from the row id.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Reads the columns in table order starting at offset, the position of this entity's first
        // column in the cursor; each nullable TEXT column is checked with isNull and comes back as
        // null.
        User entity = new User( //
            cursor.getLong(offset + 0), // happenedAt
            cursor.getLong(offset + 1), // timestamp
            cursor.getInt(offset + 2), // uploadStatus
            cursor.getShort(offset + 3) != 0, // isDeletedLocally
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // type
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // avatar
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // thumb
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // function
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // organization
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Same reads as the constructor form, but fills an existing entity in place.
        entity.setHappenedAt(cursor.getLong(offset + 0));
        entity.setTimestamp(cursor.getLong(offset + 1));
        entity.setUploadStatus(cursor.getInt(offset + 2));
        entity.setIsDeletedLocally(cursor.getShort(offset + 3) != 0);
        entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAvatar(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setThumb(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFunction(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOrganization(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The row id SQLite assigns is ignored because the key is the username the entity already
        // carries.
        return entity.getUsername();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getUsername();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // True lets the base DAO update existing rows by key, which matches the table because
        // username, the key, is its primary key column.
        return true;
    }
    
}
