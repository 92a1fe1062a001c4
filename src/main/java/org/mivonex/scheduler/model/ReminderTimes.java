package org.mivonex.scheduler.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A wrapper class for different times of day used with reminders. Specifically can keep track of separate times for
 * weekdays and weekends.
 */
public class ReminderTimes implements Parcelable{

  private static final String HOUR_MAP_KEY = "hour";
  private static final String MINUTE_MAP_KEY = "minute";
  public static final String WEEKDAYS_MAP_KEY = "weekdays_time_key";
  public static final String WEEKENDS_MAP_KEY = "weekends_time_key";
  // The default when we have no weekday and/or weekend times set
  public static final Integer DEFAULT_HOUR = 12;
  public static final int DEFAULT_MINUTE = 0;

  /**
   * A HashMap to keep track of the hour value of the ideal time(s) for experiment reminders throughout the week.
   * Uses 2 keys to distinguish between weekdays and weekends: WEEKDAYS_MAP_KEY, WEEKENDS_MAP_KEY.
   */
  private HashMap<String, int[]> hoursMap = new HashMap<>();
  /**
   * Same as hoursMap but for minutes (these are paired with the hours in hoursMap).
   */
  private HashMap<String, int[]> minutesMap = new HashMap<>();

  public static final Parcelable.Creator<ReminderTimes> CREATOR
      = new Parcelable.Creator<ReminderTimes>() {
    public ReminderTimes createFromParcel(Parcel in) {
      return new ReminderTimes(in);
    }

    public ReminderTimes[] newArray(int size) {
      return new ReminderTimes[size];
    }
  };

  /**
   * Reads the four arrays in the same order writeToParcel writes them: weekday hours, weekday
   * minutes, weekend hours, weekend minutes. Changing either side alone mixes up the fields.
   */
  private ReminderTimes(Parcel in) {

    setHourValue(WEEKDAYS_MAP_KEY, in.createIntArray());
    setMinuteValue(WEEKDAYS_MAP_KEY, in.createIntArray());

    setHourValue(WEEKENDS_MAP_KEY, in.createIntArray());
    setMinuteValue(WEEKENDS_MAP_KEY, in.createIntArray());
  }

  /**
   * The JSON form is built once and then returned as is. The setters here do not reset it, so
   * asJson gives the JSON passed in, or the times as they were on its first call.
   */
  private JSONObject timesAsJson;

  /**
   * Creates a ReminderTimes object starting with some default value in both week days and week ends.
   */
  ReminderTimes() {
    super();
    initWithDefaultTimes();
  }

