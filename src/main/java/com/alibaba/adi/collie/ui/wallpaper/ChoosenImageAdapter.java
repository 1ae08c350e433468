/*
 * Backs the chosen-wallpaper grid. refresh clears the items, then on a ThreadPool worker reads the
 * file wallpapers from WallpaperManagerX, loads an icon for each and posts it to mHandler.
 * mHandler builds an ImageGridItem on the adapter's own thread and appends it. Check states saved
 * by saveCheckStatus are keyed by image path and reapplied to matching items as they are rebuilt.
 * One extra position after the images is reported for the add button, and the notify handler gets
 * WHAT_CHOOSEN_WALLPAPERS_LOADED when loading ends, by the last entry, an empty result or an
 * exception.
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

class ChoosenImageAdapter extends BaseAdapter {
    /**
     * getItemId returns this for the trailing add-button position and ID_IMG for every image
     * position.
     */
    static final long ID_ADD_BTN = 1;
    static final long ID_IMG = 0;
    private static final String TAG = "WallpaperManagerX";
    private static final int WHAT_IMAGE_ADDED = 1;
    private static final String KEY_CONFIG_ITEM = "configItem";
    private static final String KEY_IS_LAST_ONE = "isLastOne";
    private final SoftReference<Context> mContext;
    /**
     * Copy-on-write lets getCheckedCount and saveCheckStatus iterate a snapshot while the handler
     * appends, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<ImageGridItem> mImages;
    private final View.OnClickListener mOnItemSelectedListener;
    private final View.OnClickListener mOnItemClickedListener;
    private final View.OnClickListener mOnAddItemClickedListener;
    private final Handler mNotifyHandler;
    /**
     * Maps image path to checked state as captured by saveCheckStatus; while null, items keep the
     * default state their constructor gives them.
     */
    private Map<String, Boolean> mOldCheckStatus;
    /**
     * Runs on the thread that built the adapter; each message adds one grid item. The
     * WHAT_CHOOSEN_WALLPAPERS_LOADED message to mNotifyHandler signals that loading is over.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_IMAGE_ADDED:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    WallpaperConfigItem configItem = (WallpaperConfigItem) msg.getData().getSerializable(KEY_CONFIG_ITEM);
                    boolean isLastOne = msg.getData().getBoolean(KEY_IS_LAST_ONE);
                    // If the context has been collected or no bitmap arrived, the entry is
                    // dropped, yet a last-one flag still triggers the loaded notice below.
                    if (mContext.get() != null && bitmap != null) {
                        ImageGridItem imageGridItem = new ImageGridItem(mContext.get(), bitmap, configItem, mOnItemSelectedListener, mOnItemClickedListener);
                        // A saved state overrides the USED-based default that the ImageGridItem
                        // constructor sets.
                        if (mOldCheckStatus != null && mOldCheckStatus.containsKey(configItem.getImagePath())) {
                            imageGridItem.setChecked(mOldCheckStatus.get(configItem.getImagePath()));
                        }
                        mImages.add(imageGridItem);
                    }
                    if (isLastOne && mNotifyHandler != null) {
                        Message notifyMsg = mNotifyHandler.obtainMessage(WallpaperActivity.WHAT_CHOOSEN_WALLPAPERS_LOADED);
                        mNotifyHandler.sendMessage(notifyMsg);
                    }
                    break;
            }
        }
    };

    ChoosenImageAdapter(Context context, View.OnClickListener onItemSelectedListener, View.OnClickListener onItemClickedListener, View.OnClickListener onAddClickedListener, Handler notifyHandler) {
        mContext = new SoftReference<Context>(context);
        mImages = new CopyOnWriteArrayList<ImageGridItem>();

        mOnItemSelectedListener = onItemSelectedListener;
        mOnItemClickedListener = onItemClickedListener;
        mOnAddItemClickedListener = onAddClickedListener;

        mNotifyHandler = notifyHandler;
    }

    public synchronized void refresh() {
        // Clearing happens on the caller's thread before the worker starts, so until messages
        // arrive the grid holds only the add button.
        mImages.clear();

        // use a thread
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    LogUtil.info(TAG, "ChoosenImageAdapter refresh() start");
                    WallpaperConfigItem[] fileWallpaperConfigItems = WallpaperManagerX.getInstance().getWallpapers(WallpaperManagerX.WallpaperSource.FILE);

                    // An empty or null result sends the loaded notice right away, once.
                    if (fileWallpaperConfigItems == null || fileWallpaperConfigItems.length <= 0) {
                        Message notifyMsg = mNotifyHandler.obtainMessage(WallpaperActivity.WHAT_CHOOSEN_WALLPAPERS_LOADED);
                        mNotifyHandler.sendMessage(notifyMsg);
                        return;
                    }

                    for (int i = 0; i < fileWallpaperConfigItems.length; i++) {
                        WallpaperConfigItem configItem = fileWallpaperConfigItems[i];
                        if (configItem != null && configItem.getImagePath() != null) {
                            Bitmap iconBitmap;
                            try {
                                iconBitmap = WallpaperManagerX.getInstance().getIconBitmap(configItem);
                            } catch (OutOfMemoryError e) {
                                // After an OutOfMemoryError the entry is still shown, with
                                // WallpaperActivity.sNoMediaBitmap in place of its icon.
                                System.gc();
                                LogUtil.warn(TAG, "OOM when trying to load icon for " + configItem.getImagePath());
                                iconBitmap = WallpaperActivity.sNoMediaBitmap;
                            }
                            // The bitmap travels in msg.obj, and the config item and last flag
                            // travel in the data Bundle, which the handler reads back under the
                            // same keys.
                            Message msg = mHandler.obtainMessage(WHAT_IMAGE_ADDED, iconBitmap);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable(KEY_CONFIG_ITEM, configItem);
                            // Only the array's final index is marked last. If that entry is
                            // skipped as null, the notice is sent below.
                            if (i >= fileWallpaperConfigItems.length - 1) {
                                bundle.putBoolean(KEY_IS_LAST_ONE, true);
                            } else {
                                bundle.putBoolean(KEY_IS_LAST_ONE, false);
                            }
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        } else if (i >= fileWallpaperConfigItems.length - 1) {
                            mNotifyHandler.sendMessage(mNotifyHandler.obtainMessage(WallpaperActivity.WHAT_CHOOSEN_WALLPAPERS_LOADED));
                        }
                    }

                    LogUtil.info(TAG, "ChoosenImageAdapter refresh() end");

                } catch (Exception e) {
                    // Any exception still sends the loaded notice, so the receiver learns that
                    // loading ended even when it failed partway.
                    LogUtil.info(TAG, "PkgImageAdapter refresh() exception caught");
                    e.printStackTrace();
                    Message notifyMsg = mNotifyHandler.obtainMessage(WallpaperActivity.WHAT_CHOOSEN_WALLPAPERS_LOADED);
                    mNotifyHandler.sendMessage(notifyMsg);
                }
            }
        };
        ThreadPool.executor.submit(runnable);
    }

    @Override
    public int getCount() {
        // The extra count is the add button: with three images getCount is 4 and position 3 is the
        // add button.
        return mImages.size() + 1;
    }

    /**
     * Only items the handler has already added are counted, so in the middle of a refresh this can
     * be lower than the final number.
     */
    public int getCheckedCount() {
        int num = 0;
        for (ImageGridItem igi : mImages) {
            if (igi != null && igi.isChecked()) {
                num++;
            }
        }
        return num;
    }

    @Override
    public ImageGridItem getItem(int i) {
        return i < mImages.size() ? mImages.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // This uses the same split as getView: any position at or past mImages.size() is the add
        // button.
        return i >= mImages.size() ? ID_ADD_BTN : ID_IMG;
    }

    @Override
    public View getView(int pos, View view, ViewGroup viewGroup) {
        // The convertView argument is ignored. An image position returns its stored ImageGridItem,
        // and the add-button position gets a newly built one on each call.
        View view1;
        if (pos < mImages.size()) {
            // view is an old created view could be used.
            view1 = mImages.get(pos);
        } else {
            view1 = new ImageGridItem(mContext.get(), mOnAddItemClickedListener);
        }
        return view1;
    }

    /**
     * Matches by equals against the stored items; when nothing matches, the add button included,
     * the result is mImages.size().
     */
    public int getIndex(View view) {
        int i;
        for (i = 0; i < mImages.size(); i++) {
            ImageGridItem gridItem = mImages.get(i);
            if (gridItem != null && gridItem.equals(view)) {
                return i;
            }
        }
        return i;
    }

    /**
     * The map is built outside the lock and only the reference swap is synchronized on the
     * adapter; each key is the item's config image path.
     */
    public void saveCheckStatus() {
        Map<String, Boolean> checkStatus = new HashMap<String, Boolean>();
        for (ImageGridItem gridItem : mImages) {
            checkStatus.put(gridItem.getWallpaperConfigItem().getImagePath(), gridItem.isChecked());
        }
        synchronized (this) {
            mOldCheckStatus = checkStatus;
        }
    }

    public void clearCheckStatus() {
        synchronized (this) {
            mOldCheckStatus = null;
        }
    }

    /**
     * This edits only an existing snapshot, so without an earlier saveCheckStatus the call has no
     * effect.
     */
    public void setOldCheckStatus(String filePath, boolean checked) {
        synchronized (this) {
            if (mOldCheckStatus != null) {
                mOldCheckStatus.put(filePath, checked);
            }
        }
    }
}
