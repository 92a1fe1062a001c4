/*
 * Maps Contact objects to rows of the CONTACT table for greenDAO, using the username text as the
 * primary key instead of a row id generated by the database. Each entry in Properties has an
 * ordinal. That ordinal is the cursor offset used by readKey and readEntity, and plus one it is
 * the parameter index used by bindValues. All of these must keep the column order that createTable
 * declares. Writes go through bindValues, reads through the two readEntity methods, and getKey and
 * updateKeyAfterInsert let the base class track each Contact by its username.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table CONTACT.
*/
public class ContactDao extends AbstractDao<Contact, String> {

    /**
     * createTable spells the table name as a literal, so renaming the table means changing both
     * places.
     */
    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run from 0 to 12 in the column order of createTable. For example, HappenedAt at
         * ordinal 0 is read from cursor offset 0 and bound to statement parameter 1.
         */
        public final static Property HappenedAt = new Property(0, long.class, "happenedAt", false, "HAPPENED_AT");
        public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
        public final static Property UploadStatus = new Property(2, int.class, "uploadStatus", false, "UPLOAD_STATUS");
        public final static Property IsDeletedLocally = new Property(3, boolean.class, "isDeletedLocally", false, "IS_DELETED_LOCALLY");
        /**
         * This is the only property flagged as primary key (the true argument), which makes
         * username the identity greenDAO uses to load, update and delete by key.
         */
        public final static Property Username = new Property(4, String.class, "username", true, "USERNAME");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Type = new Property(6, String.class, "type", false, "TYPE");
        public final static Property Avatar = new Property(7, String.class, "avatar", false, "AVATAR");
        public final static Property Thumb = new Property(8, String.class, "thumb", false, "THUMB");
        public final static Property Function = new Property(9, String.class, "function", false, "FUNCTION");
        public final static Property Organization = new Property(10, String.class, "organization", false, "ORGANIZATION");
        public final static Property Mystatus = new Property(11, String.class, "mystatus", false, "MYSTATUS");
        public final static Property Theirstatus = new Property(12, String.class, "theirstatus", false, "THEIRSTATUS");
    };


    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'CONTACT' (", so
        // running it on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // USERNAME is the fifth column (offset 4), and it is declared TEXT PRIMARY KEY NOT NULL,
        // so each contact row needs a distinct, present username.
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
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
                "'ORGANIZATION' TEXT," + // 10: organization
                "'MYSTATUS' TEXT," + // 11: mystatus
                "'THEIRSTATUS' TEXT);"); // 12: theirstatus
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The statement may be reused between entities. Clearing it first means a null field below
        // leaves its parameter NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
        // Bind indices are 1-based, one more than the column ordinal: happenedAt (ordinal 0) goes
        // to index 1.
        stmt.bindLong(1, entity.getHappenedAt());
        stmt.bindLong(2, entity.getTimestamp());
        stmt.bindLong(3, entity.getUploadStatus());
        // SQLite has no boolean type, so the flag is stored as 1 or 0.
        stmt.bindLong(4, entity.getIsDeletedLocally() ? 1l: 0l);
 
        String username = entity.getUsername();
        // A null username leaves parameter 5 NULL, which the NOT NULL primary key rejects, so a
        // Contact must have a username before it is saved.
        if (username != null) {
            stmt.bindString(5, username);
        }
 
        // Each optional text column below is bound only when non-null and otherwise stays NULL
        // after clearBindings.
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
 
        String mystatus = entity.getMystatus();
        if (mystatus != null) {
            stmt.bindString(12, mystatus);
        }
 
        String theirstatus = entity.getTheirstatus();
        if (theirstatus != null) {
            stmt.bindString(13, theirstatus);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from offset 4, where USERNAME sits. The offset is where this table's
        // columns begin in the cursor, and it is not zero when they follow another table's columns
        // in a joined row.
        return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        // Builds a new Contact from the row in constructor order. The four leading NOT NULL
        // columns are read without a null check, and isDeletedLocally is true for any non-zero
        // stored value.
        Contact entity = new Contact( //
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
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // organization
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // mystatus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // theirstatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        // Overwrites every field of an existing Contact from the row, using the same offsets as
        // the constructor-based readEntity above.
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
        entity.setMystatus(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setTheirstatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Contact entity, long rowId) {
        // The SQLite row id is ignored, because the key is not generated by the database; the
        // username the entity already carries is returned unchanged.
        return entity.getUsername();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Contact entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getUsername();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks Contact as mutable, which the base class checks before it calls
        // updateKeyAfterInsert after an insert.
        return true;
    }
    
}
