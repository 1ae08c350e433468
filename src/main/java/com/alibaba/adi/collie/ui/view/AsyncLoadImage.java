/*
 * An ImageView that decodes its bitmap on the shared cached thread pool and then posts the result
 * back to the view's thread to show it. Each load call stores its Future, which getFuture returns,
 * and a newer load replaces the older Future. Once destroyBitmap has set its flag, no later result
 * is shown, and the bitmap that is currently held is recycled.
 */
package com.alibaba.adi.collie.ui.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Future;

import unnamed.LogUtil;
import unnamed.ThreadPool;

/**
 * 在线程池中解码图片，再回到主线程显示的ImageView
 */
public class AsyncLoadImage extends ImageView {
    private static final String TAG = "AsyncLoadImage";
    private Future<?> mFuture;
    private Bitmap mBitmap;
    private boolean mDestroyed;

    public AsyncLoadImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadFromAssets(final AssetManager assets, final String path) {
        mFuture = ThreadPool.executor.submit(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A failed open or read is logged and leaves bitmap null, which show then ignores.
                try (InputStream in = assets.open(path)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    LogUtil.warn(TAG, "load " + path + " failed: " + e);
                }
                show(bitmap);
            }
        });
    }

    public void loadFromFile(final String path) {
        mFuture = ThreadPool.executor.submit(new Runnable() {
            @Override
            public void run() {
                show(BitmapFactory.decodeFile(path));
            }
        });
    }

    /**
     * Runs on the UI thread through post. A null bitmap from a failed decode, or a destroyed view,
     * keeps the current image.
     */
    private void show(final Bitmap bitmap) {
        post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !mDestroyed) {
                    mBitmap = bitmap;
                    setImageBitmap(bitmap);
                }
            }
        });
    }

    public Future<?> getFuture() {
        return mFuture;
    }

    public void destroyBitmap() {
        mDestroyed = true;
        setImageDrawable(null);
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }
}
