/*
 * Concrete alarm service with no behaviour of its own; everything comes from
 * BaseAlarmIntentService.
 */
package com.belbevan.async.alarms;

public class AlarmIntentService extends BaseAlarmIntentService {
}
