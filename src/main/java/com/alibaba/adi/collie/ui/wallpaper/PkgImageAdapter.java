/*
 * Builds and holds the grid of thumbnails for the package wallpapers. refresh() clears the list,
 * then on a pool thread reads the package config items and loads each bitmap, posting one message
 * per usable item to mHander. The handler, running on the looper of the thread that created the
 * adapter, wraps each bitmap in an ImageGridItem, restores its saved check state by image path,
 * and appends it. The notify handler gets WHAT_PKG_WALLPAPERS_LOADED once loading ends, the source
 * is empty, or an exception occurs. The check-status methods keep a path-to-checked map across
 * refreshes for the handler to read.
 */
package com.alibaba.adi.collie.ui.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alibaba.adi.collie.business.wallpaper.WallpaperConfigItem;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.LogUtil;
import unnamed.ThreadPool;

/**
 * The adapter that contains the thumbnails of the package wallpapers.
 */
public class PkgImageAdapter extends BaseAdapter {
    private static final String TAG = "WallpaperManagerX";

    private static final int WHAT_ADD_GRID_ITEM = 1;

    private static final String KEY_CONFIG_ITEM = "configItem";
    private static final String KEY_IS_LAST_ONE = "isLastOne";

    /**
     * Cleared by refresh(), appended to by the handler and read by the adapter calls; the for-each
     * loops below walk a snapshot, so a concurrent add or clear does not break them.
     */
    private final CopyOnWriteArrayList<ImageGridItem> mThumbnails;
    /**
     * Held softly, so the context can be collected; the handler then skips building items instead
     * of passing null to ImageGridItem.
     */
    private final SoftReference<Context> mContext;
    private final View.OnClickListener mOnItemSelectedListener;
    private final View.OnClickListener mOnItemClickedListener;

    private final Handler mNotifyHandler;

    /**
     * To save old selection result
     */
    Map<String, Boolean> mOldCheckStatus;

    /**
     * Handler to handle the message of adding thumbnails
     */
    Handler mHander = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_ADD_GRID_ITEM:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    WallpaperConfigItem configItem = (WallpaperConfigItem) msg
                            .getData().getSerializable(KEY_CONFIG_ITEM);
                    boolean isLastOne = msg.getData().getBoolean(
                            KEY_IS_LAST_ONE);
                    // A null bitmap or a lost context drops this entry, but the last-one flag
                    // below is still honoured, so the UI is notified regardless.
                    if (mContext.get() != null && bitmap != null) {
                        ImageGridItem imageGridItem = new ImageGridItem(mContext.get(),
                                bitmap, configItem, mOnItemSelectedListener,
                                mOnItemClickedListener);
                        // Load old selection result to the checkbox of the thumbnails
                        if (mOldCheckStatus != null
                                && mOldCheckStatus.containsKey(configItem.getImagePath())) {
                            // For example, if the saved map holds a path mapped to true, the
                            // rebuilt item for that path starts checked; paths absent from the map
                            // keep the item's default state.
                            imageGridItem.setChecked(mOldCheckStatus.get(configItem.getImagePath()));
                        }
                        mThumbnails.add(imageGridItem);
                    }
                    // Messages from refresh() are posted in array order to this one handler, so
                    // the flagged message is handled after every earlier item has been added.
                    if (isLastOne && mNotifyHandler != null) {
                        // Tell the UI that all thumbnails have been added
                        Message notifyMsg = mNotifyHandler
                                .obtainMessage(WallpaperActivity.WHAT_PKG_WALLPAPERS_LOADED);
                        mNotifyHandler.sendMessage(notifyMsg);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Create a new instance of this Adapter.
     * @param context of the Activity that uses this adapter
     * @param onItemSelectedListener Listener to the "selected" change of the thumbnail
     * @param onItemClickedListener Listener to the "click" event of the thumbnail
     * @param notifyHandler Handler to notify the UI classes.
     */
    public PkgImageAdapter(Context context, View.OnClickListener onItemSelectedListener,
            View.OnClickListener onItemClickedListener,
            Handler notifyHandler) {
        mContext = new SoftReference<>(context);
        mThumbnails = new CopyOnWriteArrayList<>();
        mOnItemSelectedListener = onItemSelectedListener;
        mOnItemClickedListener = onItemClickedListener;
        mNotifyHandler = notifyHandler;
    }

    /**
     * The clear runs at once on the calling thread, so getCount() returns 0 until the handler
     * re-adds items; the loading itself runs later on ThreadPool.executor.
     */
    public synchronized void refresh() {
        mThumbnails.clear();
        Runnable run = new Runnable() {
            public void run() {
                try {
                    LogUtil.info(TAG, "PkgImageAdapter refresh() start");
                    WallpaperConfigItem[] pkgWallpaperConfigItems = WallpaperManagerX
                            .getInstance().getWallpapers(
                                    WallpaperManagerX.WallpaperSource.PACKAGE);
                    // Empty or null input notifies the UI straight away, once.
                    if (pkgWallpaperConfigItems == null
                            || pkgWallpaperConfigItems.length <= 0) {
                        Message notifyMsg = mNotifyHandler
                                .obtainMessage(WallpaperActivity.WHAT_PKG_WALLPAPERS_LOADED);
                        mNotifyHandler.sendMessage(notifyMsg);
                        return;
                    }
                    // Entries with a null item or null image path get no message; with three items
                    // and the middle one null, only two thumbnails are added.
                    for (int i = 0; i < pkgWallpaperConfigItems.length; i++) {
                        WallpaperConfigItem configItem = pkgWallpaperConfigItems[i];
                        if (configItem != null
                                && configItem.getImagePath() != null) {
                            Bitmap iconBitmap = null;
                            try {
                                // Load the thumbnail
                                iconBitmap = WallpaperManagerX.getInstance()
                                        .getIconBitmap(configItem);
                            } catch (OutOfMemoryError e) {
                                // An out-of-memory failure on one icon does not stop the loop; the
                                // entry is still shown, using the shared placeholder bitmap.
                                System.gc();
                                LogUtil.warn(TAG, "OOM when trying to load icon for "
                                        + configItem.getImagePath());
                                iconBitmap = WallpaperActivity.sNoMediaBitmap;
                            }
                            Message msg = mHander.obtainMessage(
                                    WHAT_ADD_GRID_ITEM, iconBitmap);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(KEY_CONFIG_ITEM, configItem);
                            // Only the final array index carries the last flag. If that entry is
                            // skipped for a null item or null path, the UI is notified below.
                            if (i >= pkgWallpaperConfigItems.length - 1) {
                                bundle.putBoolean(KEY_IS_LAST_ONE, true);
                            } else {
                                bundle.putBoolean(KEY_IS_LAST_ONE, false);
                            }
                            msg.setData(bundle);
                            mHander.sendMessage(msg);
                        } else if (i >= pkgWallpaperConfigItems.length - 1) {
                            mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(WallpaperActivity.WHAT_PKG_WALLPAPERS_LOADED));
                        }
                    }
                } catch (Exception e) {
                    LogUtil.info(TAG, "PkgImageAdapter refresh() exception catched");
                    e.printStackTrace();
                    // Notifying on failure keeps the UI from waiting on a load that will not
                    // finish; items already posted are still added.
                    Message notifyMsg = mNotifyHandler
                            .obtainMessage(WallpaperActivity.WHAT_PKG_WALLPAPERS_LOADED);
                    mNotifyHandler.sendMessage(notifyMsg);
                }
                LogUtil.info(TAG, "PkgImageAdapter refresh() end");
            }
        };
        ThreadPool.executor.submit(run);
    }

