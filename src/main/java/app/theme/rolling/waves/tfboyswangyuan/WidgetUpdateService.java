/*
 * Holds one runtime receiver for time and battery broadcasts and forwards each event to both
 * widget providers. A battery broadcast becomes a percentage that is kept in batteryLevel and
 * passed to both; the time broadcasts only redraw. A start command with ACTION_UPDATE redraws both
 * with the kept level, and ACTION_REFRESH also forces a weather load.
 */
package app.theme.rolling.waves.tfboyswangyuan;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Keeps both widget styles current: redraws them on every time change and battery change, and on
 * the requests that the providers and the half-hourly alarm send it.
 */
public class WidgetUpdateService extends Service {
    public static final String ACTION_UPDATE = "app.theme.rolling.waves.tfboyswangyuan.action.UPDATE";
    public static final String ACTION_REFRESH = "app.theme.rolling.waves.tfboyswangyuan.action.REFRESH";

    /**
     * Zero until the first battery broadcast arrives.
     */
    private int batteryLevel = 0;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Integer percentage, truncated: level 45 of scale 50 gives 90, and 2 of 3 gives
                // 66.
                batteryLevel = level * 100 / scale;
                ClockWeatherWidgetProvider.updateBattery(context, batteryLevel);
                ClockWeatherWidgetProvider2.updateBatteryLevel(context, batteryLevel);
            } else {
                ClockWeatherWidgetProvider.refreshWidget(context);
                ClockWeatherWidgetProvider2.refreshViews(context);
            }
        }
    };

    public static void start(Context context) {
        // A start with no action is ignored by onStartCommand; drawing then waits for the
        // broadcasts.
        context.startService(new Intent(context, WidgetUpdateService.class));
    }

    public static void requestUpdate(Context context) {
        context.startService(new Intent(context, WidgetUpdateService.class).setAction(ACTION_UPDATE));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        // TIME_TICK reaches only receivers registered in code, which is why a running service
        // holds this receiver.
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is null when the system restarts the sticky service; nothing is redrawn then
        // until the next broadcast.
        String action = intent == null ? null : intent.getAction();
        if (ACTION_UPDATE.equals(action) || ACTION_REFRESH.equals(action)) {
            boolean reload = ACTION_REFRESH.equals(action);
            ClockWeatherWidgetProvider.updateWidget(this, reload, batteryLevel);
            ClockWeatherWidgetProvider2.updateWithBattery(this, reload, batteryLevel);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
