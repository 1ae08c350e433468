/*
 * Checks FileType.getFileType against real images written by ImageIO: the detected type must
 * follow the encoded bytes, and text or a missing path must give null.
 */
package com.alibaba.adi.collie.ui.crop.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileTypeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readsTheTypeFromTheFirstBytesNotTheName() throws Exception {
        String[][] cases = {{"jpeg", "JPEG"}, {"png", "PNG"}, {"gif", "GIF"}, {"bmp", "BMP"}};
        for (String[] c : cases) {
            // Every file gets the same .img suffix, so only the content can tell the formats
            // apart; c[0] picks the ImageIO writer and c[1] the expected constant.
            File file = tmp.newFile(c[0] + ".img");
            ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), c[0], file);
            assertEquals(FileType.valueOf(c[1]), FileType.getFileType(file.getPath()));
        }
    }

    @Test
    public void answersNullForATextFileAndAMissingFile() throws Exception {
        // A .png name holding plain text shows that the name alone does not decide the type.
        File text = tmp.newFile("a.png");
        try (FileWriter w = new FileWriter(text)) {
            w.write("just text");
        }
        assertNull(FileType.getFileType(text.getPath()));
        assertNull(FileType.getFileType(new File(tmp.getRoot(), "missing.jpg").getPath()));
    }
}