    /**
     * Counts over a snapshot of the list, skipping null entries, so the result reflects the
     * thumbnails added so far.
     */
    public int getCheckedCount() {
        int num = 0;
        for (ImageGridItem item : mThumbnails) {
            if (null != item && item.isChecked())
                num++;
        }
        return num;
    }

    @Override
    public int getCount() {
        return mThumbnails.size();
    }

    @Override
    public ImageGridItem getItem(int position) {
        return mThumbnails.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each position returns its own stored view, so convertView is never reused and each
        // thumbnail keeps its own state.
        return mThumbnails.get(position);
    }

    /**
     * Returns the position whose item equals the given view, or -1 when the view is not in the
     * list.
     */
    public int getIndex(View view) {
        for (int i = 0; i < this.mThumbnails.size(); i++) {
            ImageGridItem gridItem = mThumbnails.get(i);
            if (gridItem != null && gridItem.equals(view)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The map is built outside the lock and then swapped in whole, so the handler sees either the
     * old map or the complete new one; if two items share a path, the later one's state wins.
     */
    public void saveCheckStatus() {
        Map<String, Boolean> checkStatusMap = new HashMap<String, Boolean>();
        for (ImageGridItem gridItem : mThumbnails) {
            checkStatusMap.put(
                    gridItem.getWallpaperConfigItem().getImagePath(),
                    gridItem.isChecked());
        }
        synchronized (this) {
            this.mOldCheckStatus = checkStatusMap;
        }
    }

    /**
     * After this, the next refresh builds items with their default check state, and
     * setOldCheckStatus has no effect until saveCheckStatus runs again.
     */
    public void clearCheckStatus() {
        synchronized (this) {
            this.mOldCheckStatus = null;
        }
    }

    /**
     * Updates the saved state for one path only while a saved map exists, so a change made during
     * a refresh still applies to the item rebuilt for that path.
     */
    public void setOldCheckStatus(String filePath, boolean checked) {
        synchronized (this) {
            if (this.mOldCheckStatus != null)
                mOldCheckStatus.put(filePath, checked);
        }
    }
}
