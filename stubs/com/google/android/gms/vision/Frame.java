// Stand-in for Mobile Vision's Frame (play-services-vision); not the vendor's code.
// It only carries an image to a Detector: either a Bitmap or raw YUV preview bytes
// (NV21 and similar formats, whose first width*height bytes are the grey Y plane; the format
// argument is taken as that).
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {

    public static final int ROTATION_0 = 0;

    private Bitmap bitmap;
    private ByteBuffer imageData;
    private int width;
    private int height;

    private Frame() {
    }

    /** The bitmap given to the builder, or null for a frame built from image data. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The YUV bytes given to the builder, or null for a frame built from a bitmap. */
    public ByteBuffer getGrayscaleImageData() {
        // The real Frame builds one grey byte per pixel from a bitmap frame here, while this stub
        // returns null for such a frame.
        return imageData;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private final Frame frame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            frame.bitmap = bitmap;
            frame.imageData = null;
            frame.width = bitmap.getWidth();
            frame.height = bitmap.getHeight();
            return this;
        }

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            frame.imageData = data;
            frame.bitmap = null;
            frame.width = width;
            frame.height = height;
            return this;
        }

        /** Accepted and not used: the decoder finds codes in any orientation. */
        public Builder setRotation(int rotation) {
            return this;
        }

        public Frame build() {
            if (frame.bitmap == null && frame.imageData == null) {
                throw new IllegalStateException("Missing image data.  Call either setBitmap or setImageData to specify the image");
            }
            return frame;
        }
    }
}
