/*
 * Ties the schema together: createAllTables issues each DAO's CREATE TABLE, and OpenHelper opens
 * the database at SCHEMA_VERSION and creates every table on first use. The constructor registers
 * each DAO class, so newSession can build DaoSession objects over one database. OpenHelper leaves
 * onUpgrade to a subclass, which is why it is abstract.
 */
package com.belbevan.model.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {

	/**
	 * Every table gets the same ifNotExists flag. A new DAO needs a line here and a
	 * registerDaoClass call in the constructor, or its table or its config will be missing.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		PrescriptionDao.createTable(db, ifNotExists);
		PendingPrescriptionDao.createTable(db, ifNotExists);
		TherapyItemDao.createTable(db, ifNotExists);
		OALogDao.createTable(db, ifNotExists);
		AccountDao.createTable(db, ifNotExists);
		ContactDao.createTable(db, ifNotExists);
		MedicationDao.createTable(db, ifNotExists);
		MedicationFormDao.createTable(db, ifNotExists);
		MedicationFormLocalizedDao.createTable(db, ifNotExists);
		PlannedDoseDao.createTable(db, ifNotExists);
		BodyPartDao.createTable(db, ifNotExists);
		TherapyDao.createTable(db, ifNotExists);
		UserDao.createTable(db, ifNotExists);
		MessageDao.createTable(db, ifNotExists);
		ActivityDao.createTable(db, ifNotExists);
		GreetingsTipDao.createTable(db, ifNotExists);
	}

	public static abstract class OpenHelper extends SQLiteOpenHelper {

		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			// SQLiteOpenHelper compares this version with the one stored in the file and calls
			// onCreate, onUpgrade or onDowngrade to match.
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			// false is enough, because onCreate runs only for a database that has no tables yet.
			createAllTables(db, false);
		}
	}

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		registerDaoClass(PrescriptionDao.class);
		registerDaoClass(PendingPrescriptionDao.class);
		registerDaoClass(TherapyItemDao.class);
		registerDaoClass(OALogDao.class);
		registerDaoClass(AccountDao.class);
		registerDaoClass(ContactDao.class);
		registerDaoClass(MedicationDao.class);
		registerDaoClass(MedicationFormDao.class);
		registerDaoClass(MedicationFormLocalizedDao.class);
		registerDaoClass(PlannedDoseDao.class);
		registerDaoClass(BodyPartDao.class);
		registerDaoClass(TherapyDao.class);
		registerDaoClass(UserDao.class);
		registerDaoClass(MessageDao.class);
		registerDaoClass(ActivityDao.class);
		registerDaoClass(GreetingsTipDao.class);
	}

	public DaoSession newSession() {
		// With Session scope, loading the same key twice within one session returns the same
		// object.
		return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public DaoSession newSession(IdentityScopeType type) {
		return new DaoSession(db, type, daoConfigMap);
	}

	/**
	 * Raising this value makes SQLiteOpenHelper call the subclass's onUpgrade on existing
	 * databases, and lowering it calls onDowngrade.
	 */
	public static final int SCHEMA_VERSION = 61;

}
