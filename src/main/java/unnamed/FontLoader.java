/*
 * Caches one Typeface per asset path for the whole process.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads typefaces from the app's assets, once per path.
 */
public class FontLoader {
    /**
     * Grows with each distinct path and is never cleared; the lock on getTypeface guards every
     * access.
     */
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            // Only the first call for a path reads the context's assets; later calls return the
            // cached object.
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
