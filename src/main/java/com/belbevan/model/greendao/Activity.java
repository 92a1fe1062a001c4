package com.belbevan.model.greendao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbevan.R;
import com.belbevan.async.signin.SignInPreferences;
import com.belbevan.model.IListable;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.db.OAGreenDao;
import com.belbevan.model.medications.MedicationManager;
import com.belbevan.utils.ParcelableUtils;
import com.belbevan.utils.StringUtils;

import de.greenrobot.dao.DaoException;

import org.joda.time.DateTime;

/**
 * Persistent fields mirror the constructor and Parcel order, while the enum views, relations and
 * caches are derived on demand.
 */
public class Activity implements IListable {

    /**
     * Each constant wraps the exact string used in the raw category field, and toString returns
     * that string rather than the constant name.
     */
    public enum CATEGORY {
        HEALTH_LOG("HealthLog"),
        PRESCRIPTION("Prescription"),
        ACCOUNT("Account"),
        MESSAGE("Message"),
        RELATIONSHIP("Relationship"),
        OTHER("Other");

        private final String value;

        CATEGORY(String value) {
            this.value = value;
        }

        /**
         * Matches text without regard to case, so "healthlog" and "HealthLog" both resolve to
         * HEALTH_LOG. A null or unmatched string throws IllegalArgumentException instead of
         * returning null, so callers that can see unknown input must catch it.
         */
        public static CATEGORY fromString(String text) {
            if (text != null) {
                for (CATEGORY type : CATEGORY.values()) {
                    if (text.equalsIgnoreCase(type.value)) {
                        return type;
                    }
                }
            }
            throw new IllegalArgumentException("Could not match text");
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * The lowercase strings match the raw verb field. Only CREATE, UPDATE and DESTROY are used by
     * the log and prescription builders, while OFFERED, REQUESTED, FOLLOWER and FOLLOWED drive the
     * relationship summary.
     */
    public enum VERB {
        CREATE("create"),
        UPDATE("update"),
        DESTROY("destroy"),
        OFFERED("offered"),
        REQUESTED("requested"),
        FOLLOWER("follower"),
        FOLLOWED("followed");

        private final String value;

        VERB(String value) {
            this.value = value;
        }

        /**
         * Uses the same case-insensitive lookup as CATEGORY, with the same throw on null or
         * unknown text.
         */
        public static VERB fromString(String text) {
            if (text != null) {
                for (VERB type : VERB.values()) {
                    if (text.equalsIgnoreCase(type.value)) {
                        return type;
                    }
                }
            }
            throw new IllegalArgumentException("Could not match text");
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Log constants share their string value with ILoggableItem.LOGGABLE_TYPE, and
     * THERAPY_PRESCRIPTION and DOSE_PRESCRIPTION share theirs with Prescription.PRESCRIPTION_TYPE;
     * getTitle depends on that match.
     */
    public enum TARGET_TYPE {
        AMBIENTAL_LOG("AmbientalLog"),
        DOSE_LOG("DoseLog"),
        WEIGHT_LOG("WeightLog"),
        EXERCISE_LOG("ExerciseLog"),
        PAIN_LOG("PainLog"),
        THERAPY_LOG("TherapyLog"),
        MOOD_LOG("MoodLog"),
        BLOOD_PRESSURE_LOG("BloodPressureLog"),
        AMBIENTAL_PRESCRIPTION("AmbientalPrescription"),
        DOSE_PRESCRIPTION("DosePrescription"),
        WEIGHT_PRESCRIPTION("WeightPrescription"),
        EXERCISE_PRESCRIPTION("ExercisePrescription"),
        PAIN_PRESCRIPTION("PainPrescription"),
        THERAPY_PRESCRIPTION("TherapyPrescription"),
        ACCOUNT("Account"),
        MESSAGE("Message"),
        RELATIONSHIP("Relationship");

        private final String value;

        TARGET_TYPE(String value) {
            this.value = value;
        }

        /**
         * Unlike the other two lookups, the exception message includes the rejected text, which
         * makes unknown server values visible in the stack trace.
         */
        public static TARGET_TYPE fromString(String text) {
            if (text != null) {
                for (TARGET_TYPE type : TARGET_TYPE.values()) {
                    if (text.equalsIgnoreCase(type.value)) {
                        return type;
                    }
                }
            }
            throw new IllegalArgumentException("Could not match text " + text);
        }

        @Override
        public String toString() {
            return value;
        }

        /**
         * Resolves a localized title for the target type. Log types re-parse their own string
         * value as a LOGGABLE_TYPE and reuse that type's title. If the reparse fails, the stack
         * trace is printed and control breaks out to return an empty string.
         */
        public String getTitle(Context context) {
            switch (this) {
                case ACCOUNT:
                    return context.getString(R.string.account_title);
                case MESSAGE:
                    return context.getString(R.string.message_title);
                case RELATIONSHIP:
                    return context.getString(R.string.team_title);
                case AMBIENTAL_LOG:
                case DOSE_LOG:
                case WEIGHT_LOG:
                case EXERCISE_LOG:
                case PAIN_LOG:
                case THERAPY_LOG:
                case BLOOD_PRESSURE_LOG:
                case MOOD_LOG:
                    try {
                        return ILoggableItem.LOGGABLE_TYPE.fromString(value).getTitle(context);
                    } catch (IllegalArgumentException iae) {
                        iae.printStackTrace();
                    }
                    break;
                // Only therapy and dose prescriptions have their own Prescription type mapping;
                // the other prescription kinds share one default title below.
                case THERAPY_PRESCRIPTION:
                case DOSE_PRESCRIPTION:
                    try {
                        return Prescription.PRESCRIPTION_TYPE.fromString(value).getTitle(context);
                    } catch (IllegalArgumentException iae) {
                        iae.printStackTrace();
                    }
                    break;
                case AMBIENTAL_PRESCRIPTION:
                case WEIGHT_PRESCRIPTION:
                case EXERCISE_PRESCRIPTION:
                case PAIN_PRESCRIPTION:
                    return context.getString(R.string.activity_prescription_default_title);
                // No constant currently reaches default, because every value has a case above; it
                // only guards constants added later without a case.
                default:
                    break;
            }
            return "";
        }
    }

    /**
     * Required by Android's Parcelable contract; it rebuilds instances through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<com.belbevan.model.greendao.Activity> CREATOR = new Parcelable.Creator<com.belbevan.model.greendao.Activity>() {
        public com.belbevan.model.greendao.Activity createFromParcel(Parcel source) {
            return new com.belbevan.model.greendao.Activity(source);
        }

        public com.belbevan.model.greendao.Activity[] newArray(int size) {
            return new com.belbevan.model.greendao.Activity[size];
        }
    };

    /**
     * Local primary key; it is separate from targetId, which is matched against PlatformId of logs
     * and prescriptions.
     */
    private Long id;
    private String type;
    private String targetType;
    private String human;
    private String category;
    private String verb;
    private String url;
    /**
     * Epoch milliseconds. A value of zero is treated as "unknown" by getFormattedDate.
     */
    private long timestamp;
    private Long targetId;
    /**
     * Username of who performed the action; amIActor compares it with the signed-in username.
     */
    private String actor;
    private String actorName;
    private String actorThumb;
    private String recipient;
    private String recipientName;
    private String recipientThumb;
    /**
     * Whether the entry was read. It is parceled as a single byte, 1 for true and 0 for false.
     */
    private boolean read;
    /**
     * Key used to resolve the user_recipient relation through UserDao.
     */
    private String user_recipient_id;
    private String user_actor_id;

    /**
     * Transient session injected by greenDAO. While it is null, the relation getters throw and
     * isDettached reports true.
     */
    private transient DaoSession daoSession;
    private transient ActivityDao myDao;

    private User user_recipient;
    /**
     * The key that user_recipient was loaded for. A null value means the relation has not been
     * resolved yet.
     */
    private String user_recipient__resolvedKey;

    private User user_actor;
    private String user_actor__resolvedKey;

    /**
     * Cached output of getFormattedDate. It is built once and never cleared, not even by
     * clearPrecalculatedFields.
     */
    private String mFormattedDate;

    /**
     * Cached output of getSummary. It is reset only by clearPrecalculatedFields, so the next call
     * rebuilds the summary.
     */
    private CharSequence mSummary;

    /**
     * A boxed Boolean, so that null can mean "not computed yet". Once set it keeps its value for
     * this instance, even if the signed-in user changes.
     */
    private Boolean amIActor;

    /**
     * The no-argument constructor leaves every field at its default and the entity detached until
     * greenDAO injects a session.
     */
    public Activity() {
    }

    /**
     * Takes the actor and recipient ids in the order actor, recipient, which is the reverse of the
     * field declaration order; callers passing them by position must keep this order.
     */
    public Activity(Long id, String type, String targetType, String human, String category, String verb, String url, long timestamp, Long targetId, boolean read, String actor, String actorName, String actorThumb, String recipient, String recipientName, String recipientThumb, String user_actor_id, String user_recipient_id) {
        this.id = id;
        this.type = type;
        this.targetType = targetType;
        this.human = human;
        this.category = category;
        this.verb = verb;
        this.url = url;
        this.timestamp = timestamp;
        this.targetId = targetId;
        this.read = read;
        this.actor = actor;
        this.actorName = actorName;
        this.actorThumb = actorThumb;
        this.recipient = recipient;
        this.recipientName = recipientName;
        this.recipientThumb = recipientThumb;
        this.user_actor_id = user_actor_id;
        this.user_recipient_id = user_recipient_id;
    }

    /**
     * called by internal mechanisms, do not call yourself.
     */
    public void __setDaoSession(DaoSession daoSession) {
        // A null session is accepted and also clears myDao, which detaches the entity again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getActivityDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTargetType() {
        return targetType;
    }

    public void setTargetType(String targetType) {
        this.targetType = targetType;
    }

    public String getHuman() {
        return human;
    }

    public void setHuman(String human) {
        this.human = human;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public boolean getRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public String getActorThumb() {
        return actorThumb;
    }

    public void setActorThumb(String actorThumb) {
        this.actorThumb = actorThumb;
    }

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getRecipientName() {
        return recipientName;
    }

    public void setRecipientName(String recipientName) {
        this.recipientName = recipientName;
    }

    public String getRecipientThumb() {
        return recipientThumb;
    }

    public void setRecipientThumb(String recipientThumb) {
        this.recipientThumb = recipientThumb;
    }

    public String getUser_recipient_id() {
        return user_recipient_id;
    }

    public void setUser_recipient_id(String user_recipient_id) {
        this.user_recipient_id = user_recipient_id;
    }

    public String getUser_actor_id() {
        return user_actor_id;
    }

    public void setUser_actor_id(String user_actor_id) {
        this.user_actor_id = user_actor_id;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public User getUser_recipient() {
        // The current foreign key is read once, so the load and the cache update below both use
        // the same value.
        String __key = this.user_recipient_id;
        // The user is reloaded when nothing has been resolved yet or when the resolved key differs
        // from the current user_recipient_id, for example after setUser_recipient_id.
        if (user_recipient__resolvedKey == null
                || user_recipient__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // The query runs outside the lock. Only the pair of writes below is synchronized, so
            // readers never see a user cached under a key from another load.
            User user_recipientNew = targetDao.load(__key);
            synchronized (this) {
                user_recipient = user_recipientNew;
                user_recipient__resolvedKey = __key;
            }
        }
        return user_recipient;
    }

    /**
     * To-one relationship, resolved on first access.
     */
    public User getUser_actor() {
        // Follows the same lazy pattern as getUser_recipient, keyed by user_actor_id and cached in
        // user_actor with user_actor__resolvedKey.
        String __key = this.user_actor_id;
        if (user_actor__resolvedKey == null || user_actor__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User user_actorNew = targetDao.load(__key);
            synchronized (this) {
                user_actor = user_actorNew;
                user_actor__resolvedKey = __key;
            }
        }
        return user_actor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes longs first, then strings, then the read flag. The private Parcel constructor reads
     * in exactly this order, so any new field must be added at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the persisted columns are written. The session, resolved users and cached summary,
        // date and actor flag are not written, so an unparceled copy recomputes them.
        ParcelableUtils.writeLong(dest, id);
        ParcelableUtils.writeLong(dest, timestamp);
        ParcelableUtils.writeLong(dest, targetId);
        ParcelableUtils.writeString(dest, type);
        ParcelableUtils.writeString(dest, targetType);
        ParcelableUtils.writeString(dest, human);
        ParcelableUtils.writeString(dest, category);
        ParcelableUtils.writeString(dest, verb);
        ParcelableUtils.writeString(dest, url);
        ParcelableUtils.writeString(dest, actor);
        ParcelableUtils.writeString(dest, actorName);
        ParcelableUtils.writeString(dest, actorThumb);
        ParcelableUtils.writeString(dest, recipient);
        ParcelableUtils.writeString(dest, recipientName);
        ParcelableUtils.writeString(dest, recipientThumb);
        ParcelableUtils.writeString(dest, user_actor_id);
        ParcelableUtils.writeString(dest, user_recipient_id);
        dest.writeByte((byte) (read ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel field by field. The result has no DaoSession, so getUser_actor and
     * getUser_recipient throw DaoException until __setDaoSession is called.
     */
    private Activity(Parcel in) {
        this.id = ParcelableUtils.readLong(in);
        this.timestamp = ParcelableUtils.readLong(in);
        this.targetId = ParcelableUtils.readLong(in);
        this.type = ParcelableUtils.readString(in);
        this.targetType = ParcelableUtils.readString(in);
        this.human = ParcelableUtils.readString(in);
        this.category = ParcelableUtils.readString(in);
        this.verb = ParcelableUtils.readString(in);
        this.url = ParcelableUtils.readString(in);
        this.actor = ParcelableUtils.readString(in);
        this.actorName = ParcelableUtils.readString(in);
        this.actorThumb = ParcelableUtils.readString(in);
        this.recipient = ParcelableUtils.readString(in);
        this.recipientName = ParcelableUtils.readString(in);
        this.recipientThumb = ParcelableUtils.readString(in);
        this.user_actor_id = ParcelableUtils.readString(in);
        this.user_recipient_id = ParcelableUtils.readString(in);
        // Only the exact byte 1 maps back to true, matching the 1 or 0 written above.
        this.read = in.readByte() == 1;
    }

    @Override
    public CharSequence getTitle(Context context) {
        // An empty or null targetType skips parsing altogether, and an unknown one is caught; both
        // cases yield an empty title instead of an exception.
        if (!TextUtils.isEmpty(targetType)) {
            try {
                return TARGET_TYPE.fromString(targetType).getTitle(context);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return "";
    }

    @Override
    public CharSequence getSummary(Context context) {
        // A non-null cache is returned as is. An empty-string result is cached too, because it is
        // not null.
        if (mSummary == null) {
            try {
                // Both strings are parsed before dispatch. If either is unknown, the catch below
                // caches an empty summary, even when that target type's builder would not use the
                // verb.
                TARGET_TYPE currentTargetType = TARGET_TYPE.fromString(targetType);
                VERB currentVerb = VERB.fromString(verb);
                // AMBIENTAL_PRESCRIPTION has no case here and leaves mSummary null, so the method
                // returns null and tries again on the next call. The same happens when a builder
                // returns null.
                switch (currentTargetType) {
                    case ACCOUNT:
                        mSummary = createAccountSummary(currentVerb, context);
                        break;
                    case MESSAGE:
                        mSummary = createMessageSummary(context);
                        break;
                    case RELATIONSHIP:
                        mSummary = createRelationshipSummary(currentVerb, context);
                        break;
                    case AMBIENTAL_LOG:
                        mSummary = createAmbientalLogSummary(currentVerb, context);
                        break;
                    case DOSE_LOG:
                        mSummary = createDoseLogSummary(currentVerb, context);
                        break;
                    case WEIGHT_LOG:
                        mSummary = createWeightLogSummary(currentVerb, context);
                        break;
                    case EXERCISE_LOG:
                        mSummary = createExerciseLogSummary(currentVerb, context);
                        break;
                    case PAIN_LOG:
                        mSummary = createPainLogSummary(currentVerb, context);
                        break;
                    case THERAPY_LOG:
                        mSummary = createTherapyLogSummary(currentVerb, context);
                        break;
                    case BLOOD_PRESSURE_LOG:
                        mSummary = createBloodPressureLogSummary(currentVerb, context);
                        break;
                    case MOOD_LOG:
                        mSummary = createMoodLogSummary(currentVerb, context);
                        break;
                    case THERAPY_PRESCRIPTION:
                        mSummary = createTherapyPrescriptionSummary(currentVerb, context);
                        break;
                    case DOSE_PRESCRIPTION:
                        mSummary = createDosePrescriptionSummary(currentVerb, context);
                        break;
                    case WEIGHT_PRESCRIPTION:
                        mSummary = createWeightPrescriptionSummary(currentVerb, context);
                        break;
                    case EXERCISE_PRESCRIPTION:
                        mSummary = createExercisePrescriptionSummary(currentVerb, context);
                        break;
                    case PAIN_PRESCRIPTION:
                        mSummary = createPainPrescriptionSummary(currentVerb, context);
                        break;
                }
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                mSummary = "";
            }
        }
        return mSummary;
    }

    /**
     * CREATE and DESTROY get their own strings; UPDATE and every other verb fall into the
     * "updated" string.
     */
    private CharSequence createTherapyPrescriptionSummary(VERB currentVerb, Context context) {
        int stringResId = 0;
        switch (currentVerb) {
            case CREATE:
                stringResId = R.string.activity_therapy_prescription_created;
                break;
            case DESTROY:
                stringResId = R.string.activity_therapy_prescription_removed;
                break;
            default:
                stringResId = R.string.activity_therapy_prescription_updated;
                break;
        }
        // The subject is the localized first-person string when the signed-in user is the actor.
        // Otherwise it is the actor's name followed by the extra him_extra_activity string, and it
        // fills the single format argument.
        String actorName = amIActor(context) ? context.getString(R.string.I_activity) : this.actorName + " " + context.getString(R.string.him_extra_activity);
        return String.format(context.getString(stringResId), actorName);
    }

    /**
     * Pain, weight and exercise prescription summaries are fixed strings. The verb and context are
     * accepted only so that they share the dispatcher's call shape.
     */
    private CharSequence createPainPrescriptionSummary(VERB currentVerb, Context context) {
        return context.getString(R.string.activity_symptom_prescription_configured);
    }

    private CharSequence createWeightPrescriptionSummary(VERB currentVerb, Context context) {
        return context.getString(R.string.activity_weight_prescription_configured);
    }

    private CharSequence createExercisePrescriptionSummary(VERB currentVerb, Context context) {
        return context.getString(R.string.activity_exercise_prescription_configured);
    }

    /**
     * Produces text only for CREATE or UPDATE performed by the signed-in user; in every other case
     * it returns null.
     */
    private CharSequence createAccountSummary(VERB currentVerb, Context context) {
        CharSequence result = null;
        switch (currentVerb) {
            case CREATE:
            case UPDATE:
                if (amIActor(context)) {
                    result = context.getString(R.string.activity_account_updated);
                }
                break;
        }
        return result;
    }

    /**
     * Some cases fall through on purpose. For REQUESTED with me as actor, control drops into
     * OFFERED, where amIActor is true, so the result is the "invited doctor" text with
     * recipientName. For OFFERED with someone else as actor, control drops into DESTROY and yields
     * the "removed" text with actorName.
     */
    private CharSequence createRelationshipSummary(VERB verb, Context context) {
        CharSequence result = null;
        switch (verb) {
            case REQUESTED:
                if (!amIActor(context)) {
                    result = StringUtils.formatString(context, R.string.activity_team_request, actorName);
                    break;
                }
            case OFFERED:
                if (amIActor(context)) {
                    result = StringUtils.formatString(context, R.string.activity_team_invited_doctor, recipientName);
                    break;
                }
            case DESTROY:
                result = amIActor(context)
                        ? StringUtils.formatString(context, R.string.activity_team_follower_remove, recipientName)
                        : StringUtils.formatString(context, R.string.activity_team_removed, actorName);
                break;
            case FOLLOWER:
                result = amIActor(context)
                        ? StringUtils.formatString(context, R.string.activity_team_follower, recipientName)
                        : StringUtils.formatString(context, R.string.activity_team_follower, actorName);
                break;
            case FOLLOWED:
                result = amIActor(context)
                        ? StringUtils.formatString(context, R.string.activity_team_followed, recipientName)
                        : StringUtils.formatString(context, R.string.activity_team_followed, actorName);
                break;
        }
        return result;
    }

    /**
     * The verb is ignored. Sent or received depends only on whether the signed-in user is the
     * actor, and the name shown is the other party.
     */
    private CharSequence createMessageSummary(Context context) {
        return amIActor(context)
                ? StringUtils.formatString(context, R.string.activity_message_sent, recipientName)
                : StringUtils.formatString(context, R.string.activity_message_received, actorName);
    }

    /**
     * Only CREATE loads the stored log to build a detailed summary. DESTROY, UPDATE and every
     * other verb use the generic deleted or modified template with the weight placeholder, so no
     * query runs for them.
     */
    private CharSequence createWeightLogSummary(VERB currentVerb, Context context) {
        CharSequence result = null;
        switch (currentVerb) {
            case CREATE:
                result = OALog.createWeightSummary(context, fetchOALog(context));
                break;
            case DESTROY:
                result = createGenericDeleted(context, R.string.activity_weight_default);
                break;
            case UPDATE:
                result = createGenericModified(context, R.string.activity_weight_default);
                break;
            default:
                result = createGenericModified(context, R.string.activity_weight_default);
                break;
        }
        return result;
    }

    /**
     * Follows the same pattern as weight: CREATE renders the fetched log, and the other verbs use
     * the generic templates with the placeholder resource shown.
     */
    private CharSequence createMoodLogSummary(VERB currentVerb, Context context) {
        CharSequence result = null;
        switch (currentVerb) {
            case CREATE:
                result = OALog.createMoodSummary(context, fetchOALog(context));
                break;
            case DESTROY:
                result = createGenericDeleted(context, R.string.activity_weight_default);
                break;
            case UPDATE:
                result = createGenericModified(context, R.string.activity_weight_default);
                break;
            default:
                result = createGenericModified(context, R.string.activity_weight_default);
                break;
        }
        return result;
    }

    /**
     * Even on CREATE the exercise summary is built from the context alone, with no log lookup.
     */
    private CharSequence createExerciseLogSummary(VERB currentVerb, Context context) {
        CharSequence result = null;
        switch (currentVerb) {
            case CREATE:
                result = OALog.createExerciseSummary(context);
                break;
            case DESTROY:
                result = createGenericDeleted(context, R.string.activity_exercise_default);
                break;
            case UPDATE:
                result = createGenericModified(context, R.string.activity_exercise_default);
                break;
            default:
                result = createGenericModified(context, R.string.activity_exercise_default);
                break;
        }
        return result;
    }

    private CharSequence createPainLogSummary(VERB currentVerb, Context context) {
        CharSequence result = null;
        switch (currentVerb) {
            case CREATE:
                result = OALog.createPainLogSummary(context, fetchOALog(context));
                break;
            case DESTROY:
                result = createGenericDeleted(context, R.string.activity_pain_default);
                break;
            case UPDATE:
                result = createGenericModified(context, R.string.activity_pain_default);
                break;
            default:
                result = createGenericModified(context, R.string.activity_pain_default);
                break;
        }
        return result;
    }

    private CharSequence createDoseLogSummary(VERB currentVerb, Context context) {
        CharSequence result = null;
        switch (currentVerb) {
            case CREATE:
                result = OALog.createDoseLogSummary(context, fetchOALog(context));
                break;
            case DESTROY:
                result = createGenericDeleted(context, R.string.activity_dose_default);
                break;
            case UPDATE:
                result = createGenericModified(context, R.string.activity_dose_default);
                break;
            default:
                result = createGenericModified(context, R.string.activity_dose_default);
                break;
        }
        return result;
    }

    /**
     * For DESTROY, null is passed instead of the fetched log, so no database query runs for
     * deleted entries; other verbs pass the looked-up log, which may itself be null.
     */
    private CharSequence createAmbientalLogSummary(VERB currentVerb, Context context) {
        return OALog.createPressureSummary(context, currentVerb == VERB.DESTROY ? null : fetchOALog(context));
    }

    /**
     * Uses the same DESTROY-means-null rule as the ambiental summary.
     */
    private CharSequence createTherapyLogSummary(VERB currentVerb, Context context) {
        return OALog.createTherapySummary(context, currentVerb == VERB.DESTROY ? null : fetchOALog(context));
    }

    /**
     * Uses the same DESTROY-means-null rule as the ambiental summary.
     */
    private CharSequence createBloodPressureLogSummary(VERB currentVerb, Context context) {
        return OALog.createBloodPressureSummary(context, currentVerb == VERB.DESTROY ? null : fetchOALog(context));
    }

    /**
     * Looks up the medication name first, then picks a template by verb. If the name is null or
     * empty, the localized default medication word is used in its place.
     */
    private CharSequence createDosePrescriptionSummary(VERB currentVerb, Context context) {
        CharSequence result = null;
        String medicationShortName = fetchPrescriptionMedShortname(context);
        int stringResId = 0;
        switch (currentVerb) {
            case CREATE:
                stringResId = R.string.activity_medication_created;
                break;
            case DESTROY:
                stringResId = R.string.activity_medication_deleted;
                break;
            case UPDATE:
                stringResId = R.string.activity_medication_modified;
                break;
        }
        // Any verb other than CREATE, DESTROY or UPDATE leaves stringResId at 0 and gets the
        // "modified" string unformatted, without the actor or medication arguments.
        if (stringResId != 0) {
            result = amIActor(context)
                    ? StringUtils.formatString(context,
                    stringResId,
                    context.getString(R.string.I_activity),
                    TextUtils.isEmpty(medicationShortName) ?
                            context.getString(R.string.activity_medication_default) : medicationShortName)
                    : StringUtils.formatString(context,
                    stringResId,
                    actorName + " " + context.getString(R.string.him_extra_activity),
                    TextUtils.isEmpty(medicationShortName) ?
                            context.getString(R.string.activity_medication_default) : medicationShortName);
        } else {
            result = context.getString(R.string.activity_medication_modified);
        }
        return result;
    }

    /**
     * Returns null when there is no targetId or no matching stored prescription; the caller treats
     * null and empty alike.
     */
    private String fetchPrescriptionMedShortname(Context context) {
        if (targetId != null) {
            // Filters on both the DOSE type and PlatformId equal to targetId. greenDAO's unique()
            // returns null when nothing matches and throws when more than one row matches.
            // forCurrentThread returns a query instance bound to the calling thread.
            Prescription localPrescription = OAGreenDao.getDaoSession(context)
                    .queryBuilder(Prescription.class)
                    .where(
                            PrescriptionDao.Properties.Type.eq(Prescription.PRESCRIPTION_TYPE.DOSE),
                            PrescriptionDao.Properties.PlatformId.eq(targetId))
                    .build()
                    .forCurrentThread()
                    .unique();
            if (localPrescription != null) {
                return MedicationManager.fetchShortname(context, localPrescription.getMedication());
            }
        }
        return null;
    }

    /**
     * Looks up the log whose PlatformId equals targetId. A null targetId returns null without
     * touching the database, and unique() returns null when there is no match.
     */
    private OALog fetchOALog(Context context) {
        return targetId == null ? null : OAGreenDao.getDaoSession(context)
                .getOALogDao()
                .queryBuilder()
                .where(OALogDao.Properties.PlatformId.eq(targetId))
                .build()
                .unique();
    }

    /**
     * Puts the localized name of the placeholder resource into the shared "modified" template, so
     * one template serves weight, exercise, pain and dose.
     */
    private String createGenericModified(Context context, int placeholderResId) {
        return StringUtils.formatString(context, R.string.activity_modified_generic, context.getString(placeholderResId));
    }

    /**
     * The deleted-entry counterpart of createGenericModified, using the shared "deleted" template.
     */
    private String createGenericDeleted(Context context, int placeholderResId) {
        return StringUtils.formatString(context, R.string.activity_deleted_generic, context.getString(placeholderResId));
    }

    /**
     * Compares the signed-in username with the raw actor string, once per instance. The answer is
     * cached in amIActor and reused by every summary builder and by the interlocutor getters.
     */
    public boolean amIActor(Context context) {
        if (amIActor == null) {
            amIActor = SignInPreferences.getUsername(context).equals(actor);
        }
        return amIActor;
    }

    @Override
    public long getHappenedAt() {
        return timestamp;
    }

    /**
     * Parses the target type again on each call, because no icon is cached. Log and prescription
     * types of the same kind share one icon. An unknown type is caught and gives 0, which means no
     * drawable.
     */
    @Override
    public int getImageResId() {
        try {
            TARGET_TYPE currentTargetType = TARGET_TYPE.fromString(targetType);
            if (currentTargetType != null) {
                switch (currentTargetType) {
                    case ACCOUNT:
                    case RELATIONSHIP:
                        return R.drawable.ic_team_circle;
                    case MESSAGE:
                        return R.drawable.ic_message_circle;
                    case AMBIENTAL_LOG:
                    case AMBIENTAL_PRESCRIPTION:
                        return R.drawable.ic_pressure_circle;
                    case DOSE_LOG:
                    case DOSE_PRESCRIPTION:
                        return R.drawable.ic_medication_circle;
                    case WEIGHT_LOG:
                    case WEIGHT_PRESCRIPTION:
                        return R.drawable.ic_weight_circle;
                    case EXERCISE_LOG:
                    case EXERCISE_PRESCRIPTION:
                        return R.drawable.ic_exercise_circle;
                    case PAIN_LOG:
                    case PAIN_PRESCRIPTION:
                        return R.drawable.ic_symptom_circle;
                    case THERAPY_LOG:
                    case THERAPY_PRESCRIPTION:
                        return R.drawable.ic_therapy_circle;
                    case BLOOD_PRESSURE_LOG:
                        return R.drawable.ic_blood_circle;
                    case MOOD_LOG:
                        return R.drawable.ic_mood_circle;
                }
            }
        } catch (IllegalArgumentException iae) {
            iae.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the other party's username: the recipient when the signed-in user is the actor,
     * otherwise the actor.
     */
    public String getInterlocutorUsername(Context context) {
        return amIActor(context)
                ? recipient
                : actor;
    }

    /**
     * Tries the lazy relation first. A DaoException from a detached entity is swallowed, and a
     * null result falls back to loading by the raw recipient or actor username through a fresh
     * session from OAGreenDao.
     */
    public User getInterlocutor(Context context) {
        User interlocutor = null;
        if (amIActor(context)) {
            try {
                interlocutor = this.getUser_recipient();
            } catch (DaoException de) {
                de.printStackTrace();
            }
            // This fallback uses the recipient username column, not user_recipient_id, as the
            // UserDao key.
            if (interlocutor == null) {
                interlocutor = OAGreenDao.getDaoSession(context)
                        .getUserDao()
                        .load(recipient);
            }
        } else {
            try {
                interlocutor = this.getUser_actor();
            } catch (DaoException de) {
                de.printStackTrace();
            }
            if (interlocutor == null) {
                interlocutor = OAGreenDao.getDaoSession(context)
                        .getUserDao()
                        .load(actor);
            }
        }
        return interlocutor;
    }

    /**
     * @return enum targetType if name and type of targetType field matches
     */
    public TARGET_TYPE getTargetTypeEnumValue() {
        if (!TextUtils.isEmpty(targetType)) {
            try {
                return TARGET_TYPE.fromString(targetType);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return null;
    }

    /**
     * @return enum verb if name and type of verb field matches
     */
    public VERB getVerbEnumValue() {
        if (!TextUtils.isEmpty(verb)) {
            try {
                return VERB.fromString(verb);
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns only the cached relation without loading it, so it stays null until
     * getUser_recipient or getInterlocutor has resolved it.
     */
    public User getUserRecipient() {
        return user_recipient;
    }

    /**
     * Returns only the cached actor relation, without a DaoSession lookup.
     */
    public User getUserActor() {
        return user_actor;
    }

    /**
     * The context argument is not used. The text uses Joda's default time zone and a 12-hour clock
     * with an AM/PM marker, and it is cached after the first call.
     */
    @Override
    public String getFormattedDate(Context context) {
        if (mFormattedDate == null) {
            // A timestamp of zero renders the current time instead of the epoch. That value is
            // then cached and does not advance on later calls.
            DateTime dateTime = timestamp != 0 ? new DateTime(timestamp) : DateTime.now();
            mFormattedDate = dateTime.toString("MMM dd, hh:mm a");
        }
        return mFormattedDate;
    }

    /**
     * Only the summary cache is reset. The formatted date and the cached actor flag keep their
     * values.
     */
    public void clearPrecalculatedFields() {
        mSummary = null;
    }

    /**
     * Always returns null, since this implementation of the IListable hook exposes no editable id.
     */
    @Override
    public Long getEditableId() {
        return null;
    }

    /**
     * Compares exactly and with case, against the raw category string, unlike the case-insensitive
     * CATEGORY.fromString.
     */
    public boolean isCategory(String query) {
        return query.equals(category);
    }

    /**
     * True while no DaoSession is attached, such as after unparceling or construction outside
     * greenDAO; in that state the relation getters throw.
     */
    public boolean isDettached() {
        return daoSession == null;
    }

}
