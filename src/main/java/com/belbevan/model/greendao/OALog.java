/*
 * Models one recorded health log entry as a greenDAO entity: a dose, pain, weight, mood, pressure,
 * exercise, therapy or blood pressure record, told apart by its type string. The single amount
 * string means different things by type: a plain number, a bracketed list of doses, or bracketed
 * coordinates. Display getters turn the raw fields into text, icons and list summaries, and cache
 * derived values that clearNonSynchronizableFields resets. Therapy items are a to-many relation
 * loaded lazily through the DaoSession given to __setDaoSession. Instances travel as Parcelables,
 * with writeToParcel and the private Parcel constructor sharing one field order.
 */
package com.belbevan.model.greendao;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belbevan.R;
import com.belbevan.model.IListable;
import com.belbevan.model.ILoggableItem;
import com.belbevan.model.ITherapyItemContainer;
import com.belbevan.model.OASynchronizable;
import com.belbevan.model.medications.MedicationFormManager;
import com.belbevan.model.medications.MedicationManager;
import com.belbevan.ui.weight.WeightUtils;
import com.belbevan.utils.OADateUtils;
import com.belbevan.utils.ParcelableUtils;
import com.belbevan.utils.PressureUtils;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.WhereCondition;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParsePosition;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.mivonex.scheduler.model.IHealthReminder;

