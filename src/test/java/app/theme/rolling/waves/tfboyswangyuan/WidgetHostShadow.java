/*
 * Lets provider-wide widget updates reach the widgets in Robolectric.
 */
package app.theme.rolling.waves.tfboyswangyuan;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget host's part that Robolectric's AppWidgetManager lacks: an update for a provider goes
 * to every widget of that provider, as the launcher does.
 */
@Implements(AppWidgetManager.class)
public class WidgetHostShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        // getAppWidgetIds lists every widget created for that provider, so one RemoteViews goes to
        // all of a style's ids; with none placed the update reaches nothing.
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
