/*
 * Renders text as a barcode with ZXing's MultiFormatWriter and turns it into either a camera
 * preview frame or a Bitmap; both go through dark(), which copies the writer's matrix into a pixel
 * grid of exactly the requested size.
 */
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

    /** Whether each pixel of a width by height image of the code is dark. */
    private static boolean[][] dark(String text, BarcodeFormat format, int width, int height) {
        BitMatrix matrix;
        try {
            // The writer may return a matrix of a different size than the one asked for; the loops
            // below copy only the overlap and leave every other pixel light.
            matrix = new MultiFormatWriter().encode(text, format, width, height);
        } catch (Exception e) {
            // An encoding error, such as text the format cannot hold, fails the test.
            throw new AssertionError(e);
        }
        boolean[][] dark = new boolean[height][width];
        for (int y = 0; y < Math.min(height, matrix.getHeight()); y++) {
            for (int x = 0; x < Math.min(width, matrix.getWidth()); x++) {
                dark[y][x] = matrix.get(x, y);
            }
        }
        return dark;
    }

    /** An NV21 preview frame of the given size showing the code. */
    static byte[] nv21(String text, BarcodeFormat format, int width, int height) {
        boolean[][] dark = dark(text, format, width, height);
        // NV21 holds a full-size luminance plane followed by interleaved chroma at half that size,
        // so 1280 by 960 gives 1,228,800 plus 614,400 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, which keeps the image grey-scale; the loop then writes only the
        // luminance plane, 0 for dark pixels and 255 for light ones.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame[y * width + x] = (byte) (dark[y][x] ? 0 : 255);
            }
        }
        return frame;
    }

    static Bitmap bitmap(String text, BarcodeFormat format, int width, int height) {
        boolean[][] dark = dark(text, format, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, dark[y][x] ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }
}
