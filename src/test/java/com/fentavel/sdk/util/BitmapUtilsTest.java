package com.fentavel.sdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The fingerprint image as an 8-bit grey BMP. */
public class BitmapUtilsTest {
    @Test
    public void writesAGreyBmpOfTheImage() throws Exception {
        byte[] image = new byte[256 * 2];
        image[0] = (byte) 0x80;
        File bmp = File.createTempFile("finger", ".bmp");
        new BitmapUtils().getBmpWith8(image, bmp.getPath());
        byte[] file = Files.readAllBytes(bmp.toPath());
        assertEquals('B', file[0]);
        assertEquals(14 + 40 + 1024 + 512, file.length);
        // rows go bottom up: the first pixel of the image is in the second stored row
        assertEquals((byte) 0x80, file[14 + 40 + 1024 + 256]);
    }
}
