/*
 * Schedules and cancels the repeating refresh alarm. Both build the same PendingIntent, so cancel
 * matches what schedule set and a second schedule replaces the alarm instead of adding one.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.theme.rolling.waves.tfboyswangyuan.WidgetUpdateService;

/**
 * The half-hourly alarm that has the update service reload the weather.
 */
public class WidgetAlarmHelper {

    public static void schedule(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, and the first run comes half an hour from now, not at
        // once; inexact lets the system batch it.
        alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_HALF_HOUR,
                AlarmManager.INTERVAL_HALF_HOUR, refreshIntent(context));
    }

    public static void cancel(Context context) {
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarms.cancel(refreshIntent(context));
    }

    private static PendingIntent refreshIntent(Context context) {
        Intent intent = new Intent(context, WidgetUpdateService.class).setAction(WidgetUpdateService.ACTION_REFRESH);
        // Request code 0 and the same component and action make every call return an equal
        // PendingIntent.
        return PendingIntent.getService(context, 0, intent, 0);
    }
}
