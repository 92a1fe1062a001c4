/*
 * Syncs planned doses for a time window and an optional medication. Local rows in the window are
 * replaced with what the server returns. `runInBackground` first fills in any missing bounds. It
 * then fetches from the service, which takes seconds. Next it deletes matching local rows in the
 * same window using the millisecond values, inserts the fetched list, and records the sync time
 * and the requested end. "planned_doses_updated" is posted after each online run; offline nothing
 * changes and an empty list is returned.
 */
package com.belbevan.async.spice.requests.planned;

import android.content.Context;
import android.text.TextUtils;

import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.async.spice.requests.BaseLoggedInRetrofitRequest;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.PlannedDose;
import com.belbevan.model.greendao.PlannedDoseDao;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

public class GetPlannedDosesRequest extends BaseLoggedInRetrofitRequest<List> {

  /**
   * Stay null with the no-arg constructor until `setTimeRestrictions` fills them.
   */
  private Long dtStart;
  private Long dtEnd;
  private String medication;

  public GetPlannedDosesRequest() {
    super(List.class);
  }

  public GetPlannedDosesRequest(final long dtStart, final long dtEnd) {
    this(dtStart, dtEnd, null);
  }

  public GetPlannedDosesRequest(final long dtStart, final long dtEnd, final String medication) {
    super(List.class);

    this.dtStart = dtStart;
    this.dtEnd = dtEnd;
    this.medication = medication;
  }

  @Override
  protected List runInBackground() throws Exception {

    List<PlannedDose> result = new ArrayList<>();
    if (isNetworkAvailable()) {

      setTimeRestrictions();
      result = fetchPlannedDoses();

      // Runs whether or not the fetch returned a list, so a null reply still clears the window's
      // local rows.
      deletePlannedDoses();

      // Only a non-null reply is inserted and advances the stored sync markers.
      if (result != null) {
        savePlannedDoses(result);
        touchLastSync();
      }

      notifyItemsUpdated();
    }

    return result;
  }

  private void notifyItemsUpdated() {
    EventBus.getDefault().post("planned_doses_updated");
  }

  private void savePlannedDoses(final List<PlannedDose> plannedDoses) {
    OAGreenDao.getDaoSession(getApplication()).getPlannedDoseDao().insertInTx(plannedDoses);
  }

  private List<PlannedDose> fetchPlannedDoses() {
    // The bounds are divided by 1000 for the service. A window of 1000000 to 2000000 ms is sent as
    // 1000 to 2000.
    return hasMedicationRestrictions() ?
      getService().getPlannedByMedication(dtStart / 1000, dtEnd / 1000, medication) :
      getService().getPlanned(dtStart / 1000, dtEnd / 1000);
  }

  private boolean hasMedicationRestrictions() {
    return !TextUtils.isEmpty(medication);
  }

  private void deletePlannedDoses() {
    deletePlannedDosesByTimeFrame();
  }

  private void deletePlannedDosesByTimeFrame() {
    final QueryBuilder<PlannedDose> qb = OAGreenDao.getDaoSession(getApplication()).queryBuilder(PlannedDose.class);
    // The bounds are used in milliseconds, unchanged. SQL BETWEEN includes both ends.
    qb.where(PlannedDoseDao.Properties.HappenedAt.between(dtStart, dtEnd));

    if (hasMedicationRestrictions()) {
      qb.where(PlannedDoseDao.Properties.Medication.eq(medication));
    }

    // The same medication test as the fetch keeps deletion limited to the rows the reply replaces.
    qb.buildDelete().forCurrentThread().executeDeleteWithoutDetachingEntities();
  }

  /**
   * The default window ends at 23:59:59.999 three days from today. It starts at midnight 29 days
   * before that end day. With today as day D, the window runs from D-26 00:00 to D+3 23:59:59.999,
   * which is 30 calendar days.
   */
  private void setTimeRestrictions() {
    if (dtEnd == null) {
      dtEnd = DateTime.now().withTime(23, 59, 59, 999).plusDays(3).getMillis();
    }

    if (dtStart == null) {
      dtStart = DateTime.now().withMillis(dtEnd).minusDays(29).withTimeAtStartOfDay().getMillis();
    }
  }

  /**
   * Stores the current time and the requested end; a null end is stored as 0.
   */
  public void touchLastSync() {
    if (getApplication() != null) {
      OAPreferences.getPrefsEditor(getApplication())
        .putLong("planned_dose_last_sync_time", DateTimeUtils.currentTimeMillis())
        .putLong("planned_dose_last_requested_time", dtEnd != null ? dtEnd : 0)
        .apply();
    }
  }

  /**
   * True once the current time passes the last requested window end, or when none was stored (0).
   * This tells callers that a new fetch is due.
   */
  public static boolean contemporaryPlannedDosesShouldExist(Context context) {
    final long lastRequestedPlannedDoseTimestamp = OAPreferences.getPrefs(context).getLong("planned_dose_last_requested_time", 0);
    return DateTimeUtils.currentTimeMillis() > lastRequestedPlannedDoseTimestamp || lastRequestedPlannedDoseTimestamp == 0;
  }

}
