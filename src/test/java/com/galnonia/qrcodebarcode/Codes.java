package com.galnonia.qrcodebarcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

/** Codes made with ZXing, as a camera preview frame or an image. */
final class Codes {

    private Codes() {
    }

    private static BitMatrix matrix(String text, BarcodeFormat format, int width, int height) {
        try {
            return new MultiFormatWriter().encode(text, format, width, height);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** An NV21 preview frame of the given size showing the code. */
    static byte[] nv21(String text, BarcodeFormat format, int width, int height) {
        BitMatrix matrix = matrix(text, format, width, height);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        return frame;
    }

    static Bitmap bitmap(String text, BarcodeFormat format, int width, int height) {
        BitMatrix matrix = matrix(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
