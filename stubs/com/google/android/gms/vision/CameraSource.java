// Stand-in for Mobile Vision's CameraSource (play-services-vision); not the vendor's code.
// The camera is a device, so this is a plain wrapper over android.hardware.Camera: start() opens
// the camera, shows the preview on the given surface and runs every NV21 preview frame through the
// detector to the detector's processor, on the camera callback thread. The builder's facing, size,
// fps and focus requests are accepted and left to the camera's defaults. The camera is kept in the
// first (and only) Camera field, where callers may find it by reflection.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;

    private Camera camera;
    private final Detector<?> detector;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    /** Opens the camera and starts the preview; does nothing if already started. */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        Camera opened;
        try {
            opened = Camera.open();
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        if (opened == null) {
            throw new IOException("Could not open the camera");
        }
        opened.setPreviewDisplay(holder);
        opened.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera source) {
                processFrame(data, source);
            }
        });
        opened.startPreview();
        camera = opened;
        return this;
    }

    /** Stops the preview and releases the camera; start() may be called again afterwards. */
    public synchronized void stop() {
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.setPreviewCallback(null);
        camera.release();
        camera = null;
    }

    /** Stops the camera and releases the detector. */
    public void release() {
        stop();
        detector.release();
    }

    private synchronized void processFrame(byte[] data, Camera source) {
        if (data == null || source != camera) {
            return;
        }
        Camera.Size size = source.getParameters().getPreviewSize();
        detector.receiveFrame(new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                .build());
    }

    public static class Builder {
        private final CameraSource source;

        /**
         * A null context or detector is accepted here; Mobile Vision's builder throws
         * IllegalArgumentException for either.
         */
        public Builder(Context context, Detector<?> detector) {
            source = new CameraSource(detector);
        }

        /**
         * Any facing value is accepted and ignored here; Mobile Vision's builder throws
         * IllegalArgumentException for a value other than back or front.
         */
        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
