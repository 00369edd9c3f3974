package com.vallanor.Util.Common;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

/**
 * Turns a black-and-white bitmap (the receipt's QR code) into ESC/POS commands for the receipt
 * printer. A pixel prints when it is mostly opaque and darker than mid grey.
 */
public class QrImageUtil {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte LF = 0x0A;

    /**
     * Dots per column slice in the 24-dot bit image mode.
     */
    private static final int SLICE_HEIGHT = 24;

    private QrImageUtil() {
    }

    /**
     * Column format for printers that lack the raster command (PRINTER_MODE "MODE_2"): the image
     * is sent in bands of 24 rows with ESC * 33 (24-dot double density), one LF per band, with the
     * line spacing set to 24 dots so that the bands touch. The image is centred and the alignment
     * and line spacing are restored afterwards.
     */
    public static byte[] draw2PxPoint(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Centre, and a line spacing of 24 dots
        out.write(ESC);
        out.write('a');
        out.write(1);
        out.write(ESC);
        out.write('3');
        out.write(SLICE_HEIGHT);

        for (int top = 0; top < height; top += SLICE_HEIGHT) {
            // ESC * m nL nH: m = 33 is 24-dot double density, n is the number of columns
            out.write(ESC);
            out.write('*');
            out.write(33);
            out.write(width & 0xFF);
            out.write((width >> 8) & 0xFF);
            for (int x = 0; x < width; x++) {
                // Three bytes per column, top to bottom, the most significant bit first
                for (int k = 0; k < SLICE_HEIGHT / 8; k++) {
                    int slice = 0;
                    for (int b = 0; b < 8; b++) {
                        int y = top + k * 8 + b;
                        if (y < height && isDark(bitmap.getPixel(x, y))) {
                            slice |= 0x80 >> b;
                        }
                    }
                    out.write(slice);
                }
            }
            out.write(LF);
        }

        // Default line spacing and left alignment again
        out.write(ESC);
        out.write('2');
        out.write(ESC);
        out.write('a');
        out.write(0);
        return out.toByteArray();
    }

    /**
     * Raster format: GS v 0 with the whole image, row by row, 8 pixels a byte with the leftmost
     * pixel in the most significant bit; each row is padded to whole bytes.
     */
    public static byte[] decodeBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // GS v 0 m xL xH yL yH: m = 0 is normal size, x is bytes per row, y is rows
        out.write(GS);
        out.write('v');
        out.write('0');
        out.write(0);
        out.write(bytesPerRow & 0xFF);
        out.write((bytesPerRow >> 8) & 0xFF);
        out.write(height & 0xFF);
        out.write((height >> 8) & 0xFF);

        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            bitmap.getPixels(row, 0, width, 0, y, width, 1);
            for (int i = 0; i < bytesPerRow; i++) {
                int value = 0;
                for (int b = 0; b < 8; b++) {
                    int x = i * 8 + b;
                    if (x < width && isDark(row[x])) {
                        value |= 0x80 >> b;
                    }
                }
                out.write(value);
            }
        }
        return out.toByteArray();
    }

    private static boolean isDark(int pixel) {
        if (Color.alpha(pixel) < 128) {
            return false;
        }
        int luminance = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
        return luminance < 128;
    }
}
