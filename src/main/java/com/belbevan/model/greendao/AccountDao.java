/*
 * Maps Account objects to rows of the ACCOUNT table for greenDAO, keyed by the USERNAME text
 * column rather than a row id. createTable defines the schema, bindValues writes an entity into an
 * insert or update statement, and readKey and the two readEntity overloads read it back from a
 * cursor. All of these share one column order: the Property ordinal, the cursor offset and the
 * bind index minus one name the same column. A column that is added or moved must therefore change
 * in every one of these places together.
 */
package com.belbevan.model.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class AccountDao extends AbstractDao<Account, String> {

	/**
	 * The same name is written directly into the SQL in createTable, so the two must match.
	 */
	public static final String TABLENAME = "ACCOUNT";

	/**
	 * Properties of entity Account.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals run from 0 to 15 in the same order as the CREATE TABLE columns; the fourth
		 * argument marks the primary key and is true only for Username.
		 */
		public final static Property HappenedAt = new Property(0, long.class, "happenedAt", false, "HAPPENED_AT");
		public final static Property Timestamp = new Property(1, long.class, "timestamp", false, "TIMESTAMP");
		public final static Property UploadStatus = new Property(2, int.class, "uploadStatus", false, "UPLOAD_STATUS");
		public final static Property IsDeletedLocally = new Property(3, boolean.class, "isDeletedLocally", false,
				"IS_DELETED_LOCALLY");
		public final static Property Username = new Property(4, String.class, "username", true, "USERNAME");
		public final static Property Email = new Property(5, String.class, "email", false, "EMAIL");
		public final static Property Timezone = new Property(6, String.class, "timezone", false, "TIMEZONE");
		public final static Property Locale = new Property(7, String.class, "locale", false, "LOCALE");
		public final static Property Visible = new Property(8, boolean.class, "visible", false, "VISIBLE");
		public final static Property ComboAlarm = new Property(9, boolean.class, "comboAlarm", false, "COMBO_ALARM");
		public final static Property Name = new Property(10, String.class, "name", false, "NAME");
		public final static Property Type = new Property(11, String.class, "type", false, "TYPE");
		public final static Property Avatar = new Property(12, String.class, "avatar", false, "AVATAR");
		public final static Property Thumb = new Property(13, String.class, "thumb", false, "THUMB");
		public final static Property Function = new Property(14, String.class, "function", false, "FUNCTION");
		public final static Property Organization = new Property(15, String.class, "organization", false, "ORGANIZATION");
	};

	public AccountDao(DaoConfig config, DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, an existing ACCOUNT table is left as it is instead of the
		// statement failing.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE " + constraint + "'ACCOUNT' (" + //
				"'HAPPENED_AT' INTEGER NOT NULL ," + // 0: happenedAt
				"'TIMESTAMP' INTEGER NOT NULL ," + // 1: timestamp
				"'UPLOAD_STATUS' INTEGER NOT NULL ," + // 2: uploadStatus
				"'IS_DELETED_LOCALLY' INTEGER NOT NULL ," + // 3: isDeletedLocally
				"'USERNAME' TEXT PRIMARY KEY NOT NULL ," + // 4: username
				"'EMAIL' TEXT," + // 5: email
				"'TIMEZONE' TEXT," + // 6: timezone
				"'LOCALE' TEXT," + // 7: locale
				"'VISIBLE' INTEGER NOT NULL ," + // 8: visible
				"'COMBO_ALARM' INTEGER NOT NULL ," + // 9: comboAlarm
				"'NAME' TEXT," + // 10: name
				"'TYPE' TEXT," + // 11: type
				"'AVATAR' TEXT," + // 12: avatar
				"'THUMB' TEXT," + // 13: thumb
				"'FUNCTION' TEXT," + // 14: function
				"'ORGANIZATION' TEXT);"); // 15: organization
	}

	/** @inheritdoc */
	@Override
	protected void bindValues(SQLiteStatement stmt, Account entity) {
		// Clearing first resets every parameter to NULL, so a null string skipped below stays NULL
		// instead of keeping the value from the statement's previous use.
		stmt.clearBindings();
		stmt.bindLong(1, entity.getHappenedAt());
		stmt.bindLong(2, entity.getTimestamp());
		stmt.bindLong(3, entity.getUploadStatus());
		// Booleans are stored as 1 or 0 in INTEGER columns and read back with getShort(...) != 0.
		stmt.bindLong(4, entity.getIsDeletedLocally() ? 1l : 0l);

		String username = entity.getUsername();
		// Username is the primary key and is declared NOT NULL, so for an entity with a null
		// username the parameter stays NULL and SQLite rejects the row with a constraint error.
		if (username != null) {
			stmt.bindString(5, username);
		}

		String email = entity.getEmail();
		if (email != null) {
			stmt.bindString(6, email);
		}

		String timezone = entity.getTimezone();
		if (timezone != null) {
			stmt.bindString(7, timezone);
		}

		String locale = entity.getLocale();
		if (locale != null) {
			stmt.bindString(8, locale);
		}
		// visible and comboAlarm sit between LOCALE and NAME in the table, so bind indexes 9 and
		// 10 follow column order, not the grouping of the getters.
		stmt.bindLong(9, entity.getVisible() ? 1l : 0l);
		stmt.bindLong(10, entity.getComboAlarm() ? 1l : 0l);

		String name = entity.getName();
		if (name != null) {
			stmt.bindString(11, name);
		}

		String type = entity.getType();
		if (type != null) {
			stmt.bindString(12, type);
		}

		String avatar = entity.getAvatar();
		if (avatar != null) {
			stmt.bindString(13, avatar);
		}

		String thumb = entity.getThumb();
		if (thumb != null) {
			stmt.bindString(14, thumb);
		}

		String function = entity.getFunction();
		if (function != null) {
			stmt.bindString(15, function);
		}

		String organization = entity.getOrganization();
		if (organization != null) {
			stmt.bindString(16, organization);
		}
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// Offset 4 is USERNAME; adding the offset lets the same code read an Account whose columns
		// begin further along a wider cursor.
		return cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4);
	}

	/** @inheritdoc */
	@Override
	public Account readEntity(Cursor cursor, int offset) {
		// Arguments follow the column order. TEXT columns go through isNull so a NULL cell becomes
		// null, while the INTEGER columns are all NOT NULL and are read directly.
		Account entity = new Account( //
				cursor.getLong(offset + 0), // happenedAt
				cursor.getLong(offset + 1), // timestamp
				cursor.getInt(offset + 2), // uploadStatus
				cursor.getShort(offset + 3) != 0, // isDeletedLocally
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // username
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // timezone
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // locale
				cursor.getShort(offset + 8) != 0, // visible
				cursor.getShort(offset + 9) != 0, // comboAlarm
				cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
				cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // type
				cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // avatar
				cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // thumb
				cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // function
				cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // organization
		);
		return entity;
	}

	/** @inheritdoc */
	@Override
	public void readEntity(Cursor cursor, Account entity, int offset) {
		// Fills an existing instance in place, with the same offsets as the constructor path, so
		// any holder of that reference sees the refreshed values.
		entity.setHappenedAt(cursor.getLong(offset + 0));
		entity.setTimestamp(cursor.getLong(offset + 1));
		entity.setUploadStatus(cursor.getInt(offset + 2));
		entity.setIsDeletedLocally(cursor.getShort(offset + 3) != 0);
		entity.setUsername(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
		entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
		entity.setTimezone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
		entity.setLocale(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
		entity.setVisible(cursor.getShort(offset + 8) != 0);
		entity.setComboAlarm(cursor.getShort(offset + 9) != 0);
		entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
		entity.setType(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
		entity.setAvatar(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
		entity.setThumb(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
		entity.setFunction(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
		entity.setOrganization(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
	}

	/** @inheritdoc */
	@Override
	protected String updateKeyAfterInsert(Account entity, long rowId) {
		// The key is the username text, so the rowId SQLite assigned is ignored and the entity is
		// left unchanged; an insert returns the username it was given, whatever its rowId.
		return entity.getUsername();
	}

	/** @inheritdoc */
	@Override
	public String getKey(Account entity) {
		// A null entity yields a null key instead of throwing.
		if (entity != null) {
			return entity.getUsername();
		} else {
			return null;
		}
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Returning true tells the base DAO that loaded Account objects may be changed and written
		// back.
		return true;
	}

}
