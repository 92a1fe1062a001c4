/*
 * Supplies the prescriptions that should have alarms scheduled: enabled, not deleted locally, and
 * not of therapy type. They are read through the greenDAO session, and reset clears that session's
 * cached entities.
 */
package com.belbevan.model.reminder;

import android.content.Context;

import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.model.greendao.PrescriptionDao;

import java.util.List;

import org.mivonex.scheduler.model.IHealthReminder;

public class ReminderProvider {

    Context mContext;

    public ReminderProvider(Context applicationContext) {
        mContext = applicationContext;
    }

    public List<? extends IHealthReminder> getAlarmsToProgram() {
        // The three conditions are combined with AND, and forCurrentThread gives a query instance
        // for the calling thread.
        return OAGreenDao.getDaoSession(mContext).getPrescriptionDao().queryBuilder()
        .where(PrescriptionDao.Properties.Enabled.eq(true), PrescriptionDao.Properties.IsDeletedLocally.eq(false), PrescriptionDao.Properties.Type.notEq(Prescription.PRESCRIPTION_TYPE.THERAPY))
        .build()
        .forCurrentThread()
        .list();
    }

    public void reset() {
        OAGreenDao.getDaoSession(mContext).clear();
    }
}
