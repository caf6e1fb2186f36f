/*
 * Builds the PendingIntent for the clock area, returning null when no activity handles the
 * show-alarms action so the caller can leave the area without a click.
 */
package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.AlarmClock;

/**
 * The clock area's click: the device's clock app, or null when none is installed.
 */
public class ClockIntentFactory {

    public static PendingIntent create(Context context) {
        Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
        if (context.getPackageManager().resolveActivity(intent, 0) == null) {
            return null;
        }
        return PendingIntent.getActivity(context, 0, intent, 0);
    }
}
