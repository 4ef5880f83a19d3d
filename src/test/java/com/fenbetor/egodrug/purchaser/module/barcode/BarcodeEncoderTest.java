/*
 * Checks a round trip for the prescription barcode. BarcodeEncoder.encode draws a 600 by 200
 * bitmap, ZXing reads its pixels back, and the decoded symbology and text must match the input.
 * The test runs under Robolectric so that android.graphics.Bitmap works on the JVM.
 */
package com.fenbetor.egodrug.purchaser.module.barcode;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The prescription barcode drawn by BarcodeEncoder scans back to the prescription code.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeEncoderTest {

    @Test
    public void encodedBarcodeDecodesToTheSameCode() throws Exception {
        Bitmap bitmap = BarcodeEncoder.encode("RX20190301-0042", 600, 200);

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The ARGB pixel array becomes luminance, and HybridBinarizer turns that into black and
        // white. MultiFormatReader then tries every format it supports and throws if it finds no
        // barcode, which fails the test.
        Result result = new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));

        assertEquals(BarcodeFormat.CODE_128, result.getBarcodeFormat());
        assertEquals("RX20190301-0042", result.getText());
    }
}
