/*
 * Maps Activity objects to rows of the ACTIVITY table, keyed by a nullable Long stored in the _id
 * INTEGER PRIMARY KEY column. createTable, bindValues, readKey and the two readEntity overloads
 * share one column order: the Property ordinal, the cursor offset and the bind index minus one
 * name the same column. The DAO keeps the DaoSession it was built with and gives it to each entity
 * it attaches, so loaded Activity objects carry that session. After an insert, the row id SQLite
 * assigned is written back into the entity, so object and row share one key.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVITY".
 */
public class ActivityDao extends AbstractDao<Activity, Long> {

	/**
	 * The same name is written directly into the SQL in createTable, so the two must match.
	 */
	public static final String TABLENAME = "ACTIVITY";

	/**
	 * Properties of entity Activity.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Maps to "_id"; a null id lets SQLite pick the row id on insert.
		 */
		public final static Property Id = new Property(0, Long.class, "id", true, "_id");
		public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
		public final static Property TargetType = new Property(2, String.class, "targetType", false, "TARGET_TYPE");
		public final static Property Human = new Property(3, String.class, "human", false, "HUMAN");
		public final static Property Category = new Property(4, String.class, "category", false, "CATEGORY");
		public final static Property Verb = new Property(5, String.class, "verb", false, "VERB");
		public final static Property Url = new Property(6, String.class, "url", false, "URL");
		public final static Property Timestamp = new Property(7, long.class, "timestamp", false, "TIMESTAMP");
		public final static Property TargetId = new Property(8, Long.class, "targetId", false, "TARGET_ID");
		public final static Property Read = new Property(9, boolean.class, "read", false, "READ");
		public final static Property Actor = new Property(10, String.class, "actor", false, "ACTOR");
		public final static Property ActorName = new Property(11, String.class, "actorName", false, "ACTOR_NAME");
		public final static Property ActorThumb = new Property(12, String.class, "actorThumb", false, "ACTOR_THUMB");
		public final static Property Recipient = new Property(13, String.class, "recipient", false, "RECIPIENT");
		public final static Property RecipientName = new Property(14, String.class, "recipientName", false, "RECIPIENT_NAME");
		public final static Property RecipientThumb = new Property(15, String.class, "recipientThumb", false, "RECIPIENT_THUMB");
		public final static Property User_actor_id = new Property(16, String.class, "user_actor_id", false, "USER_ACTOR_ID");
		public final static Property User_recipient_id = new Property(17, String.class, "user_recipient_id", false, "USER_RECIPIENT_ID");
	};

	/**
	 * Kept so that attachEntity can hand the session to each entity; the superclass constructor
	 * receives the same session.
	 */
	private DaoSession daoSession;

	public ActivityDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
		this.daoSession = daoSession;
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, an existing ACTIVITY table is left as it is instead of the
		// statement failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// TYPE through URL, ACTOR and ACTOR_NAME are TEXT NOT NULL, which is why bindValues binds
		// them without null checks; TARGET_ID and the thumb, recipient and user id columns may
		// hold NULL.
		db.execSQL("CREATE TABLE " + constraint + "'ACTIVITY' (" + //
				"'_id' INTEGER PRIMARY KEY ," + // 0: id
				"'TYPE' TEXT NOT NULL ," + // 1: type
				"'TARGET_TYPE' TEXT NOT NULL ," + // 2: targetType
				"'HUMAN' TEXT NOT NULL ," + // 3: human
				"'CATEGORY' TEXT NOT NULL ," + // 4: category
				"'VERB' TEXT NOT NULL ," + // 5: verb
				"'URL' TEXT NOT NULL ," + // 6: url
				"'TIMESTAMP' INTEGER NOT NULL ," + // 7: timestamp
				"'TARGET_ID' INTEGER," + // 8: targetId
				"'READ' INTEGER NOT NULL ," + // 9: read
				"'ACTOR' TEXT NOT NULL ," + // 10: actor
				"'ACTOR_NAME' TEXT NOT NULL ," + // 11: actorName
				"'ACTOR_THUMB' TEXT," + // 12: actorThumb
				"'RECIPIENT' TEXT," + // 13: recipient
				"'RECIPIENT_NAME' TEXT," + // 14: recipientName
				"'RECIPIENT_THUMB' TEXT," + // 15: recipientThumb
				"'USER_ACTOR_ID' TEXT," + // 16: user_actor_id
				"'USER_RECIPIENT_ID' TEXT);"); // 17: user_recipient_id
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Activity entity) {
		// Clearing first resets every parameter to NULL, so a skipped null field cannot keep the
		// value from the statement's previous use.
		stmt.clearBindings();

		Long id = entity.getId();
		// A null id leaves the parameter NULL; for an INTEGER PRIMARY KEY column SQLite then
		// assigns the next row id, which updateKeyAfterInsert copies back.
		if (id != null) {
			stmt.bindLong(1, id);
		}
		// These strings are bound with no null check, matching their NOT NULL columns; a null here
		// makes Android's bindString throw IllegalArgumentException before anything reaches
		// SQLite.
		stmt.bindString(2, entity.getType());
		stmt.bindString(3, entity.getTargetType());
		stmt.bindString(4, entity.getHuman());
		stmt.bindString(5, entity.getCategory());
		stmt.bindString(6, entity.getVerb());
		stmt.bindString(7, entity.getUrl());
		stmt.bindLong(8, entity.getTimestamp());

		// targetId may be null, in which case TARGET_ID stays NULL and reads back as null.
		Long targetId = entity.getTargetId();
		if (targetId != null) {
			stmt.bindLong(9, targetId);
		}
		// Stored as 1 or 0 and read back as getShort(...) != 0.
		stmt.bindLong(10, entity.getRead() ? 1L : 0L);
		stmt.bindString(11, entity.getActor());
		stmt.bindString(12, entity.getActorName());

		String actorThumb = entity.getActorThumb();
		if (actorThumb != null) {
			stmt.bindString(13, actorThumb);
		}

		String recipient = entity.getRecipient();
		if (recipient != null) {
			stmt.bindString(14, recipient);
		}

		String recipientName = entity.getRecipientName();
		if (recipientName != null) {
			stmt.bindString(15, recipientName);
		}

		String recipientThumb = entity.getRecipientThumb();
		if (recipientThumb != null) {
			stmt.bindString(16, recipientThumb);
		}

		String user_actor_id = entity.getUser_actor_id();
		if (user_actor_id != null) {
			stmt.bindString(17, user_actor_id);
		}

		String user_recipient_id = entity.getUser_recipient_id();
		if (user_recipient_id != null) {
			stmt.bindString(18, user_recipient_id);
		}
	}

	@Override
	protected void attachEntity(Activity entity) {
		// Runs the base attach first and then gives the entity this DAO's session, so each
		// attached Activity carries it.
		super.attachEntity(entity);
		entity.__setDaoSession(daoSession);
	}

	/** @inheritdoc */
	@Override
	public Long readKey(Cursor cursor, int offset) {
		// Offset 0 is _id; a NULL cell gives a null key.
		return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public Activity readEntity(Cursor cursor, int offset) {
		// Required TEXT columns are read directly with getString, while the nullable ones go
		// through isNull so that a NULL cell becomes null.
		Activity entity = new Activity( //
				cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
				cursor.getString(offset + 1), // type
				cursor.getString(offset + 2), // targetType
				cursor.getString(offset + 3), // human
				cursor.getString(offset + 4), // category
				cursor.getString(offset + 5), // verb
				cursor.getString(offset + 6), // url
				cursor.getLong(offset + 7), // timestamp
				cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // targetId
				cursor.getShort(offset + 9) != 0, // read
				cursor.getString(offset + 10), // actor
				cursor.getString(offset + 11), // actorName
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // actorThumb
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // recipient
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // recipientName
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // recipientThumb
				cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // user_actor_id
				cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // user_recipient_id
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Activity entity, int offset) {
		// Refreshes an existing instance in place with the same offsets as the constructor path,
		// so any holder of that reference sees the new values.
		entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
		entity.setType(cursor.getString(offset + 1));
		entity.setTargetType(cursor.getString(offset + 2));
		entity.setHuman(cursor.getString(offset + 3));
		entity.setCategory(cursor.getString(offset + 4));
		entity.setVerb(cursor.getString(offset + 5));
		entity.setUrl(cursor.getString(offset + 6));
		entity.setTimestamp(cursor.getLong(offset + 7));
		entity.setTargetId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
		entity.setRead(cursor.getShort(offset + 9) != 0);
		entity.setActor(cursor.getString(offset + 10));
		entity.setActorName(cursor.getString(offset + 11));
		entity.setActorThumb(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setRecipient(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setRecipientName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setRecipientThumb(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
		entity.setUser_actor_id(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
		entity.setUser_recipient_id(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
	}

	/** @inheritdoc */
	@Override
	protected Long updateKeyAfterInsert(Activity entity, long rowId) {
		// Example: if SQLite assigns row id 42, the entity's id becomes 42 and 42 is returned, so
		// the object and its key agree with the stored row.
		entity.setId(rowId);
		return rowId;
	}

	/** @inheritdoc */
	@Override
	public Long getKey(Activity entity) {
		// A null entity yields a null key instead of throwing.
		if (entity != null) {
			return entity.getId();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true tells the base DAO that loaded Activity objects may be changed and
		// written back.
		return true;
	}

}
