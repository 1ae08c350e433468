/*
 * Supplies the fixed 30-minute period that MainActivity waits between wallpapers.
 */
package com.alibaba.adi.collie.business.wallpaper;

/**
 * 锁屏壁纸轮换：每张选中的壁纸显示多久之后换下一张
 */
public class WallpaperScheduling {
    private static final long UPDATE_INTERVAL_MILLIS = 30 * 60 * 1000L;

    public static long getUpdateIntervalMillis() {
        return UPDATE_INTERVAL_MILLIS;
    }
}
