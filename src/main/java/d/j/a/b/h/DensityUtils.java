package d.j.a.b.h;

import android.content.res.Resources;

/**
 * dp / px conversion with the system display metrics.
 */
public class DensityUtils {

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int pxToDp(float px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
