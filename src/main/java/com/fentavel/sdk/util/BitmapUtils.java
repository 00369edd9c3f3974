package com.fentavel.sdk.util;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes grey images (one byte a pixel, as the fingerprint module sends them) as 8-bit BMP files.
 */
public class BitmapUtils {
    /**
     * Width of the fingerprint module's image; the height is the data length divided by it.
     */
    public static final int IMAGE_WIDTH = 256;

    /**
     * Writes data (rows from the top, IMAGE_WIDTH pixels each) to path as an 8-bit BMP with a grey
     * palette.
     */
    public void getBmpWith8(byte[] data, String path) throws IOException {
        int width = IMAGE_WIDTH;
        int height = data.length / width;
        int rowSize = (width + 3) & ~3;
        int paletteSize = 256 * 4;
        int offset = 14 + 40 + paletteSize;
        int fileSize = offset + rowSize * height;
        byte[] bmp = new byte[fileSize];
        bmp[0] = 'B';
        bmp[1] = 'M';
        putInt(bmp, 2, fileSize);
        putInt(bmp, 10, offset);
        putInt(bmp, 14, 40);
        putInt(bmp, 18, width);
        putInt(bmp, 22, height);
        bmp[26] = 1;
        bmp[28] = 8;
        putInt(bmp, 34, rowSize * height);
        putInt(bmp, 46, 256);
        for (int i = 0; i < 256; i++) {
            int p = 54 + i * 4;
            bmp[p] = (byte) i;
            bmp[p + 1] = (byte) i;
            bmp[p + 2] = (byte) i;
        }
        // BMP rows go from the bottom up
        for (int y = 0; y < height; y++) {
            System.arraycopy(data, y * width, bmp, offset + (height - 1 - y) * rowSize, width);
        }
        FileOutputStream out = new FileOutputStream(path);
        try {
            out.write(bmp);
        } finally {
            out.close();
        }
    }

    private static void putInt(byte[] buf, int pos, int value) {
        buf[pos] = (byte) value;
        buf[pos + 1] = (byte) (value >> 8);
        buf[pos + 2] = (byte) (value >> 16);
        buf[pos + 3] = (byte) (value >> 24);
    }
}
