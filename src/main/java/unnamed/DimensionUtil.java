/*
 * Converts between dp and px with the system display density, rounding to the nearest whole
 * number.
 */
package unnamed;

import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Converts between dp and px with the screen's density. The providers call it from static
 * initialisers, where no Context exists, so it reads the system display metrics.
 */
public class DimensionUtil {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest: 10 dp at density
        // 2.625 gives 26.25 + 0.5 = 26.75, cast to 26.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / metrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }
}
