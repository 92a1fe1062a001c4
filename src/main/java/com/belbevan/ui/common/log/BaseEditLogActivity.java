/*
 * Supplies the OALog-specific parts of a card-view edit screen. New items get the subclass's log
 * type and fresh timestamps, and stored logs are found through the DAO platform-id property.
 * Saving or deleting hands the log to a spice request built by LogRequestFactory. Subclasses only
 * choose the log type through getType.
 */
package com.belbevan.ui.common.log;

import com.belbevan.async.spice.requests.oalog.LogRequestFactory;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.model.greendao.Prescription;
import com.belbevan.ui.common.AbstractCardViewActivity;
import com.belbevan.ui.common.fragments.base.AbstractEditFragment;

import de.greenrobot.dao.Property;

public abstract class BaseEditLogActivity<M extends AbstractEditFragment<OALog>> extends AbstractCardViewActivity<OALog, Prescription, M> {

    @Override
    protected OALog createNewEditableItem() {
        OALog log = new OALog();
        log.setType(getType());
        log.touchTimestamps();

        return log;
    }

    protected abstract ILoggableItem.LOGGABLE_TYPE getType();

    @Override
    protected Class<OALog> getEditableItemClass() {
        return OALog.class;
    }

    @Override
    protected Property getPlatformIdProperty() {
        return OALogDao.Properties.PlatformId;
    }

    @Override
    protected void onDone(OALog log) {
        // The null listener means the result of the request is not observed here.
        getSpiceManager().execute(LogRequestFactory.addEditRequestForLog(log), null);
    }

    @Override
    protected void onDelete(OALog log) {
        getSpiceManager().execute(LogRequestFactory.deleteRequestForLog(log), null);
    }
}
