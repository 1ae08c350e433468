/*
 * Reads the size and density from the DisplayMetrics of the given context's resources, so the
 * values follow that context's current configuration.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * 屏幕参数
 */
public class ScreenUtil {
    /**
     * @return 屏幕宽度，单位px
     */
    public static int getScreenWidth(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕高度，单位px
     */
    public static int getScreenHeight(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return 屏幕密度dpi
     */
    public static int getDensityDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
