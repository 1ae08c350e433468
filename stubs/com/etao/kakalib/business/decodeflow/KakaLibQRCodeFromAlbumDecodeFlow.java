// Stand-in for the kakalib scan library's album decode flow (outside code that can't be had): it
// reads a picked picture and decodes a QR code from its pixels with ZXing.
package com.etao.kakalib.business.decodeflow;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.etao.kakalib.business.resultprocesser.KakaLibAbsDecodeResultProcesser;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;

import unnamed.LogUtil;

public class KakaLibQRCodeFromAlbumDecodeFlow extends KakaLibAbsDecodeFlow {

    KakaLibQRCodeFromAlbumDecodeFlow(KakaLibAbsDecodeResultProcesser processer) {
        super(new QRCodeReader(), processer);
    }

    public void decodePicture(ContentResolver resolver, Uri uri) {
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            LogUtil.warn("kakalib", "cannot read " + uri + ": " + e);
            return;
        }
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        decode(new RGBLuminanceSource(width, height, pixels));
    }
}