public class OALog
        extends OASynchronizable
        implements IListable, ILoggableItem, ITherapyItemContainer, Cloneable {

    /**
     * Rounds to a whole number with no grouping. DecimalFormat rounds half-even, so a pain amount
     * of 7.6 shows as "8".
     */
    public static final DecimalFormat PAIN_FORMAT =
            new DecimalFormat("##");

    /**
     * Pins the symbols to the US locale, so the decimal separator is a dot whatever the device
     * locale. One optional fraction digit means 70.0 formats as "70" and 70.46 as "70.5".
     */
    public static final DecimalFormat WEIGHT_FORMAT =
            new DecimalFormat("0.#", new DecimalFormatSymbols(Locale.US));

    /**
     * Same pattern, but with the default locale's symbols, so a comma may separate decimals.
     * getHumanAmount uses this one for weight text shown to the user.
     */
    public static final DecimalFormat WEIGHT_FORMAT_LOCALIZED =
            new DecimalFormat("0.#");
    /**
     * US symbols with at most one fraction digit: 2.0 formats as "2" and 1.25 as "1.2" (half-even
     * rounding).
     */
    public static final DecimalFormat DOSE_FORMAT =
            new DecimalFormat("##.#", new DecimalFormatSymbols(Locale.US));
    /**
     * Locale-aware twin of DOSE_FORMAT. getHumanAmount formats doses with it, and getHumanUnits
     * parses that text back with it, so both sides agree on the separator.
     */
    public static final DecimalFormat DOSE_FORMAT_LOCALIZED =
            new DecimalFormat("##.#");


    /**
     * Moods are stored in amount as the numeric value of the constant, spaced 20 apart from 0 to
     * 80.
     */
    public enum MOOD {
        AWFUL(0),
        BAD(20),
        NEUTRAL(40),
        GOOD(60),
        GREAT(80);

        private final int value;

        MOOD(int value) {
            this.value = value;
        }
        public int value() {
            return this.value;
        }
        /**
         * Buckets any int into the band below the next threshold. 35 gives BAD, a negative number
         * gives AWFUL, and anything from 80 up, including values above 100, gives GREAT.
         */
        public static MOOD fromValue(int value) {
            return value < 20  ? AWFUL :
                    value < 40 ? BAD :
                    value < 60 ? NEUTRAL :
                    value < 80 ? GOOD :
                    GREAT;
        }

        /**
         * NEUTRAL maps to the "ok" string. The default branch can only run for a value outside the
         * enum; a null argument throws before the switch is reached.
         */
        public static int getTitleResId(MOOD value) {
            switch (value) {
                case AWFUL:
                    return R.string.mood_awful;
                case BAD:
                    return R.string.mood_bad;
                case NEUTRAL:
                    return R.string.mood_ok;
                case GOOD:
                    return R.string.mood_good;
                case GREAT:
                    return R.string.mood_great;
                default:
                    return R.string.mood_great;
            }
        }

        /**
         * Mirrors getTitleResId: NEUTRAL uses the "ok" drawable and GREAT's drawable is the
         * default.
         */
        public static int getDrawableResId(MOOD value) {
            switch (value) {
                case AWFUL:
                    return R.drawable.mood_awful;
                case BAD:
                    return R.drawable.mood_bad;
                case NEUTRAL:
                    return R.drawable.mood_ok;
                case GOOD:
                    return R.drawable.mood_good;
                case GREAT:
                    return R.drawable.mood_great;
                default:
                    return R.drawable.mood_great;
            }
        }
    }

    /**
     * Each constant carries one or more accepted spellings; the first is also what toString
     * returns.
     */
    public enum PRESSURE_UNITS {
        MILLIBAR("millibar", "mbar"),
        KPA("kPa", "kilopascal"),
        INCHES("inches");

        private final String[] values;
        /**
         * The varargs let a unit list several aliases, e.g. KPA accepts "kPa" and "kilopascal".
         */
        private PRESSURE_UNITS(String... values) {
            this.values = values;
        }

        /**
         * Returns the first alias, so MILLIBAR prints as "millibar", not "mbar".
         */
        @Override
        public String toString() {
            return values[0];
        }

        /**
         * Compares ignoring case against every alias of every constant, so "MBAR" gives MILLIBAR
         * and "Inches" gives INCHES. Null or empty text gives null rather than an exception.
         */
        public static PRESSURE_UNITS fromString(String text) {
            if (!TextUtils.isEmpty(text)) {
                for (PRESSURE_UNITS type : PRESSURE_UNITS.values()) {
                    for (String validUnit : type.values) {
                        if (text.equalsIgnoreCase(validUnit)) {
                            return type;
                        }
                    }
                }
                // Reached only for non-empty text that matches no alias, e.g. "hPa".
                // getPressureUnits passes this exception on to its caller.
                throw new IllegalArgumentException("Could not match text");
            } else {
                return null;
            }
        }

        /**
         * Returns amount unchanged when origin and destination are the same unit; otherwise it
         * hands the conversion to PressureUtils.
         */
        public static double transformValue(
                PRESSURE_UNITS originUnit,
                PRESSURE_UNITS destinationUnit,
                double amount) {
            switch (originUnit) {
                case INCHES: {
                    if (destinationUnit == INCHES) {
                        return amount;
                    } else if (destinationUnit == MILLIBAR) {
                        return PressureUtils.inHgToMillibars(amount);
                    } else if (destinationUnit == KPA) {
                        return PressureUtils.inHgToKpa(amount);
                    }
                } // break not included on purpose
                // Reached from the INCHES case only when destinationUnit matched none of the three
                // units, which can only happen with a null destination. It then also matches
                // nothing here and breaks.
                case MILLIBAR: {
                    if (destinationUnit == MILLIBAR) {
                        return amount;
                    } else if (destinationUnit == INCHES) {
                        return PressureUtils.millibarsToInHg(amount);
                    } else if (destinationUnit == KPA) {
                        return PressureUtils.millibarsToKpa(amount);
                    }
                    break;
                }
                case KPA: {
                    if (destinationUnit == KPA) {
                        return amount;
                    } else if (destinationUnit == MILLIBAR) {
                        return PressureUtils.kpaToMillibars(amount);
                    } else if (destinationUnit == INCHES) {
                        return PressureUtils.kpaToInHg(amount);
                    }
                    break;
                }
            }
            // Reached only when the destination matched no branch, so the amount comes back
            // unconverted.
            return amount;
        }

        /**
         * Maps each unit to its short label, falling back to the millibar label after the switch.
         */
        public static int getAbbreviationStringRes(PRESSURE_UNITS unit) {
            switch (unit) {
                case MILLIBAR:
                    return R.string.pressure_abbreviation_mbar;
                case KPA:
                    return R.string.pressure_abbreviation_kpa;
                case INCHES:
                    return R.string.pressure_abbreviation_inhg;
            }

            return R.string.pressure_abbreviation_mbar;
        }
    }

    /**
     * The single string is both the toString text and the text fromString matches against.
     */
    public enum WEIGHT_UNIT {
        POUND("lbs"),
        KILOGRAM("kg");

        private final String value;
        private WEIGHT_UNIT(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }

        /**
         * Converts between pounds and kilograms through WeightUtils; equal units, or a destination
         * matching neither branch, return amount unchanged.
         */
        public static float transformValue(
                WEIGHT_UNIT originUnit,
                WEIGHT_UNIT destinationUnit,
                float amount) {
            switch (originUnit) {
                case POUND: {
                    if (destinationUnit == POUND) {
                        return amount;
                    } else if (destinationUnit == KILOGRAM) {
                        return WeightUtils.poundsToKg(amount);
                    }
                    break;
                }
                case KILOGRAM: {
                    if (destinationUnit == KILOGRAM) {
                        return amount;
                    } else if (destinationUnit == POUND) {
                        return WeightUtils.kgToPounds(amount);
                    }
                    break;
                }
            }
            return amount;
        }

        /**
         * Anything other than "lbs" (ignoring case), including empty or misspelled text, maps to
         * KILOGRAM. A null value throws, so callers such as getWeightUnit check for empty text
         * first.
         */
        public static WEIGHT_UNIT fromString(String value) {
            return value.equalsIgnoreCase(POUND.toString()) ? POUND : KILOGRAM;
        }
    }

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient OALogDao myDao;

    /**
     * Null means "not loaded yet": getTherapyItems queries the database on its next call.
     * resetItems and setTherapyItems both assign this field.
     */
    private List<TherapyItem> items;

    /**
     * Cached coordinates parsed from amount by loadLocation or set by setLocation. They are null
     * until parsed and are not written to the Parcel.
     */
    private Double mLatitude = null;
    private Double mLongitude = null;

    private String medication;
    private String units;
    private String amount;
    private String notes;
    private String type;
    private String tag;
    private String body;
    private long createdAt;
    private boolean prescribed;
    private Long id;
    private long happenedAt;
    private long timestamp;
    private int uploadStatus;
    private boolean isDeletedLocally;
    private String username;
    private Long platformId;
    private Integer systolic;
    private Integer diastolic;

    public OALog(){}

    /**
     * Reads the superclass part first, then this class's fields in exactly the order writeToParcel
     * writes them. Reordering either side would shift every later field.
     */
    private OALog(Parcel in) {
        super(in);
        medication = ParcelableUtils.readString(in);
        units = ParcelableUtils.readString(in);
        amount = ParcelableUtils.readString(in);
        notes = ParcelableUtils.readString(in);
        type = ParcelableUtils.readString(in);
        tag = ParcelableUtils.readString(in);
        body = ParcelableUtils.readString(in);
        createdAt = ParcelableUtils.readLong(in);
        prescribed = in.readByte() == 1;
        // readValue pairs with writeValue in writeToParcel, which keeps a null reading as null
        // instead of forcing a primitive default.
        systolic = (Integer) in.readValue(Integer.class.getClassLoader());
        diastolic = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Fills every stored column. The therapy item list and all cached display values stay unset
     * until first read.
     */
    public OALog(Long id, long happenedAt, long timestamp, int uploadStatus, boolean isDeletedLocally, String username, Long platformId,
                 String type, String tag, String notes, boolean prescribed, long createdAt, String medication, String units, String amount, String body, Integer systolic, Integer diastolic) {
        this.id = id;
        this.happenedAt = happenedAt;
        this.timestamp = timestamp;
        this.uploadStatus = uploadStatus;
        this.isDeletedLocally = isDeletedLocally;
        this.username = username;
        this.platformId = platformId;
        this.type = type;
        this.tag = tag;
        this.notes = notes;
        this.prescribed = prescribed;
        this.createdAt = createdAt;
        this.medication = medication;
        this.units = units;
        this.amount = amount;
        this.body = body;
        this.systolic = systolic;
        this.diastolic = diastolic;
    }

    /**
     * Passing null detaches the entity, dropping both the session and the DAO.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getOALogDao() : null;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getHappenedAt() {
        return happenedAt;
    }

    public void setHappenedAt(long happenedAt) {
        this.happenedAt = happenedAt;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public boolean getIsDeletedLocally() {
        return isDeletedLocally;
    }

    public void setIsDeletedLocally(boolean isDeletedLocally) {
        this.isDeletedLocally = isDeletedLocally;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getPlatformId() {
        return platformId;
    }

    public void setPlatformId(Long platformId) {
        this.platformId = platformId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public boolean getPrescribed() {
        return prescribed;
    }

    public void setPrescribed(boolean prescribed) {
        this.prescribed = prescribed;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public String getMedication() {
        return medication;
    }

    public void setMedication(String medication) {
        this.medication = medication;
    }

    public String getUnits() {
        return units;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getSystolic() {
        return systolic;
    }

    public void setSystolic(Integer systolic) {
        this.systolic = systolic;
    }

    public Integer getDiastolic() {
        return diastolic;
    }

    public void setDiastolic(Integer diastolic) {
        this.diastolic = diastolic;
    }


    /**
     * Lazy, double-checked load. The query runs outside the lock, and the result is stored only if
     * no other thread stored one first, so every caller sees the same list instance. A detached
     * entity whose items were never set throws DaoException.
     */
    public List<TherapyItem> getTherapyItems() {
        if (items == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TherapyItemDao targetDao = daoSession.getTherapyItemDao();
            // Queries by this log's id, so an unsaved log (null id) has no rows of its own to
            // find.
            List<TherapyItem> itemsNew = targetDao._queryOALog_Items(id);
            synchronized (this) {
                if (items == null) {
                    items = itemsNew;
                }
            }
        }
        return items;
    }

    /** Resets a to-many relation, making the next get call to query for a fresh result. */
    public synchronized void resetItems() {
        items = null;
    }

    // KEEP METHODS - put your custom methods here




    public boolean isDoseLog() {
        return typeIs(LOGGABLE_TYPE.DOSE_LOG);
    }

    public boolean isExerciseLog() {
        return typeIs(LOGGABLE_TYPE.EXERCISE_LOG);
    }

    public boolean isWeightLog() {
        return typeIs(LOGGABLE_TYPE.WEIGHT_LOG);
    }

    public boolean isPainLog() {
        return typeIs(LOGGABLE_TYPE.PAIN_LOG);
    }

    public boolean isTherapyLog() {
        return typeIs(LOGGABLE_TYPE.THERAPY_LOG);
    }

    public boolean isAmbientalLog() {
        return typeIs(LOGGABLE_TYPE.AMBIENTAL_LOG);
    }

    public boolean isMoodLog() {
        return typeIs(LOGGABLE_TYPE.MOOD_LOG);
    }

    public boolean isBloodPressureLog() { return typeIs(LOGGABLE_TYPE.BLOOD_PRESSURE_LOG); }



    /**
     * Null is checked up front because Float.parseFloat throws NullPointerException on null, not
     * NumberFormatException. Unparsable text such as a dose list or coordinates yields 0.
     */
    public float getAmountAsFloat() {
        float amount = 0;
        try {
            amount = this.amount == null ? 0 : Float.parseFloat(this.amount);
        } catch (NumberFormatException ignored) { }
        return amount;
    }

    /**
     * Long.parseLong rejects null and decimal text alike with NumberFormatException, so "2.5" or
     * null both yield 0.
     */
    public long getAmountAsLong() {
        long amount = 0;
        try {
            amount = Long.parseLong(this.amount);
        } catch (NumberFormatException ignored) { }
        return amount;
    }



    /**
     * Exact, case-sensitive match between the stored type string and the enum's toString. A null
     * or empty type matches nothing.
     */
    private boolean typeIs(ILoggableItem.LOGGABLE_TYPE logType) {
        return !TextUtils.isEmpty(type)
                && logType != null
                && type.equals(logType.toString());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns false without touching anything unless item is an OALog. Otherwise it copies the
     * synchronizable base fields, then the content fields one by one, then the therapy items.
     */
    @Override
    public boolean update(Object item) {
        boolean result;
        if (item == null || !(item instanceof OALog)) {
            result = false;
        } else {
            OALog incomingLog = (OALog) item;
            updateFromOASynchronizable(incomingLog);
            medication = incomingLog.getMedication();
            units = incomingLog.getUnits();
            amount = incomingLog.getAmount();
            notes = incomingLog.getNotes();
            type = incomingLog.getType();
            tag = incomingLog.getTag();
            prescribed = incomingLog.getPrescribed();
            body = incomingLog.getBody();
            systolic = incomingLog.getSystolic();
            diastolic = incomingLog.getDiastolic();
            // An attached source may not have loaded its items yet, so they are fetched through
            // its session. A detached source hands over its raw field, which may be null and then
            // triggers a fresh query here later.
            if (incomingLog.daoSession != null) {
                setTherapyItems(incomingLog.getTherapyItems());
            } else {
                setTherapyItems(incomingLog.items);
            }
            result = true;
        }
        return result;
    }

    /**
     * Writes the superclass part first. The order below must stay in step with the private Parcel
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int i) {
        super.writeToParcel(dest, i);
        ParcelableUtils.writeString(dest, medication);
        ParcelableUtils.writeString(dest, units);
        ParcelableUtils.writeString(dest, amount);
        ParcelableUtils.writeString(dest, notes);
        ParcelableUtils.writeString(dest, type);
        ParcelableUtils.writeString(dest, tag);
        ParcelableUtils.writeString(dest, body);
        ParcelableUtils.writeLong(dest, createdAt);
        dest.writeByte((byte) (prescribed ? 1 : 0));
        // writeValue records a type marker, so null systolic or diastolic values survive the round
        // trip.
        dest.writeValue(systolic);
        dest.writeValue(diastolic);
    }

    /**
     * Rebuilds instances through the private Parcel constructor. Cached display values and therapy
     * items are not carried across.
     */
    public static final Parcelable.Creator<OALog> CREATOR =
            new Parcelable.Creator<OALog>() {

                @Override
                public OALog createFromParcel(Parcel source) {
                    return new OALog(source);
                }

                @Override
                public OALog[] newArray(int size) {
                    return new OALog[size];
                }
            };

    /**
     * Copies medication, dose, units, tag and type from {@code hr} when it is a prescription,
     * otherwise clears them.
     */
    public <T extends IHealthReminder> void updateFromHealthReminder(T hr) {
        // Only a Prescription fills the fields. Any other reminder type, or null, clears
        // medication, amount, units, tag and type together.
        prescribed = hr != null && hr instanceof Prescription;
        if (prescribed) {
            Prescription prescription = (Prescription) hr;
            medication = prescription.getMedication();
            amount = prescription.getHumanDose();
            units = prescription.getUnits();
            tag = prescription.getTag();
            LOGGABLE_TYPE loggableType = prescription.getLoggableType();
            type = loggableType == null ? null : loggableType.toString();
        } else {
            medication = null;
            amount = null;
            units = null;
            tag = null;
            type = null;
        }
        // Drops the cached short name so getHumanMedication looks up the new medication on its
        // next call.
        medicationShortname = null;
    }

    /**
     * Unlike setType(String), a null argument leaves the current type unchanged.
     */
    public void setType(LOGGABLE_TYPE loggableType) {
        if (loggableType != null) {
            type = loggableType.toString();
        }
    }

    /**
     * Empty or null amount gives null. Text that is not a plain number, such as "[40.5, -3.7]",
     * makes Double.valueOf throw NumberFormatException.
     */
    public Double getAmountAsDouble() {
        return TextUtils.isEmpty(amount) ? null : Double.valueOf(amount);
    }

    /**
     * Checks for coordinates first, so a location-format amount returns null before any number
     * parsing is tried. Otherwise the amount is converted from the log's units, e.g. "29.92" with
     * units "inches" goes through PressureUtils.inHgToMillibars.
     */
    public Double getPressureInMillibars() {
        if (!hasLocation()) {
            Double pressure = getAmountAsDouble();
            return pressure == null ? null : PRESSURE_UNITS.transformValue(getPressureUnits(), PRESSURE_UNITS.MILLIBAR, pressure);
        } else {
            return null;
        }
    }

    /**
     * Empty units default to MILLIBAR; unrecognised text throws IllegalArgumentException from
     * fromString.
     */
    public PRESSURE_UNITS getPressureUnits() {
        return TextUtils.isEmpty(units) ? PRESSURE_UNITS.MILLIBAR : PRESSURE_UNITS.fromString(units);
    }

    /**
     * Stores the decimal text, e.g. 60 becomes "60". setMood reaches this overload because an int
     * argument widens to long in preference to double.
     */
    public void setAmount(long value) {
        this.amount = String.valueOf(value);
    }

    /**
     * String.valueOf always adds a fraction, so 2 stored through this overload becomes "2.0".
     */
    public void setAmount(double value) {
        this.amount = String.valueOf(value);
    }

    /**
     * Picks a format by log type, and falls back to the raw amount for mood logs with no mood and
     * for every other type.
     */
    public String getHumanAmount(Context context) {
        if (isPainLog()) {
            // Empty pain amounts show as "0"; others are rounded to whole numbers.
            return TextUtils.isEmpty(this.amount) ? PAIN_FORMAT.format(0) : PAIN_FORMAT.format(Double.valueOf(this.amount));
        } else if (isWeightLog()) {
            // Converts from the log's own unit, or from the current preferred unit when the log
            // has none, into the preferred unit, then formats with the local separator. For
            // example, "154" stored in lbs shows in kilograms when kilograms are preferred.
            return TextUtils.isEmpty(this.amount) ? String.valueOf(WeightUtils.getDefaultWeight()) :
                    WEIGHT_FORMAT_LOCALIZED.format(
                    WEIGHT_UNIT.transformValue(
                            getWeightUnit() == null
                                    ? WeightUtils.getWeightUnit()
                                    : getWeightUnit(),
                            WeightUtils.getWeightUnit(),
                            Float.valueOf(this.amount)));
        } else if (isDoseLog()) {
            // An empty dose amount is shown as one dose.
            if (TextUtils.isEmpty(this.amount)) {
                return String.valueOf(1);
            } else {
                try {
                    return DOSE_FORMAT_LOCALIZED.format(Double.valueOf(this.amount));
                } catch (NumberFormatException nfe) {
                    // amount may hold a list of doses instead of a single number
                }
                // For a list such as "[null, 2.5, 3]" this yields "2.5", which is then formatted.
                // A list with no usable entry returns the raw amount text.
                String result = extractAmountFromCertainDaysFormat();
                return result == null ? amount : DOSE_FORMAT_LOCALIZED.format(Double.valueOf(result));
            }
        } else if (isMoodLog()) {
            // Turns the stored number into its mood band and returns its localized title; an
            // amount with no mood falls through to the raw amount.
            MOOD mood = getMood();
            if (mood != null) {
                return context.getString(MOOD.getTitleResId(mood));
            }
        }
        return amount;
    }

    /**
     * The units word for the amount, singular or plural. If amount is not a plain number, the
     * text from getHumanAmount is parsed instead, e.g. the first entry of a dose list. When the
     * formatter yields empty text, the raw units are returned.
     */
    public String getHumanUnits(Context context) {
        Double amount;
        try {
            // A plain number is used directly. A dose list or other non-numeric text drops to the
            // fallback below.
            amount = Double.valueOf(this.amount);
        } catch (NumberFormatException ignored) {
            String human = getHumanAmount(context);
            // Parses from position 0 with the same locale-aware format getHumanAmount used, so
            // text like "2,5" in a comma-decimal locale reads back as 2.5, and any trailing text
            // is ignored. Double.valueOf is tried only when nothing parses.
            Number parsed = DOSE_FORMAT_LOCALIZED.parse(human, new ParsePosition(0));
            amount = parsed != null ? parsed.doubleValue() : Double.valueOf(human);
        }
        // The helper receives the count so it can choose singular or plural wording for the units.
        String units = MedicationFormManager.getHumanMedicationFormatted(context, this.units, amount);
        return TextUtils.isEmpty(units) ? this.units : units;
    }

    /**
     * Returns the first non-null entry of the list held in amount, trimmed, or null when amount is
     * empty or every entry is empty or "null".
     */
    protected String extractAmountFromCertainDaysFormat() {
        String[] array = getUnitsAsArray();
        if (array != null) {
            for (String value : array) {
                if (!TextUtils.isEmpty(value)) {
                    return value.trim();
                }
            }
        }
        return null;
    }

    /**
     * Splits amount (not units) into entries: brackets are removed, text is split on commas, and
     * empty or "null" entries become null slots while the rest are trimmed. Slots stay in their
     * positions, so "[, 2]" gives [null, "2"].
     */
    private String[] getUnitsAsArray() {
        String[] array = null;
        if (!TextUtils.isEmpty(amount)) {
            array = amount.replace("[", "").replace("]", "").split(",");
            int counter = 0;
            for (String value : array) {
                // The "null" check runs on trimmed text because entries after the first keep a
                // leading space, as in " null".
                if (TextUtils.isEmpty(value) || value.trim().equals("null")) {
                    array[counter] = null;
                } else {
                    array[counter] = array[counter].trim();
                }
                counter++;
            }
        }
        return array;
    }

    /**
     * Truncates the stored number before bucketing, so "59.9" becomes 59 and then NEUTRAL. It is
     * null for non-mood logs or an empty amount.
     */
    public MOOD getMood() {
        return isMoodLog() && getAmountAsDouble() != null ? MOOD.fromValue(getAmountAsDouble().intValue()) : null;
    }

    /**
     * A null mood clears only the amount and leaves the type. A mood sets the type to MOOD_LOG and
     * stores its value, e.g. GOOD stores "60", which getMood maps back to GOOD.
     */
    public void setMood(MOOD mood) {
        if (mood == null) {
            amount = null;
        } else {
            setType(ILoggableItem.LOGGABLE_TYPE.MOOD_LOG);
            setAmount(mood.value());
        }
    }

    /**
     * Cached display name for a pain log's body key. It is cleared by setBodyPartKey and
     * clearNonSynchronizableFields, but not by setBody.
     */
    private String mHumanBodyPart;
    /**
     * Only pain logs translate the body key; other types return the raw body. An empty translation
     * is not cached, so it is looked up again on each call.
     */
    public String getHumanBodyPart(Context context) {
        if (isPainLog()) {
            if (TextUtils.isEmpty(mHumanBodyPart)) {
                mHumanBodyPart = BodyPart.bodyKeyToHumanName(getBody(), context);
            }
            return mHumanBodyPart;
        } else {
            return getBody();
        }
    }

    /**
     * Cached display name for medication. It is computed once, then reset by
     * updateFromHealthReminder and clearNonSynchronizableFields; setMedication leaves it as is.
     */
    private String medicationShortname;
    /**
     * Prefers the stored medication's short name and falls back to a name built from the custom
     * text when no stored medication matches. An empty medication leaves the cache, and so the
     * result, null.
     */
    public String getHumanMedication(Context context) {
        if (medicationShortname == null && !TextUtils.isEmpty(medication)) {
            Medication medInDB = MedicationManager.loadMedication(context, medication);
            medicationShortname = medInDB != null ? medInDB.getShortname() : Prescription.createHumanMedicationFromCustom(medication);
        }
        return medicationShortname;
    }

    /**
     * Use this rather than setBody when changing the body key, so the cached display name is
     * rebuilt from the new key.
     */
    public void setBodyPartKey(String body) {
        mHumanBodyPart = null;
        setBody(body);
    }

    /**
     * Stores the coordinates in the amount field as an array string.
     */
    public void setLocation(double latitude, double longitude) {
        this.amount = Arrays.toString(new double[]{latitude, longitude});
        // Setting the cache along with amount spares loadLocation a re-parse. Arrays.toString
        // produces text like "[40.5, -3.7]", which loadLocation can split back.
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public Double getLatitude() {
        loadLocation();
        return mLatitude;
    }

    public Double getLongitude() {
        loadLocation();
        return mLongitude;
    }

    /**
     * Triggers parsing first, so a log read from storage reports its coordinates without an
     * earlier explicit loadLocation call.
     */
    public boolean hasLocation() {
        loadLocation();
        return mLatitude != null && mLongitude != null;
    }

    /**
     * Parses only while both cached values are null and amount begins with "[". After that the
     * cache wins until clearNonSynchronizableFields resets it.
     */
    public void loadLocation() {
        if (mLatitude == null
                && mLongitude == null
                && !TextUtils.isEmpty(amount)
                && amount.startsWith("[")) {
            String[] s = amount.replace("[", "").replace("]", "").split(",");
            // Double.valueOf ignores the space left after splitting " -3.7". Any element count
            // other than two leaves both values null, so hasLocation returns false.
            mLatitude = s.length == 2 ? Double.valueOf(s[0]) : null;
            mLongitude = s.length == 2 ? Double.valueOf(s[1]) : null;
        }
    }

    /**
     * True only when uploadStatus is exactly 5.
     */
    public boolean isUploadCompleted() {
        return uploadStatus == 5;
    }

    /**
     * A type string the lookup rejects is printed and yields null, the same result as a lookup
     * that returns null.
     */
    @Override
    public CharSequence getTitle(Context context) {
        try {
            LOGGABLE_TYPE valid = LOGGABLE_TYPE.fromString(this.type);
            if (valid != null){
                return valid.getTitle(context);
            }
        }catch (IllegalArgumentException iae){
            iae.printStackTrace();
        }

        return null;
    }

    /**
     * Sends each known type to its summary builder. An empty type, an unrecognised type, or a type
     * with no case here returns null.
     */
    @Override
    public CharSequence getSummary(Context context) {
        if (!TextUtils.isEmpty(this.type)){
            try {
                LOGGABLE_TYPE valid = LOGGABLE_TYPE.fromString(this.type);
                if (valid != null){
                    switch (valid) {
                        case DOSE_LOG:
                            return createDoseLogSummary(context, this);
                        case PAIN_LOG:
                            return createPainLogSummary(context, this);
                        case EXERCISE_LOG:
                            return createExerciseSummary(context);
                        case WEIGHT_LOG:
                            return createWeightSummary(context, this);
                        case AMBIENTAL_LOG:
                            return createPressureSummary(context, this);
                        case MOOD_LOG:
                            return createMoodSummary(context, this);
                        case THERAPY_LOG:
                            return createTherapySummary(context, this);
                        case BLOOD_PRESSURE_LOG:
                            return createBloodPressureSummary(context, this);
                    }
                }
            }catch (IllegalArgumentException iae){
                iae.printStackTrace();
            }
        }
         return null;
    }


    /**
     * Uses the first therapy item's name and its "series x reps" text, e.g. 3 series of 10 reps
     * gives "3x10". On a detached log whose items were never set, the item lookup throws
     * DaoException.
     */
    static CharSequence createTherapySummary(Context context, OALog item) {
        CharSequence title;
        if (item != null) {
            title = context.getString(R.string.therapy_summary, item.getTherapyName(context), item.getTherapySets(context).toString());
        } else {
            title = context.getString(R.string.activity_element_removed);
        }
        return title;
    }


    /**
     * Passes the raw Integer fields straight into the string resource, without formatting them.
     */
    static CharSequence createBloodPressureSummary(Context context, OALog item)
    {
        CharSequence title;
        if (item != null) {
            title = context.getString(R.string.blood_pressure_summary, item.systolic, item.diastolic);
        } else {
            title = context.getString(R.string.activity_element_removed);
        }
        return title;
    }

    /**
     * Public, unlike the other builders. A null item or an unknown medication uses the default
     * dose title.
     */
    public static CharSequence createDoseLogSummary(Context context, OALog item) {
        String activityTitle = item == null ? null : MedicationManager.fetchShortname(context, item.getMedication());
        if (activityTitle == null) {
            activityTitle = context.getString(R.string.activity_dose_default);
        }
        return context.getString(R.string.activity_dose_created, activityTitle);
    }


    /**
     * A missing body name falls back to the default body text.
     */
    static CharSequence createPainLogSummary(Context context, OALog item) {
        String body = item == null ? null : item.getHumanBodyPart(context);
        int stringResId = R.string.activity_pain_created;

        // Uses the zero-value wording when a numeric amount is not positive, e.g. "0" or "-1". An
        // empty amount keeps the normal wording.
        if (item != null && item.getAmountAsDouble() != null && !(item.getAmountAsDouble() > 0)) {
            stringResId = R.string.activity_pain_created_zero_value;
        }
        return context.getString(stringResId, body == null ? context.getString(R.string.activity_body_default) : body);
    }


    static CharSequence createExerciseSummary(Context context) {
        return context.getString(R.string.activity_exercise_created);
    }


    /**
     * The amount comes from getHumanAmount, which has already been converted to the preferred
     * unit, so pairing it with the preferred unit's abbreviation keeps number and label
     * consistent.
     */
    static CharSequence createWeightSummary(Context context, OALog item)
    {
        CharSequence title;
        if (item != null) {
            title = context.getString(R.string.activity_weight_created, item.getHumanAmount(context), WeightUtils.getWeightAbbreviation(context));
        } else {
            title = context.getString(R.string.activity_element_removed);
        }
        return title;
    }


    /**
     * A mood log whose amount has no mood falls back to the type title.
     */
    static CharSequence createMoodSummary(Context context, OALog item)
    {
        CharSequence title;
        if (item != null) {
            MOOD mood = item.getMood();
            title = mood != null
                    ? context.getString(R.string.activity_mood_created, context.getString(MOOD.getTitleResId(mood)))
                    : item.getTitle(context);
        } else {
            title = context.getString(R.string.activity_element_removed);
        }
        return title;
    }

    /**
     * Shows amount and units exactly as stored, without converting to millibars.
     */
    static CharSequence createPressureSummary(Context context, OALog item) {
        CharSequence title;
        if (item != null) {
            title = context.getString(R.string.activity_pressure_created, item.getAmount(), item.getUnits()
            );
        } else {
            title = context.getString(R.string.activity_element_removed);
        }
        return title;
    }

    /**
     * Most types switch to a "notes" variant when notes are present. Mood logs show the face for
     * their mood whatever the notes, pressure logs have a single icon, and an unknown type gets
     * the dose icon.
     */
    @Override
    public int getImageResId() {
        if (isDoseLog()) {
            return hasUserNotes() ? R.drawable.ic_dose_circle_notes : R.drawable.ic_dose_circle;
        } else if (isExerciseLog()) {
            return hasUserNotes() ? R.drawable.ic_exercise_circle_notes : R.drawable.ic_exercise_circle;
        } else if (isAmbientalLog()) {
            return R.drawable.ic_pressure_circle;
        } else if (isPainLog()) {
            return hasUserNotes() ? R.drawable.ic_symptoms_circle_notes : R.drawable.ic_symptom_circle;
        } else if (isWeightLog()) {
            return hasUserNotes() ? R.drawable.ic_exercise_circle_notes : R.drawable.ic_weight_circle;
        } else if (isMoodLog()) {
            MOOD mood = getMood();
            return mood != null ? MOOD.getDrawableResId(mood) : R.drawable.ic_mood_circle;
        } else if (isTherapyLog()) {
            return hasUserNotes() ? R.drawable.ic_therapy_circle_notes : R.drawable.ic_therapy_circle;
        } else if (isBloodPressureLog()) {
            return hasUserNotes() ? R.drawable.ic_blood_circle_notes : R.drawable.ic_blood_circle;
        } else {
            return R.drawable.ic_dose_circle;
        }
    }



    public boolean hasUserNotes() {
        return !TextUtils.isEmpty(this.notes);
    }

    @Override
    public Long getEditableId() {
        return id;
    }

    /**
     * Formatted once and then reused, so a later setHappenedAt is not reflected until
     * clearNonSynchronizableFields resets this field.
     */
    private String mFormattedDate;

    /**
     * A happenedAt of 0 formats the current time instead of the epoch.
     */
    @Override
    public String getFormattedDate(Context context) {
        if (mFormattedDate == null) {
            mFormattedDate = (happenedAt != 0 ? new DateTime(happenedAt) : DateTime.now()).toString(OADateUtils.getTimeFormat(context));
        }
        return mFormattedDate;
    }

    /**
     * Drops every cached display value so the next getter rebuilds it from the stored fields. The
     * coordinates are then re-parsed from amount.
     */
    @Override
    public void clearNonSynchronizableFields() {
        mFormattedDate = null;
        mHumanBodyPart = null;
        medicationShortname = null;
        mLatitude = mLongitude = null;
    }

    // KEEP METHODS END

    public void setTherapyItems(List<TherapyItem> itemList) {
        // Stores the given list reference itself, not a copy, so changes made to the items below
        // are visible to whoever passed the list in.
        resetItems();
        items = itemList;
        // Each item is stamped with this log's id and happenedAt only once the log is persisted;
        // before that the items keep their own values.
        if (items != null && !items.isEmpty() && isPersisted()) {
            for (int i = 0; i < items.size(); i++) {
                items.get(i)
                        .setLogId(id);
                items.get(i)
                        .setHappenedAt(happenedAt);
            }
        }
    }

    /**
     * Calls getTherapyItems to force loading, then reads the field directly. Only the first item
     * counts, and an empty list gives "".
     */
    public CharSequence getTherapySets(Context context) {
        if (getTherapyItems() != null && !items.isEmpty()){
            TherapyItem item = items.get(0);
            if (item != null) {
                return item.getSeries() + "x" + item.getReps();
            }
        }
        return "";
    }

    @Override
    public boolean isTherapyType(){
        return isTherapyLog();
    }

    /**
     * Same loading and first-item rule as getTherapySets; a missing or null first item gives "".
     */
    public String getTherapyName(Context context) {
        if (getTherapyItems() != null && !items.isEmpty()){
            TherapyItem item = items.get(0);
            if (item != null) {
                return item.getName();
            }
        }
        return "";
    }

    /**
     * Null for non-weight logs or empty units. getHumanAmount then falls back to the preferred
     * weight unit.
     */
    public WEIGHT_UNIT getWeightUnit() {
        return isWeightLog() && !TextUtils.isEmpty(this.units) ? WEIGHT_UNIT.fromString(this.units) : null;
    }

    /**
     * @return condition matching the therapy items that belong to this log
     */
    @Override
    public WhereCondition deleteCondition() {
        return TherapyItemDao.Properties.LogId.eq(id);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }



}
