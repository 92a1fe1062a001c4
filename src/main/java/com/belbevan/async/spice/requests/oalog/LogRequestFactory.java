/*
 * Picks the add/edit or delete request class that fits a log's kind; the private constructor on an
 * abstract class stops it from being instantiated.
 */
package com.belbevan.async.spice.requests.oalog;

import com.belbevan.model.greendao.OALog;

public abstract class LogRequestFactory {
    private LogRequestFactory() {}

    public static AddEditLogRequest addEditRequestForLog(OALog log) {
        // The dose check comes first, so a log that is both a dose and a therapy gets the dose
        // request.
        return log.isDoseLog() ? new AddEditDoseLogRequest(log) :
                log.isTherapyLog() ? new AddEditTherapyLogRequest(log) : new AddEditLogRequest(log);
    }

    public static DeleteLogRequest deleteRequestForLog(OALog log) {
        return log.isDoseLog() ? new DeleteDoseLogRequest(log) :
                log.isTherapyLog() ? new DeleteTherapyLogRequest(log) : new DeleteLogRequest(log);
    }
}
