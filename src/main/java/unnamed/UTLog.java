/*
 * Drops every message until setDevMode(true) is called. After that each message goes to
 * Log.println at the given priority.
 */
package unnamed;

import android.util.Log;

/**
 * 上传模块的日志，只在开发模式下输出
 */
public class UTLog {
    private static boolean devMode = false;

    public static void setDevMode(boolean isDev) {
        devMode = isDev;
    }

    /**
     * @param level android.util.Log 的优先级（2 = VERBOSE）
     */
    public static void log(int level, String tag, String message) {
        if (devMode) {
            Log.println(level, tag, message);
        }
    }
}
