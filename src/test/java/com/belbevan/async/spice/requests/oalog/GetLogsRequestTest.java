package com.belbevan.async.spice.requests.oalog;

import static org.junit.Assert.assertEquals;

import com.belbevan.AppHost;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.OALog;
import com.belbevan.model.greendao.OALogDao;
import com.belbevan.ui.common.OABaseActivity;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetLogsRequestTest {

    @Test
    public void aLogCreatedAtTheServerIsReadBack() {
        AppHost.start();
        AppHost.createAccount("Rosa Logs", "rosa.logs@example.com", "secret123");
        OABaseActivity diary = AppHost.signIn("rosa.logs@example.com", "secret123");
        SpiceManager spiceManager = diary.getSpiceManager();

        // A mood log, made as the daily greeting makes it.
        OALog log = new OALog();
        log.setMood(OALog.MOOD.GOOD);
        log.touchTimestamps();
        OALog created = run(spiceManager, LogRequestFactory.addEditRequestForLog(log));

        // A fresh device: nothing stored, then the logs of the default window are fetched.
        OALogDao logDao = OAGreenDao.getDaoSession(diary).getOALogDao();
        logDao.deleteAll();
        run(spiceManager, new GetLogsRequest());
        List<OALog> stored = logDao.loadAll();
        assertEquals(1, stored.size());
        assertEquals(created.getPlatformId(), stored.get(0).getPlatformId());
        assertEquals(OALog.MOOD.GOOD, stored.get(0).getMood());
    }

    /**
     * Runs the request through the RoboSpice service and returns its result.
     */
    private static <T> T run(SpiceManager spiceManager, SpiceRequest<T> request) {
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<T> result = new AtomicReference<>();
        spiceManager.execute(request, new RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException e) {
                throw new AssertionError(e);
            }

            @Override
            public void onRequestSuccess(T answer) {
                result.set(answer);
                done.set(true);
            }
        });
        AppHost.waitFor(done::get);
        return result.get();
    }
}
