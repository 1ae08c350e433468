/*
 * Lists wallpapers from a sorted asset folder and a sorted storage folder, pairing each path with
 * a status kept in a preferences file keyed by that path. Filtering by status reruns both
 * listings, so every call rereads folders and preferences. Decoding opens an asset or a file by
 * the item's source, and thumbnails decode twice, bounds first and then sampled. Adding copies a
 * file in under a time-based name and stores its status.
 */
package com.alibaba.adi.collie.business.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.adi.collie.CoreApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.LogUtil;
import unnamed.StorageUtil;

/**
 * 壁纸管理：内置壁纸在assets/wallpapers中，用户添加的壁纸在StorageUtil.APP_DIR下的文件夹中；
 * 每张壁纸的状态按图片路径存在SharedPreferences中。内置壁纸默认选中，添加的壁纸默认未选中。
 */
public class WallpaperManagerX {
    private static final String TAG = "WallpaperManagerX";
    private static final String PKG_DIR = "wallpapers";
    private static final String PREFS_NAME = "wallpaper_status";
    /**
     * Created only by addWallpapers; until then, listing file wallpapers finds nothing and returns
     * an empty array.
     */
    private static final File FILE_DIR = new File(StorageUtil.APP_DIR, "wallpaperx" + File.separator + "files");

    public enum WallpaperStatus {
        AVAILABLE, USED
    }

    public enum WallpaperSource {
        PACKAGE, FILE
    }

    private static WallpaperManagerX sInstance;

    /**
     * Lazy singleton; synchronized so racing first calls share one instance.
     */
    public static synchronized WallpaperManagerX getInstance() {
        if (sInstance == null) {
            sInstance = new WallpaperManagerX();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return CoreApplication.instance.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Sorting by name gives a stable order for rotation. Paths with no stored status get the
     * source default, and a stored value that is not an enum name makes valueOf throw.
     */
    public WallpaperConfigItem[] getWallpapers(WallpaperSource source) {
        List<String> paths = new ArrayList<>();
        WallpaperStatus defStatus;
        if (source == WallpaperSource.PACKAGE) {
            defStatus = WallpaperStatus.USED;
            try {
                String[] names = CoreApplication.instance.getAssets().list(PKG_DIR);
                Arrays.sort(names);
                for (String name : names) {
                    paths.add(PKG_DIR + "/" + name);
                }
            } catch (IOException e) {
                LogUtil.warn(TAG, "list package wallpapers failed: " + e);
            }
        } else {
            defStatus = WallpaperStatus.AVAILABLE;
            // list() gives null when the folder is missing or unreadable, which also yields an
            // empty array.
            String[] names = FILE_DIR.list();
            if (names != null) {
                Arrays.sort(names);
                for (String name : names) {
                    paths.add(new File(FILE_DIR, name).getAbsolutePath());
                }
            }
        }
        SharedPreferences prefs = prefs();
        WallpaperConfigItem[] items = new WallpaperConfigItem[paths.size()];
        for (int i = 0; i < items.length; i++) {
            String path = paths.get(i);
            items[i] = new WallpaperConfigItem(path, source,
                    WallpaperStatus.valueOf(prefs.getString(path, defStatus.name())));
        }
        return items;
    }

    /**
     * Package items come before file items, following enum order.
     */
    public WallpaperConfigItem[] getWallpapers(WallpaperStatus status) {
        List<WallpaperConfigItem> result = new ArrayList<>();
        for (WallpaperSource source : WallpaperSource.values()) {
            for (WallpaperConfigItem item : getWallpapers(source)) {
                if (item.getStatus() == status) {
                    result.add(item);
                }
            }
        }
        return result.toArray(new WallpaperConfigItem[0]);
    }

    /**
     * 缩略图：按屏幕宽度的三分之一采样解码；读不出时返回null
     */
    public Bitmap getIconBitmap(WallpaperConfigItem item) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        try {
            decode(item, opts);
            // Sampling doubles while half the width still reaches a third of the screen: on a 1080
            // px screen the target is 360, and a 3000 px image stops at 8, since 375 >= 360 but
            // 187 < 360. If bounds fail, outWidth is not positive and sampling stays 1.
            int thumbWidth = Math.max(1, CoreApplication.screenSize[0] / 3);
            opts.inSampleSize = 1;
            while (opts.outWidth / (opts.inSampleSize * 2) >= thumbWidth) {
                opts.inSampleSize *= 2;
            }
            opts.inJustDecodeBounds = false;
            return decode(item, opts);
        } catch (IOException e) {
            LogUtil.warn(TAG, "load icon failed: " + e);
            return null;
        }
    }

    /**
     * 从assets（内置壁纸）或文件（添加的壁纸）解码壁纸图片
     */
    public Bitmap decode(WallpaperConfigItem item, BitmapFactory.Options opts) throws IOException {
        // The stream is closed even when decoding throws; null opts decodes at full size.
        InputStream in = item.source == WallpaperSource.PACKAGE
                ? CoreApplication.instance.getAssets().open(item.imagePath)
                : new FileInputStream(item.imagePath);
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            in.close();
        }
    }

    /**
     * One commit writes the whole batch; items already returned keep their old status until listed
     * again.
     */
    public void setStatus(WallpaperConfigItem[] items, WallpaperStatus status) {
        SharedPreferences.Editor editor = prefs().edit();
        for (WallpaperConfigItem item : items) {
            editor.putString(item.getImagePath(), status.name());
        }
        editor.commit();
    }

    /**
     * 把图片复制为一张文件壁纸，返回它的路径；失败返回null
     */
    public String addWallpapers(File file, WallpaperStatus status) {
        // Counts up from the current millisecond until the name is free, so adds in the same
        // millisecond get distinct files; the extension is .png whatever the source format.
        FILE_DIR.mkdirs();
        long name = System.currentTimeMillis();
        File dest;
        while ((dest = new File(FILE_DIR, name + ".png")).exists()) {
            name++;
        }
        byte[] buf = new byte[8192];
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(dest)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            LogUtil.warn(TAG, "add wallpaper failed: " + e);
            dest.delete();
            return null;
        }
        String path = dest.getAbsolutePath();
        prefs().edit().putString(path, status.name()).commit();
        return path;
    }
}
