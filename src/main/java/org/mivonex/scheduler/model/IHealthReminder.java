package org.mivonex.scheduler.model;

/**
 * Long.MAX_VALUE from getNextRunAtInMillis means there is no next run. The scheduler service
 * programs an alarm only when the value is different. millisecondsUntilAlarm returns an
 * elapsed-realtime instant for AlarmManager.
 */
public interface IHealthReminder {
   /**
    * Gets the next run in milliseconds.
    *
    * @return the next run in milliseconds
    */
   long getNextRunAtInMillis();

   /**
    * Return an ID to be used for the corresponding alarm instance in the OS. Corresponding notifications can optionally have the same id.
    *
    * @param isSnooze
    *           whether the snooze functionality should be modeled.
    *
    * @return  an int that can be used to add the alarm to a system
    */
   int getIdForNotification(boolean isSnooze);

   /** Delegates a delay call to the alarm. The alarm can manage the delays internally based on its properties (debug v. real mode) */
   void later();

   /** Calculates the elapsed realtime, in milliseconds, at which this alarm is to be triggered by Android OS. */
   long millisecondsUntilAlarm();

   /** Calculates the next run date of this alarm. */
   void calculateNextRunAt(boolean override);

   /**
    * Gets the id of the health reminder, used to lookup the corresponding alarm.
    *
    * @return the id
    */
   Long getId();
}
