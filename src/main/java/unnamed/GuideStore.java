/*
 * Guide flags are stored as booleans in the "user_guide" preferences of the application.
 * putBoolean commits synchronously, so a following getBoolean sees the value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.adi.collie.CoreApplication;

/**
 * 新手引导的状态，保存在SharedPreferences中
 */
public class GuideStore {
    private static final String PREFS_NAME = "user_guide";

    private static SharedPreferences prefs() {
        return CoreApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).commit();
    }
}
