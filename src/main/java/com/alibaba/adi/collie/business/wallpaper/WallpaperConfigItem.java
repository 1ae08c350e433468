/*
 * Immutable record of one wallpaper built by WallpaperManagerX, whose status is a snapshot of the
 * stored preference at listing time and does not change when setStatus later writes a new value.
 */
package com.alibaba.adi.collie.business.wallpaper;

import java.io.Serializable;

/**
 * 一张壁纸：图片路径（内置壁纸是assets中的路径，文件壁纸是绝对路径）、来源和状态
 */
public class WallpaperConfigItem implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Package-private so WallpaperManagerX.decode can choose assets or file by source.
     */
    final String imagePath;
    final WallpaperManagerX.WallpaperSource source;
    private final WallpaperManagerX.WallpaperStatus status;

    WallpaperConfigItem(String imagePath, WallpaperManagerX.WallpaperSource source, WallpaperManagerX.WallpaperStatus status) {
        this.imagePath = imagePath;
        this.source = source;
        this.status = status;
    }

    public String getImagePath() {
        return imagePath;
    }

    public WallpaperManagerX.WallpaperStatus getStatus() {
        return status;
    }
}
