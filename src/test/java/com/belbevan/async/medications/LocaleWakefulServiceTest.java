package com.belbevan.async.medications;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import com.belbevan.AppHost;
import com.belbevan.async.HostServices;
import com.belbevan.async.synchronization.SynchronizationService;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.greendao.DaoSession;
import com.belbevan.model.greendao.Medication;

import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocaleWakefulServiceTest {

    private Application mApp;
    private final Locale mLocale = Locale.getDefault();

    @Before
    public void setUp() {
        Locale.setDefault(Locale.US);
        AppHost.start();
        mApp = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    private Set<String> medicationCountries(DaoSession db) {
        Set<String> countries = new TreeSet<>();
        for (Medication medication : db.getMedicationDao().loadAll()) {
            countries.add(medication.getCountry());
        }
        return countries;
    }

    /**
     * The device language changes: the host broadcasts it to the receivers that listen for it
     * and runs the service they start.
     */
    private void changeLocale(Locale locale) {
        Locale.setDefault(locale);
        assertEquals(1, HostServices.broadcast(new Intent(Intent.ACTION_LOCALE_CHANGED)));
        HostServices.runNext(LocaleWakefulService.class);
    }

    @Test
    public void catalogsAreStoredAtSyncAndMedicationsFetchedAgainForANewCountry() {
        AppHost.createAccount("Rita Sun", "rita.catalogs@example.com", "secret123");
        AppHost.signIn("rita.catalogs@example.com", "secret123");
        DaoSession db = OAGreenDao.getDaoSession(mApp);

        HostServices.runNext(SynchronizationService.class);
        AppHost.waitFor(() -> db.getTherapyDao().count() == 7 && db.getBodyPartDao().count() == 61
                && db.getMedicationDao().count() > 0);
        assertEquals("[US]", medicationCountries(db).toString());
        long usMedications = db.getMedicationDao().count();

        // Only the language changes: the medications of the country stay.
        changeLocale(new Locale("es", "US"));
        AppHost.settle(1000);
        assertEquals(usMedications, db.getMedicationDao().count());

        changeLocale(new Locale("es", "ES"));
        AppHost.waitFor(() -> medicationCountries(db).toString().equals("[ES]"));
        assertEquals(7, db.getMedicationDao().count());
    }
}