  /**
   * Constructs an object from a JSONObject. The expected format corresponds to
   * the JSONObject created with this class's {@link #asJson} method.
   *
   * @param timesAsJson Times previously created by a {@link #asJson} call.
   */
  ReminderTimes(JSONObject timesAsJson) {
    super();
    try {
      // The given object is kept and asJson returns this same instance instead of rebuilding it.
      this.timesAsJson = timesAsJson;

      setWeekdaysTimeFromJson(timesAsJson.getJSONArray("weekdays"));
      setWeekendsTimeFromJson(timesAsJson.getJSONArray("weekends"));
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public JSONObject asJson() {
    if (timesAsJson == null) {
      try {
        createJsonFromTimes();
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return timesAsJson;
  }

  private void createJsonFromTimes() throws JSONException {

    timesAsJson = new JSONObject();

    // Each entry is "hour:minute" without zero padding. For example, 9 hours and 5 minutes gives
    // "9:5", and extractHourAndMinutesFrom24hTime parses that back.
    JSONArray weekendArray = createJsonArrayFromHoursAndMinutes(getWeekendsHour(), getWeekendsMinute());

    JSONArray weekdaysArray = createJsonArrayFromHoursAndMinutes(getWeekdaysHour(), getWeekdaysMinute());

    // These keys must match the ones the JSON constructor reads.
    timesAsJson.put("weekdays", weekdaysArray);
    timesAsJson.put("weekends", weekendArray);

  }

  /**
   * Hours and minutes are paired by index, so the minutes array must be at least as long as the
   * hours array.
   */
  private JSONArray createJsonArrayFromHoursAndMinutes(int[] weekendHours, int[] weekendMinutes) {
    JSONArray weekendArray = new JSONArray();


    for (int i = 0; i < weekendHours.length; i++) {
      weekendArray.put(weekendHours[i] + ":" + weekendMinutes[i]);
    }
    return weekendArray;
  }

  private void setWeekdaysTimeFromJson(JSONArray timesAsArray) throws JSONException {
    HashMap<String, int[]> hourAndMinutesFromArray = extractHoursAndMinutes(timesAsArray);

    setWeekdayHours(hourAndMinutesFromArray.get(HOUR_MAP_KEY));
    setWeekdayMinutes(hourAndMinutesFromArray.get(MINUTE_MAP_KEY));
  }

  private void setWeekendsTimeFromJson(JSONArray timesAsArray) throws JSONException {
    HashMap<String, int[]> hourAndMinutesFromArray = extractHoursAndMinutes(timesAsArray);

    setWeekendHours(hourAndMinutesFromArray.get(HOUR_MAP_KEY));
    setWeekendMinutes(hourAndMinutesFromArray.get(MINUTE_MAP_KEY));
  }

  /**
   * Both returned arrays have the JSON array's length. An empty JSON array gives two empty arrays.
   */
  private HashMap<String, int[]> extractHoursAndMinutes(JSONArray timesArray) throws JSONException {

    HashMap<String, int[]> timeAndMinutes = new HashMap<>(2);
    timeAndMinutes.put(HOUR_MAP_KEY, new int[timesArray.length()]);
    timeAndMinutes.put(MINUTE_MAP_KEY, new int[timesArray.length()]);

    for (int i = 0; i < timesArray.length(); i++) {
      HashMap<String, Integer> time = extractHourAndMinutesFrom24hTime(timesArray.getString(i));
      timeAndMinutes.get(HOUR_MAP_KEY)[i] = time.get(HOUR_MAP_KEY);
      timeAndMinutes.get(MINUTE_MAP_KEY)[i] = time.get(MINUTE_MAP_KEY);
    }
    return timeAndMinutes;
  }

  private HashMap<String, Integer> extractHourAndMinutesFrom24hTime(String time) {
    HashMap<String, Integer> timeAndMinutes = new HashMap<>(2);

    // "20:30" gives hour 20 and minute 30. "7:05" gives 7 and 5, because the radix-10 parse drops
    // the leading zero.
    String[] split = time.split(":");
    timeAndMinutes.put(HOUR_MAP_KEY, Integer.parseInt(split[0], 10));
    timeAndMinutes.put(MINUTE_MAP_KEY, Integer.parseInt(split[1], 10));

    return timeAndMinutes;
  }

  /**
   * @return Ideal time(s)-of-day to run this reminder in weekdays. Hour in 24h period(s) (e.g.
   * value 20 -> 8pm) CAN BE NULL if no ideal time(s) defined for weekdays.
   */
  public int[] getWeekdaysHour() {
    return hoursMap.get(WEEKDAYS_MAP_KEY);
  }

  public int[] getWeekendsHour() {
    return hoursMap.get(WEEKENDS_MAP_KEY);
  }

  public int[] getWeekdaysMinute() {
    return minutesMap.get(WEEKDAYS_MAP_KEY);
  }

  public int[] getWeekendsMinute() {
    return minutesMap.get(WEEKENDS_MAP_KEY);
  }

  private void initWithDefaultTimes() {
    // Both sides start with a single time of 12:00.
    hoursMap.put(WEEKENDS_MAP_KEY, new int[]{DEFAULT_HOUR});
    hoursMap.put(WEEKDAYS_MAP_KEY, new int[]{DEFAULT_HOUR});
    minutesMap.put(WEEKENDS_MAP_KEY, new int[]{DEFAULT_MINUTE});
    minutesMap.put(WEEKDAYS_MAP_KEY, new int[]{DEFAULT_MINUTE});
  }

  /**
   * Sets the hours in the hoursMap; they are sorted together with their minutes when the minutes are set.
   **/
  protected void setWeekdayHours(int[] hours) {
    setHourValue(WEEKDAYS_MAP_KEY, hours);
  }

  protected void setWeekendHours(int[] hours) {
    setHourValue(WEEKENDS_MAP_KEY, hours);
  }

  private void setHourValue(String key, int[] hours) {
    for (int i = 0; i < hours.length; i++) {
      // The whole array is checked before anything is stored, so an out-of-range value throws and
      // leaves the map unchanged.
      if (hours[i] < 0 || hours[i] > 23) {
        throw new IllegalArgumentException("Hour must be between 0 and 23");
      }
    }

    // The hours are stored in the given order; setMinuteValue sorts each hour with its minute.
    hoursMap.put(key, hours);
  }

  private void sortTimes(String key) {
    int[] hours = hoursMap.get(key);
    int[] minutes = minutesMap.get(key);
    if (hours != null && minutes != null) {
      sortTimePairs(hours, minutes);
    }
  }

  /**
   * Sorts the hour and minute pairs together, in place, by time of day. Arrays of different
   * lengths are left as they are.
   */
  static void sortTimePairs(int[] hours, int[] minutes) {
    if (hours.length != minutes.length) {
      return;
    }
    for (int i = 1; i < hours.length; i++) {
      int h = hours[i];
      int m = minutes[i];
      int j = i - 1;
      while (j >= 0 && (hours[j] > h || (hours[j] == h && minutes[j] > m))) {
        hours[j + 1] = hours[j];
        minutes[j + 1] = minutes[j];
        j--;
      }
      hours[j + 1] = h;
      minutes[j + 1] = m;
    }
  }

  protected void setWeekdayMinutes(int[] minutes) {
    setMinuteValue(WEEKDAYS_MAP_KEY, minutes);
  }

  protected void setWeekendMinutes(int[] minutes) {
    setMinuteValue(WEEKENDS_MAP_KEY, minutes);
  }

  private void setMinuteValue(String key, int[] minutes) {
    // Only the range is checked; the length is not compared with the hours for the same key.
    for (int i = 0; i < minutes.length; i++) {
      if (minutes[i] < 0 || minutes[i] > 59) {
        throw new IllegalArgumentException("Minute must be between 0 and 59");
      }
    }
    minutesMap.put(key, minutes);
    sortTimes(key);
  }

  public int[] hoursForDate(DateTime dayToRunAt) {
    // Joda numbers days Monday = 1 through Sunday = 7, with SATURDAY = 6. Days 1 to 5 use the
    // weekday times and Saturday and Sunday use the weekend times.
    return dayToRunAt.getDayOfWeek() < DateTimeConstants.SATURDAY ?
           getWeekdaysHour() :
           getWeekendsHour();
  }

  public int[] minutesForDate(DateTime dayToRunAt) {
    // Uses the same weekday/weekend split as hoursForDate, so the hours and minutes come from the
    // same side.
    return dayToRunAt.getDayOfWeek() < DateTimeConstants.SATURDAY ?
           getWeekdaysMinute() :
           getWeekendsMinute();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {

    // The order must match the Parcel constructor.
    dest.writeIntArray(getWeekdaysHour());
    dest.writeIntArray(getWeekdaysMinute());

    dest.writeIntArray(getWeekendsHour());
    dest.writeIntArray(getWeekendsMinute());

  }
}
