/*
 * Builds one database session that owns a separate DAO for each of sixteen entity types and lets
 * the session's generic calls find them by entity class. The constructor runs in three fixed
 * steps: it copies each DAO's shared configuration from the supplied map and gives the copy an
 * identity scope of the requested type, then builds each DAO from its copy with this session
 * attached, then registers each DAO under its entity class. The configuration copies stay in
 * fields because clear() reaches the identity-scope caches through them. Callers reach individual
 * DAOs through the getters, which return the instances built at construction.
 */
package com.belbevan.model.greendao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of each DAO's configuration; each holds the identity scope that caches
     * entities already loaded in this session, which is why clear() works through these fields.
     */
    private final DaoConfig prescriptionDaoConfig;
    private final DaoConfig pendingPrescriptionDaoConfig;
    private final DaoConfig therapyItemDaoConfig;
    private final DaoConfig oALogDaoConfig;
    private final DaoConfig accountDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig medicationDaoConfig;
    private final DaoConfig medicationFormDaoConfig;
    private final DaoConfig medicationFormLocalizedDaoConfig;
    private final DaoConfig plannedDoseDaoConfig;
    private final DaoConfig bodyPartDaoConfig;
    private final DaoConfig therapyDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig messageDaoConfig;
    private final DaoConfig activityDaoConfig;
    private final DaoConfig greetingsTipDaoConfig;

    /**
     * DAOs built once in the constructor from the matching configuration copy above; they are
     * final, so a session keeps the same DAO for each entity type for its whole life.
     */
    private final PrescriptionDao prescriptionDao;
    private final PendingPrescriptionDao pendingPrescriptionDao;
    private final TherapyItemDao therapyItemDao;
    private final OALogDao oALogDao;
    private final AccountDao accountDao;
    private final ContactDao contactDao;
    private final MedicationDao medicationDao;
    private final MedicationFormDao medicationFormDao;
    private final MedicationFormLocalizedDao medicationFormLocalizedDao;
    private final PlannedDoseDao plannedDoseDao;
    private final BodyPartDao bodyPartDao;
    private final TherapyDao therapyDao;
    private final UserDao userDao;
    private final MessageDao messageDao;
    private final ActivityDao activityDao;
    private final GreetingsTipDao greetingsTipDao;

    /**
     * The map must hold an entry for every one of the sixteen DAO classes used below; a missing
     * key makes get return null and the clone call throw NullPointerException. The type chooses
     * what kind of identity scope every DAO in this session gets.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning gives this session its own configuration object, so the identity scope set up on
        // the next line belongs to this session alone and is not shared with other sessions built
        // from the same map. The same clone-then-scope pair repeats for each entity type below.
        prescriptionDaoConfig = daoConfigMap.get(PrescriptionDao.class).clone();
        prescriptionDaoConfig.initIdentityScope(type);

        pendingPrescriptionDaoConfig = daoConfigMap.get(PendingPrescriptionDao.class).clone();
        pendingPrescriptionDaoConfig.initIdentityScope(type);

        therapyItemDaoConfig = daoConfigMap.get(TherapyItemDao.class).clone();
        therapyItemDaoConfig.initIdentityScope(type);

        oALogDaoConfig = daoConfigMap.get(OALogDao.class).clone();
        oALogDaoConfig.initIdentityScope(type);

        accountDaoConfig = daoConfigMap.get(AccountDao.class).clone();
        accountDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        medicationDaoConfig = daoConfigMap.get(MedicationDao.class).clone();
        medicationDaoConfig.initIdentityScope(type);

        medicationFormDaoConfig = daoConfigMap.get(MedicationFormDao.class).clone();
        medicationFormDaoConfig.initIdentityScope(type);

        medicationFormLocalizedDaoConfig = daoConfigMap.get(MedicationFormLocalizedDao.class).clone();
        medicationFormLocalizedDaoConfig.initIdentityScope(type);

        plannedDoseDaoConfig = daoConfigMap.get(PlannedDoseDao.class).clone();
        plannedDoseDaoConfig.initIdentityScope(type);

        bodyPartDaoConfig = daoConfigMap.get(BodyPartDao.class).clone();
        bodyPartDaoConfig.initIdentityScope(type);

        therapyDaoConfig = daoConfigMap.get(TherapyDao.class).clone();
        therapyDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        messageDaoConfig = daoConfigMap.get(MessageDao.class).clone();
        messageDaoConfig.initIdentityScope(type);

        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        activityDaoConfig.initIdentityScope(type);

        greetingsTipDaoConfig = daoConfigMap.get(GreetingsTipDao.class).clone();
        greetingsTipDaoConfig.initIdentityScope(type);

        // DAOs are built only after every configuration has its identity scope, since each DAO
        // takes its configuration here; passing this session lets entities loaded by a DAO reach
        // other DAOs, as MedicationForm does when it resolves its localized forms.
        prescriptionDao = new PrescriptionDao(prescriptionDaoConfig, this);
        pendingPrescriptionDao = new PendingPrescriptionDao(pendingPrescriptionDaoConfig, this);
        therapyItemDao = new TherapyItemDao(therapyItemDaoConfig, this);
        oALogDao = new OALogDao(oALogDaoConfig, this);
        accountDao = new AccountDao(accountDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        medicationDao = new MedicationDao(medicationDaoConfig, this);
        medicationFormDao = new MedicationFormDao(medicationFormDaoConfig, this);
        medicationFormLocalizedDao = new MedicationFormLocalizedDao(medicationFormLocalizedDaoConfig, this);
        plannedDoseDao = new PlannedDoseDao(plannedDoseDaoConfig, this);
        bodyPartDao = new BodyPartDao(bodyPartDaoConfig, this);
        therapyDao = new TherapyDao(therapyDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        messageDao = new MessageDao(messageDaoConfig, this);
        activityDao = new ActivityDao(activityDaoConfig, this);
        greetingsTipDao = new GreetingsTipDao(greetingsTipDaoConfig, this);

        // Registration keys each DAO by its entity class so the base session's generic operations,
        // given an entity object or class, can find the right DAO; an entity class left out here
        // would not be found that way.
        registerDao(Prescription.class, prescriptionDao);
        registerDao(PendingPrescription.class, pendingPrescriptionDao);
        registerDao(TherapyItem.class, therapyItemDao);
        registerDao(OALog.class, oALogDao);
        registerDao(Account.class, accountDao);
        registerDao(Contact.class, contactDao);
        registerDao(Medication.class, medicationDao);
        registerDao(MedicationForm.class, medicationFormDao);
        registerDao(MedicationFormLocalized.class, medicationFormLocalizedDao);
        registerDao(PlannedDose.class, plannedDoseDao);
        registerDao(BodyPart.class, bodyPartDao);
        registerDao(Therapy.class, therapyDao);
        registerDao(User.class, userDao);
        registerDao(Message.class, messageDao);
        registerDao(Activity.class, activityDao);
        registerDao(GreetingsTip.class, greetingsTipDao);
    }

    /**
     * Empties the identity-scope cache of each of the sixteen DAOs, so later loads in this session
     * read rows from the database again instead of returning cached objects; rows on disk are not
     * touched.
     */
    public void clear() {
        prescriptionDaoConfig.getIdentityScope().clear();
        pendingPrescriptionDaoConfig.getIdentityScope().clear();
        therapyItemDaoConfig.getIdentityScope().clear();
        oALogDaoConfig.getIdentityScope().clear();
        accountDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        medicationDaoConfig.getIdentityScope().clear();
        medicationFormDaoConfig.getIdentityScope().clear();
        medicationFormLocalizedDaoConfig.getIdentityScope().clear();
        plannedDoseDaoConfig.getIdentityScope().clear();
        bodyPartDaoConfig.getIdentityScope().clear();
        therapyDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        messageDaoConfig.getIdentityScope().clear();
        activityDaoConfig.getIdentityScope().clear();
        greetingsTipDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the DAO instance built in the constructor, so repeated calls give the
     * same object.
     */
    public PrescriptionDao getPrescriptionDao() {
        return prescriptionDao;
    }

    public PendingPrescriptionDao getPendingPrescriptionDao() {
        return pendingPrescriptionDao;
    }

    public TherapyItemDao getTherapyItemDao() {
        return therapyItemDao;
    }

    public OALogDao getOALogDao() {
        return oALogDao;
    }

    public AccountDao getAccountDao() {
        return accountDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public MedicationDao getMedicationDao() {
        return medicationDao;
    }

    public MedicationFormDao getMedicationFormDao() {
        return medicationFormDao;
    }

    public MedicationFormLocalizedDao getMedicationFormLocalizedDao() {
        return medicationFormLocalizedDao;
    }

    public PlannedDoseDao getPlannedDoseDao() {
        return plannedDoseDao;
    }

    public BodyPartDao getBodyPartDao() {
        return bodyPartDao;
    }

    public TherapyDao getTherapyDao() {
        return therapyDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public MessageDao getMessageDao() {
        return messageDao;
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public GreetingsTipDao getGreetingsTipDao() {
        return greetingsTipDao;
    }

}
