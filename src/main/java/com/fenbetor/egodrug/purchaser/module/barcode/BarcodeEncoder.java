/*
 * Turns a string into a black and white Code 128 barcode bitmap. ZXing builds a BitMatrix of set
 * and unset modules, which is copied row by row into an ARGB pixel array. Encoding failures reach
 * the caller as WriterException.
 */
package com.fenbetor.egodrug.purchaser.module.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws a Code 128 barcode (e.g. a prescription code) into a black and white bitmap.
 */
public class BarcodeEncoder {

    public static Bitmap encode(String content, int width, int height) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Tells ZXing which character set to use when it encodes the text.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.CODE_128, width, height, hints);
        // The matrix can be wider than the width asked for, so the loops and the bitmap use the
        // matrix's own size.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Pixels are stored row by row: for w 400, pixel (5,2) sits at index 2*400+5 = 805.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // A stride of w matches the row-by-row layout built above.
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
