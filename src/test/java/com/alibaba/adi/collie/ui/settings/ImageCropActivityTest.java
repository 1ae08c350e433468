/*
 * Launches ImageCropActivity with input and output paths in its intent and checks the file it
 * writes and the result it sets. Robolectric's native graphics mode is on, so bitmaps are really
 * decoded and encoded. A readable picture must give RESULT_OK and a PNG cropped to the screen's
 * aspect ratio, scaled down to the screen when larger, while an unreadable file must give
 * RESULT_CANCELED and no output.
 */
package com.alibaba.adi.collie.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.DisplayMetrics;

import com.alibaba.adi.collie.ui.crop.view.FileType;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCropActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The activity must already be finishing after setup, so its result code is fixed by the time
     * this returns.
     */
    private Activity crop(File in, File out) {
        Intent intent = new Intent().putExtra("path", in.getPath()).putExtra("save_path", out.getPath());
        Activity activity = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        return activity;
    }

    private File picture(String name, int w, int h) throws IOException {
        File file = tmp.newFile(name);
        // The text after the first dot names the ImageIO writer, so a picture name must have a
        // single suffix such as jpg or png.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), name.substring(name.indexOf('.') + 1), file);
        return file;
    }

    @Test
    public void cropsToTheScreenRatioAndShrinksLargePicturesToTheScreen() throws Exception {
        File wideOut = new File(tmp.getRoot(), "wide.png");
        Activity activity = crop(picture("wide.jpg", 1200, 300), wideOut);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The output is PNG even though the input here is JPEG.
        assertEquals(FileType.PNG, FileType.getFileType(wideOut.getPath()));
        BufferedImage wide = ImageIO.read(wideOut);
        // A 1200 by 300 picture is wider than the screen ratio, so its height stays 300 and only
        // the width is trimmed to 300 times the screen's width over height.
        assertEquals(300, wide.getHeight());
        assertEquals((double) dm.widthPixels / dm.heightPixels, (double) wide.getWidth() / wide.getHeight(), 0.01);

        File bigOut = new File(tmp.getRoot(), "big.png");
        activity = crop(picture("big.png", 2000, 3000), bigOut);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        BufferedImage big = ImageIO.read(bigOut);
        // At 2000 by 3000 the picture exceeds the screen on both sides, so the result is exactly
        // the screen size.
        assertEquals(dm.widthPixels, big.getWidth());
        assertEquals(dm.heightPixels, big.getHeight());
    }

    @Test
    public void refusesAFileItCannotRead() throws Exception {
        File text = tmp.newFile("note.txt");
        try (FileWriter w = new FileWriter(text)) {
            w.write("not a picture");
        }
        File out = new File(tmp.getRoot(), "out.png");
        Activity activity = crop(text, out);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(out.exists());
    }
}
