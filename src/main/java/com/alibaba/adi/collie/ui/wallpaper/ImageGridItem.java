/*
 * A grid cell view. The five-argument constructor makes it show a wallpaper icon with a checkbox,
 * and the two-argument constructor makes it an add-picture button with the checkbox hidden. Image
 * taps go to the click listener and checkbox taps to the selected listener, and each passes the
 * whole cell rather than the inner view. The checked state is read from and written to the
 * AnimationCheckbox.
 */
package com.alibaba.adi.collie.ui.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.adi.collie.R;
import com.alibaba.adi.collie.business.wallpaper.WallpaperConfigItem;
import com.alibaba.adi.collie.business.wallpaper.WallpaperManagerX;
import com.alibaba.adi.collie.ui.view.AnimationCheckbox;

import java.lang.ref.SoftReference;

public class ImageGridItem extends RelativeLayout implements Checkable {
    private static final int WHAT_IMAGE_LOADED = 11;

    private boolean mChecked = true;
    private WallpaperConfigItem mConfigItem;
    private ImageView mImgView = null;

    private AnimationCheckbox mCheckBoxView;
    private OnClickListener mSelectedListener;
    private OnClickListener mClickedListener;

    private SoftReference<Context> mContext;
    private Bitmap mBitmap;

    /**
     * Applies a WHAT_IMAGE_LOADED message on the thread that created the view; a null bitmap
     * leaves the current image in place.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WHAT_IMAGE_LOADED:
                    Bitmap bitmap = (Bitmap) msg.obj;
                    if (bitmap != null) {
                        mImgView.setImageBitmap(bitmap);
                    }
                    break;
            }
        }
    };

    public ImageGridItem(Context context, Bitmap bitmap, WallpaperConfigItem configItem, OnClickListener onSelectedListener, OnClickListener onClickedListener) {
        super(context);

        // This is checked before commonInit, so an image cell always has the config item that
        // getWallpaperConfigItem and the adapter's path keys depend on.
        if (configItem == null) {
            throw new IllegalArgumentException("WallpaperConfigItem can not be null");
        }
        mConfigItem = configItem;

        commonInit(context, false);

        mBitmap = bitmap;
        mImgView.setImageBitmap(bitmap);

        mSelectedListener = onSelectedListener;
        mClickedListener = onClickedListener;
        // A cell starts checked only when its wallpaper status is USED.
        if (configItem.getStatus() == WallpaperManagerX.WallpaperStatus.USED) {
            setChecked(true);
        } else {
            setChecked(false);
        }
    }

    public ImageGridItem(Context context, OnClickListener onClickListener) {
        super(context);

        commonInit(context, true);

        mImgView.setBackgroundResource(R.drawable.wallpaper_add_image_bg);
        mImgView.setImageResource(R.drawable.icon_add_pic);
        mImgView.setScaleType(ImageView.ScaleType.CENTER);
        // A null listener, as ImageTableLayout passes for its padding cells, makes taps on this
        // cell do nothing.
        mClickedListener = onClickListener;
    }

    /**
     * Must run before any use of mImgView or mCheckBoxView, since both are found in the inflated
     * item layout. The click handlers read the listener fields at tap time, so constructors may
     * assign the listeners after this call.
     */
    private void commonInit(Context context, boolean isAddBtn) {
        mContext = new SoftReference<Context>(context);

        LayoutInflater.from(mContext.get()).inflate(R.layout.item_wallpaper, this);

        mImgView = (ImageView) findViewById(R.id.wallpaper_item_image);
        mCheckBoxView = (AnimationCheckbox) findViewById(R.id.wallpaper_item_checkbox);

        mImgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                    if (mClickedListener != null) {
                        mClickedListener.onClick(ImageGridItem.this);
                    }
            }
        });

        if (isAddBtn) {
            mCheckBoxView.setVisibility(View.GONE);
        } else {
            mCheckBoxView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedListener != null) {
                        mSelectedListener.onClick(ImageGridItem.this);
                    }
                }
            });
        }
    }

    protected void finalize() throws Throwable {
        super.finalize();
        if (mBitmap != null) {
            // The bitmap is recycled explicitly only on API level 10 or lower; on later levels the
            // reference is just dropped.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mBitmap.recycle();
            }
            mBitmap = null;
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // The checkbox holds the state, and isChecked and toggle go through it as well.
        mCheckBoxView.setChecked(checked, true);
    }

    @Override
    public boolean isChecked() {
        return mCheckBoxView.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    public WallpaperConfigItem getWallpaperConfigItem() {
        return mConfigItem;
    }
}
