/*
 * Fetches medications for the device's country, only when online and an auth token is stored,
 * asking only for changes since the last fetch time kept in preferences. A reply replaces the
 * local medication table, while a 304 reply leaves the table untouched and yields null.
 */
package com.belbevan.async.spice.requests.catalog;

import com.belbevan.async.preferences.OAPreferences;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.Medication;
import com.belbevan.model.greendao.MedicationDao;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTimeUtils;

import retrofit.RetrofitError;

public class GetMedicationsRequest extends BaseCatalogRequest<List> {
    private static final String TAG = GetMedicationsRequest.class.getSimpleName();

    public GetMedicationsRequest() {
        super(List.class);
    }

    @Override
    public List<Medication> loadDataFromNetwork() throws Exception {
        if (isNetworkAvailable() && isLogged()) {
            final MedicationDao dao = OAGreenDao.getDaoSession(getApplication()).getMedicationDao();

            try {
                // The last fetch time is sent in seconds and is 0 when none was saved, so the
                // first call asks for everything; the new time is saved only after the call
                // returns, so any thrown error, 304 included, keeps the previous time.
                final List<Medication> medications = getService().getMedications(Locale.getDefault().getCountry(), getLastFetchKeyInSeconds());
                //fetch time is stored in epoch millis and converted to seconds when read
                saveLastFetchKey();

                if (medications != null) {
                    dao.deleteAll();
                    dao.insertInTx(medications);
                }
                return medications;
            } catch (RetrofitError re) {
                // A 304 is swallowed and falls through to return null; every other error is
                // rethrown.
                if (re.getResponse() == null || !is304NotModifiedResponse(re)) {
                    throw re;
                }
            }
        }

        return null;
    }

    protected long getLastFetchKeyInSeconds() {
        // Integer division drops the milliseconds, so a saved 90500 becomes 90.
        return OAPreferences.getPrefs(getApplication()).getLong("medications_last_fetch", 0) / 1000;
    }

    protected void saveLastFetchKey() {

        OAPreferences.getPrefsEditor(getApplication()).putLong("medications_last_fetch", DateTimeUtils.currentTimeMillis());
    }

    private boolean isLogged() {
        return SignInPreferences.hasAuthToken(getApplication());
    }
}
