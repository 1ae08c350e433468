/*
 * Identifies an image format by reading up to four leading bytes of a file and comparing them with
 * each constant's signature in declaration order, returning the first match.
 */
package com.alibaba.adi.collie.ui.crop.view;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 由文件开头的字节判断的图片类型
 */
public enum FileType {
    JPEG(0xFF, 0xD8, 0xFF),
    PNG(0x89, 0x50, 0x4E, 0x47),
    GIF(0x47, 0x49, 0x46, 0x38),
    BMP(0x42, 0x4D);

    private final int[] mHeader;

    FileType(int... header) {
        mHeader = header;
    }

    /**
     * @return 图片类型，不是这几种图片或读不出时返回null
     */
    public static FileType getFileType(String path) {
        byte[] head = new byte[4];
        int n;
        try (InputStream in = new FileInputStream(path)) {
            // read may return fewer than four bytes, or -1 for an empty file; matches rejects any
            // count shorter than the signature, so short files give null.
            n = in.read(head);
        } catch (IOException e) {
            return null;
        }
        for (FileType type : values()) {
            if (type.matches(head, n)) {
                return type;
            }
        }
        return null;
    }

    private boolean matches(byte[] head, int n) {
        if (n < mHeader.length) {
            return false;
        }
        for (int i = 0; i < mHeader.length; i++) {
            if ((head[i] & 0xFF) != mHeader[i]) {
                return false;
            }
        }
        return true;
    }
}
