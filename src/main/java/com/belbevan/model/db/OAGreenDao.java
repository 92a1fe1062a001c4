/*
 * Builds one process-wide DaoSession lazily over a writable database opened through OAOpenHelper,
 * and fills the medication form and greeting tip tables from bundled SQL scripts when they are
 * empty. getDaoSession guards creation with double-checked locking on a volatile field and
 * publishes the session only after that seeding. OAOpenHelper walks a static table of
 * version-keyed patches on upgrade and on downgrade.
 */
package com.belbevan.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.SparseArrayCompat;

import com.belbevan.model.greendao.DaoMaster;
import com.belbevan.model.greendao.DaoSession;

import de.greenrobot.dao.DbUtils;

import java.io.IOException;

public class OAGreenDao {

	private static volatile DaoSession mDaoSession;
	public static final String TAG = OAGreenDao.class.getSimpleName();

	private OAGreenDao() {

	}

	public static DaoSession getDaoSession(Context context) {

		// The unlocked check skips the monitor once a session exists; the second check inside it
		// stops two racing first callers from each building a session.
		if (mDaoSession == null) {
			synchronized (OAGreenDao.class) {
				if (mDaoSession == null) {
					DaoMaster.OpenHelper helper = createHelper(context);
					DaoSession session = new DaoMaster(helper.getWritableDatabase()).newSession();

					// load medication forms
					if (session.getMedicationFormDao().count() == 0) {
						// Runs only on an empty table, so later starts do not reload rows; an
						// IOException is printed and swallowed, and the session is still returned
						// without those rows.
						try {
							DbUtils.executeSqlScript(context, session.getDatabase(), "medication_forms.sql");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// load greetings_tips
					if (session.getGreetingsTipDao().count() == 0) {
						try {
							DbUtils.executeSqlScript(context, session.getDatabase(), "greeting_tips.sql");
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Assigned last, so no thread passing the unlocked check can see a session
					// whose seeding is still running.
					mDaoSession = session;

				}
			}
		}
		return mDaoSession;
	}

	protected static DaoMaster.OpenHelper createHelper(Context context) {
		DaoMaster.OpenHelper helper;
		helper = new OAOpenHelper(context.getApplicationContext(), "oa-database.db", null);
		return helper;
	}

	/* package */static class OAOpenHelper extends DaoMaster.OpenHelper {

		private final static String TAG = OAOpenHelper.class.getSimpleName();

		/**
		 * Keyed by the version a step starts from; versions with no entry are passed over. Shared
		 * by every helper instance and emptied by each constructor call.
		 */
		private final static SparseArrayCompat<Patch> PATCHES = new SparseArrayCompat<Patch>();

		public OAOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
			PATCHES.clear();
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
			// Example: going from 59 to 61 applies the patches stored under 59 and then 60.
			for (int i = oldVersion; i < newVersion; i++) {
				Patch patch = PATCHES.get(i);
				if (patch != null) {
					patch.apply(db);
				}
			}
		}

		@Override
		public void onDowngrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
			// Walks down from oldVersion - 1 to newVersion, the reverse of onUpgrade. For example,
			// 61 to 59 reverts the patches stored under 60 and 59.
			for (int i = oldVersion - 1; i >= newVersion; i--) {
				Patch patch = PATCHES.get(i);
				if (patch != null) {
					patch.revert(db);
				}
			}
		}

		/**
		 * One schema step: apply runs when upgrading past its key and revert when downgrading back
		 * through it.
		 */
		private static class Patch {

			public void apply(SQLiteDatabase db) {
				// for Patch implementation
			}

			public void revert(SQLiteDatabase db) {
				// for Patch implementation
			}

		}

	}
}
