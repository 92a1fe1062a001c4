/*
 * Maps BodyPart to the BODY_PART table through greenDAO. The table's primary key is the text KEY
 * column. Properties holds the column metadata for queries, and createTable creates the table.
 * bindValues writes an entity into statement slots 1 and 2, and both readEntity forms read it back
 * from cursor columns offset and offset+1. The key is the entity's own string, so an insert's
 * rowId is not used as the key.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table BODY_PART.
*/
public class BodyPartDao extends AbstractDao<BodyPart, String> {

    public static final String TABLENAME = "BODY_PART";

    /**
     * Properties of entity BodyPart.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal 0 matches cursor offset 0 and bind slot 1, and true marks the primary key.
         * Name has ordinal 1 and slot 2.
         */
        public final static Property Key = new Property(0, String.class, "key", true, "KEY");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
    };

    public BodyPartDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets the call succeed when the table already exists. Without it, creating
        // the table again fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BODY_PART' (" + //
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'NAME' TEXT);"); // 1: name
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BodyPart entity) {
        // A reused statement keeps its old bindings, so it is cleared first. A null field left
        // unbound then goes in as NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        String key = entity.getKey();
        if (key != null) {
            // A null key leaves slot 1 NULL, which the NOT NULL primary key rejects.
            stmt.bindString(1, key);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset lets this entity's columns start partway through a row; a null column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BodyPart readEntity(Cursor cursor, int offset) {
        BodyPart entity = new BodyPart( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // key
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // name
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BodyPart entity, int offset) {
        entity.setKey(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(BodyPart entity, long rowId) {
        // rowId is ignored because the key is the string the entity already holds.
        return entity.getKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(BodyPart entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getKey();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows existing rows to be updated.
        return true;
    }
    
}
