/*
 * Keeps a guard state in the "guard" SharedPreferences. After startGuard has run, screen-off
 * broadcasts on the application context start MainActivity in a new task whenever the stored state
 * is 1. The state is read at each broadcast, so a change takes effect without registering again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.alibaba.adi.collie.CoreApplication;
import com.alibaba.adi.collie.ui.MainActivity;

/**
 * 锁屏防护：开启后（状态为1），屏幕关闭时启动锁屏界面
 */
public class GuardManager {
    private static final String PREFS_NAME = "guard";
    private static final String KEY_GUARD_STATE = "guard_state";

    public static final GuardConfig config = new GuardConfig();

    /**
     * 已注册屏幕关闭监听的应用
     */
    private static Context sGuardedContext;

    public static class GuardConfig {
        private SharedPreferences prefs() {
            return CoreApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        public void setGuardState(int state) {
            // commit writes synchronously, so a read right after this call sees the new state.
            prefs().edit().putInt(KEY_GUARD_STATE, state).commit();
        }

        public int getGuardState() {
            // Any state other than 1, including the default 0 when nothing is stored, leaves the
            // receiver idle.
            return prefs().getInt(KEY_GUARD_STATE, 0);
        }
    }

    public static synchronized void startGuard() {
        final Context context = CoreApplication.instance.getApplicationContext();
        // Repeated calls with the same application context return here, so one receiver is
        // registered per context.
        if (sGuardedContext == context) {
            return;
        }
        sGuardedContext = context;
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (config.getGuardState() == 1) {
                    Intent lock = new Intent(context, MainActivity.class);
                    lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(lock);
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }
}
