/*
 * Maps GreetingsTip objects to rows of a three-column table that has no primary key. The column
 * positions in Properties, the CREATE TABLE text, the statement bindings and the cursor reads all
 * use the same order, category, tip, tipES, and must be changed together. Because the key type is
 * Void, every key method returns null and rows carry no identity of their own.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GREETINGS_TIP".
*/
public class GreetingsTipDao extends AbstractDao<GreetingsTip, Void> {

    public static final String TABLENAME = "GREETINGS_TIP";

    /**
     * Properties of entity GreetingsTip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Category = new Property(0, String.class, "category", false, "CATEGORY");
        public final static Property Tip = new Property(1, String.class, "tip", false, "TIP");
        public final static Property TipES = new Property(2, String.class, "tipES", false, "TIP_ES");
    };


    public GreetingsTipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts "CREATE TABLE IF NOT EXISTS 'GREETINGS_TIP'",
        // so a repeat call does nothing; with false a second call fails because the table already
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'GREETINGS_TIP' (" + //
                "'CATEGORY' TEXT NOT NULL ," + // 0: category
                "'TIP' TEXT NOT NULL ," + // 1: tip
                "'TIP_ES' TEXT NOT NULL );"); // 2: tipES
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GreetingsTip entity) {
        // The compiled statement is reused between entities, so old bindings are cleared first;
        // SQLite parameter indexes start at 1, one above the Property ordinals.
        stmt.clearBindings();
 
        // Each field must be non-null: Android's bindString rejects null, and the columns are
        // declared NOT NULL as well.
        stmt.bindString(1, entity.getCategory());
        stmt.bindString(2, entity.getTip());
        stmt.bindString(3, entity.getTipES());
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    @Override
    public GreetingsTip readEntity(Cursor cursor, int offset) {
        // The offset is where this entity's columns start in the cursor row; at offset 3 it reads
        // columns 3, 4 and 5.
        GreetingsTip entity = new GreetingsTip( //
            cursor.getString(offset + 0), // category
            cursor.getString(offset + 1), // tip
            cursor.getString(offset + 2) // tipES
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, GreetingsTip entity, int offset) {
        entity.setCategory(cursor.getString(offset + 0));
        entity.setTip(cursor.getString(offset + 1));
        entity.setTipES(cursor.getString(offset + 2));
     }
    
    @Override
    protected Void updateKeyAfterInsert(GreetingsTip entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    @Override
    public Void getKey(GreetingsTip entity) {
        return null;
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
