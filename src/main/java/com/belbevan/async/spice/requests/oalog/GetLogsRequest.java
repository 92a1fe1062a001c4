/*
 * Downloads logs for a time range and merges them into the local database through the inherited
 * get-and-sync flow. The range defaults to an earliest sync date up to the end of the current
 * month, or is given in milliseconds. The range is sent to the service in seconds, and after
 * insertion the therapy items of the incoming logs are reset for the same range. Its own delete
 * step removes rows in the range with one upload status and locally deleted rows with another.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.async.spice.requests.common.AbstractGetRequest;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.TherapyItemDao;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.TherapyItemUtils;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.joda.time.DateTime;

public class GetLogsRequest extends AbstractGetRequest<OALog> {

	private static final String TAG = GetLogsRequest.class.getSimpleName();
	/**
	 * Range bounds in milliseconds; both are divided by 1000 before reaching the service.
	 */
	private long mStartTime = 0;
	private long mEndTime = 0;
	
	public GetLogsRequest() {
		super(OALog.class);
		mStartTime = getEarliestDefaultDateToSync().getMillis(); 
		mEndTime = OADateUtils.endOfMonth().getMillis();
	}


	public GetLogsRequest(long tstart, long tend) {
		super(OALog.class);
		mStartTime = tstart;
		mEndTime = tend;
	}
	
	public static DateTime getEarliestDefaultDateToSync() {
		DateTime t1 = OADateUtils.startOfMonth();
		// A date on day 1 to 9 of its month moves back one month, e.g. a day-1 date in March
		// becomes the same day in February.
		if (t1.getDayOfMonth() < 10) {
			t1 = t1.minusMonths(1);
		}
		return t1;
	}

	@Override
	protected List<OALog> insertItemsAndNotify(List<OALog> logsToInsert) {
		// Logs are inserted first so the therapy items reset below refer to stored logs.
		super.insertItemsAndNotify(logsToInsert);
		
		if (logsToInsert != null) {
			TherapyItemUtils.resetTherapyItems(getApplication(), logsToInsert, TherapyItemDao.Properties.LogId, mStartTime, mEndTime);
		}
		
		// Returns the incoming list, not the list returned by the base insert.
		return logsToInsert;
	}
	
	@Override
	protected String getItemUpdatedEvent() {
		return "logs_updated";
	}

	@Override
	protected Property getUploadStatusProperty() {
		return OALogDao.Properties.UploadStatus;
	}

	@Override
	protected Property getIsDeletedLocallyProperty() {
		return OALogDao.Properties.IsDeletedLocally;
	}

	@Override
	protected List<OALog> executeNetworkOperation() {
		// Integer division truncates, e.g. 1999 ms becomes 1 s.
		return getService().getLogsWithRange(mStartTime/1000, mEndTime/1000);
	}

	@Override
	protected Property getUniqueRemoteIdProperty() {
		return OALogDao.Properties.PlatformId;
	}

	@Override
	protected Long extractUniqueRemoteIdProperty(OALog incomingLog) {
		return incomingLog.getPlatformId();
	}

	@SuppressWarnings("rawtypes")
	@Override
	protected void deleteSynchronizedAndUnsynchronizedDeletedItems(AbstractDao dao) {
		QueryBuilder queryBuilder = dao.queryBuilder();
		// Deletes rows with upload status 5 whose HappenedAt is within the inclusive range, plus
		// rows with upload status 0 marked deleted locally, regardless of time; cached entities
		// are not detached from the session.
		queryBuilder
				.whereOr(queryBuilder.and(OALogDao.Properties.HappenedAt.between(mStartTime, mEndTime), getUploadStatusProperty().eq(5)),
						queryBuilder.and(getUploadStatusProperty().eq(0), getIsDeletedLocallyProperty().eq(true)))
				.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
	}
}
