/*
 * Converts dp to pixels for a context and reads the screen size in pixels.
 */
package tw.com.BelteTia.CustomSDK.Display;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class DisplayUtils {

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel: at density 1.5, 10 dp gives 15 px and 3 dp gives 5 px (4.5
        // rounded up).
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Screen size in pixels, from the system display metrics. */
    public static Point getScreenSize() {
        // System resources are used, so no Context is needed.
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }
}
