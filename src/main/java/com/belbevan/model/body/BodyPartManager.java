/*
 * Fetches one BodyPart by its string key from the shared DAO session, returning whatever
 * BodyPartDao.load gives for that key.
 */
package com.belbevan.model.body;

import android.content.Context;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.BodyPart;
import com.belbevan.model.greendao.BodyPartDao;

public abstract class BodyPartManager {

	public static BodyPart findBodyPartByKey(Context context, String bodyPartKey) {
		final BodyPartDao bodyPartDao = OAGreenDao.getDaoSession(context).getBodyPartDao();
		return bodyPartDao.load(bodyPartKey);
	}

}
