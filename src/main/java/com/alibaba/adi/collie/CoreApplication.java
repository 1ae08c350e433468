/*
 * Holds process-wide statics, all set or seeded in onCreate: the application instance, the screen
 * size read once from display metrics, and slots for the current lock screen and its unlock
 * callback, which MainActivity assigns.
 */
package com.alibaba.adi.collie;

import android.app.Application;
import android.util.DisplayMetrics;

import com.alibaba.adi.collie.ui.MainActivity;

import unnamed.GuardManager;

/**
 * 应用入口：保存全局对象和屏幕尺寸
 */
public class CoreApplication extends Application {

    /**
     * 解锁之后的回调
     */
    public interface UnlockCallback {
        void onUnlocked();
    }

    public static CoreApplication instance;

    /**
     * 屏幕宽高 {width, height}，单位px
     */
    public static int[] screenSize = new int[2];

    public static UnlockCallback unlockCallback;

    /**
     * 当前的锁屏界面
     */
    public static MainActivity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Read once at process start, so a later rotation or display change does not update it.
        screenSize = new int[]{dm.widthPixels, dm.heightPixels};
        // 防护已开启时，启动时就开始监听屏幕关闭
        if (GuardManager.config.getGuardState() == 1) {
            GuardManager.startGuard();
        }
    }
}
