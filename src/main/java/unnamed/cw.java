package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * 屏幕参数
 */
public class cw {
    /**
     * @return 屏幕宽度，单位px
     */
    public static int b(Activity activity) {
        return activity.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @return 屏幕高度，单位px
     */
    public static int c(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * @return 屏幕密度dpi
     */
    public static int c(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }
}
