/*
 * Does all its work in onCreate and finishes at once. The crop reads bounds first, picks a
 * power-of-two sample size, decodes, cuts a centered window with the screen's aspect ratio, and
 * scales it to the screen when it is still wider.
 */
package com.alibaba.adi.collie.ui.settings;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alibaba.adi.collie.ui.BaseActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import unnamed.LogUtil;
import unnamed.ScreenUtil;

/**
 * 把extra "path"的图片从中间裁成屏幕的宽高比（大于屏幕时缩到屏幕大小），
 * 以PNG写到extra "save_path"，回答RESULT_OK；读不出或写不了时回答RESULT_CANCELED。
 */
public class ImageCropActivity extends BaseActivity {
    private static final String TAG = "ImageCropActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean ok = crop(intent.getStringExtra("path"), intent.getStringExtra("save_path"));
        setResult(ok ? RESULT_OK : RESULT_CANCELED);
        finish();
    }

    private boolean crop(String path, String savePath) {
        int screenW = ScreenUtil.getScreenWidth(this);
        int screenH = ScreenUtil.getScreenHeight(this);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            LogUtil.warn(TAG, "cannot read " + path);
            return false;
        }
        opts.inSampleSize = 1;
        // Doubles the sample while both halved sides still cover the screen: a 4000x3000 image on
        // a 1080x1920 screen stays at 1, because 3000 / 2 = 1500 < 1920.
        while (opts.outWidth / (opts.inSampleSize * 2) >= screenW && opts.outHeight / (opts.inSampleSize * 2) >= screenH) {
            opts.inSampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        Bitmap src = BitmapFactory.decodeFile(path, opts);
        if (src == null) {
            LogUtil.warn(TAG, "cannot decode " + path);
            return false;
        }
        int w = src.getWidth();
        int h = src.getHeight();
        // Long products compare aspect ratios without overflow or division. A wider image keeps
        // its height and trims its width: 4000x3000 for a 1080x1920 screen gives width round(3000
        // * 1080 / 1920) = 1688.
        if ((long) w * screenH > (long) h * screenW) {
            w = Math.max(1, Math.round((float) h * screenW / screenH));
        } else {
            h = Math.max(1, Math.round((float) w * screenH / screenW));
        }
        Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
        // Scaled only when the cropped width exceeds the screen; smaller crops are saved at their
        // own size.
        if (w > screenW) {
            cropped = Bitmap.createScaledBitmap(cropped, screenW, screenH, true);
        }
        try (OutputStream out = new FileOutputStream(savePath)) {
            return cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.warn(TAG, "cannot write " + savePath + ": " + e);
            return false;
        }
    }
}
