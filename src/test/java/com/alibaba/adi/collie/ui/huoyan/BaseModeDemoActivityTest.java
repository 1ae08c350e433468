/*
 * Runs BaseModeDemoActivity under Robolectric and drives its scan fragment directly, feeding
 * synthetic luminance frames built from ZXing-encoded codes to onPreviewFrame and expecting the
 * decoded text as the latest toast. A blank frame must produce no toast and leave the fragment
 * able to read the next frame. The album path runs from the button click, through the image-picker
 * intent, to a returned PNG whose QR text must also appear as a toast.
 */
package com.alibaba.adi.collie.ui.huoyan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.adi.collie.R;
import com.etao.kakalib.CaptureCodeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseModeDemoActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BaseModeDemoActivity activity;
    private CaptureCodeFragment fragment;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(BaseModeDemoActivity.class).setup().get();
        // The fragment is looked up by its layout id, so the activity must be fully set up first.
        fragment = (CaptureCodeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentScan);
    }

    /** Luminance bytes of a code with a white margin, as a camera frame holds them. */
    private static byte[] frame(BitMatrix code, int width, int height) {
        byte[] data = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // These offsets center the code; for a 200-wide matrix in a 320-wide frame, (320 -
                // 200) / 2 = 60, so frame column 60 maps to code column 0.
                int cx = x - (width - code.getWidth()) / 2;
                int cy = y - (height - code.getHeight()) / 2;
                // Bounds are checked before code.get, so negative or too-large coordinates never
                // reach it and become white margin instead.
                boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
                // One byte per pixel in row-major order: 0 for black and 255 (stored as -1 in a
                // signed byte) for white.
                data[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void qrCodeFrameShowsItsText() throws Exception {
        fragment.onPreviewFrame(frame(new QRCodeWriter().encode("http://m.example/qr", BarcodeFormat.QR_CODE, 200, 200),
                320, 240), 320, 240);
        assertEquals("http://m.example/qr", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void barCodeFrameShowsItsText() throws Exception {
        // Code 128 is one-dimensional, so a wide, short matrix is encoded and centered in the same
        // 320 by 240 frame.
        fragment.onPreviewFrame(frame(new Code128Writer().encode("6901234567892", BarcodeFormat.CODE_128, 280, 80),
                320, 240), 320, 240);
        assertEquals("6901234567892", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void frameWithoutCodeShowsNothingAndNextFrameIsRead() throws Exception {
        // An all-zero array is a uniformly black frame with nothing to decode.
        fragment.onPreviewFrame(new byte[320 * 240], 320, 240);
        assertNull(ShadowToast.getLatestToast());
        fragment.onPreviewFrame(frame(new QRCodeWriter().encode("next", BarcodeFormat.QR_CODE, 200, 200),
                320, 240), 320, 240);
        assertEquals("next", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void albumPictureShowsItsQrText() throws Exception {
        BitMatrix code = new QRCodeWriter().encode("album text", BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Pure black and pure white pixels give the decoder the same modules that ZXing
                // wrote.
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File png = folder.newFile("qr.png");
        ImageIO.write(image, "png", png);

        ArrayList<View> album = new ArrayList<>();
        // findViewsWithText matches text that contains "Album", ignoring case, and the first match
        // is clicked.
        fragment.getView().findViewsWithText(album, "Album", View.FIND_VIEWS_WITH_TEXT);
        album.get(0).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The click must start a picker for a result; after its action and MIME type are checked,
        // a file URI is returned as if the user had chosen the PNG.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertEquals("album text", ShadowToast.getTextOfLatestToast());
    }
}
