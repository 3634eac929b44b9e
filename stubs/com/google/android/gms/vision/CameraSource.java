// Stand-in for Mobile Vision's CameraSource (play-services-vision); not the vendor's code.
// A thin wrapper over android.hardware.Camera: start() opens the camera, shows the preview on the
// given surface and runs every NV21 preview frame through the detector (on the camera callback
// thread, one frame at a time) to the detector's processor. The requested fps is accepted and
// ignored. The camera is kept in the first (and only) Camera field, where callers may find it by
// reflection.
package com.google.android.gms.vision;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = 0;
    public static final int CAMERA_FACING_FRONT = 1;

    private Camera camera;
    private final Context context;
    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth;
    private int requestedHeight;
    private boolean autoFocus;

    private CameraSource(Context context, Detector<?> detector) {
        this.context = context;
        this.detector = detector;
    }

    /** Opens the camera and starts the preview; does nothing if already started. */
    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        Camera opened;
        try {
            opened = openCamera();
        } catch (RuntimeException e) {
            throw new IOException("Could not open the camera", e);
        }
        if (opened == null) {
            throw new IOException("Could not open the camera");
        }
        try {
            configure(opened);
            opened.setPreviewDisplay(holder);
            opened.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera source) {
                    processFrame(data, source);
                }
            });
            opened.startPreview();
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e instanceof IOException ? (IOException) e : new IOException("Could not start the preview", e);
        }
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
        Frame frame = new Frame.Builder()
                .setImageData(ByteBuffer.wrap(data), size.width, size.height, ImageFormat.NV21)
                .build();
        detector.receiveFrame(frame);
    }

    /** The camera facing the requested way, or the default camera when none is listed. */
    private Camera openCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                Camera opened = Camera.open(id);
                opened.setDisplayOrientation(displayOrientation(info));
                return opened;
            }
        }
        return Camera.open();
    }

    private int displayOrientation(Camera.CameraInfo info) {
        int degrees = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** Picks the supported preview size nearest the requested one and turns on autofocus. */
    private void configure(Camera opened) {
        Camera.Parameters parameters = opened.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (requestedWidth > 0 && requestedHeight > 0 && sizes != null && !sizes.isEmpty()) {
            // Preview sizes are landscape; the app may ask in portrait order.
            int wantedLong = Math.max(requestedWidth, requestedHeight);
            int wantedShort = Math.min(requestedWidth, requestedHeight);
            Camera.Size best = sizes.get(0);
            for (Camera.Size size : sizes) {
                if (distance(size, wantedLong, wantedShort) < distance(best, wantedLong, wantedShort)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (autoFocus && focusModes != null
                && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        opened.setParameters(parameters);
    }

    private static int distance(Camera.Size size, int wantedLong, int wantedShort) {
        return Math.abs(Math.max(size.width, size.height) - wantedLong)
                + Math.abs(Math.min(size.width, size.height) - wantedShort);
    }

    public static class Builder {
        private final CameraSource source;

        public Builder(Context context, Detector<?> detector) {
            if (context == null || detector == null) {
                throw new IllegalArgumentException("No context or detector supplied.");
            }
            source = new CameraSource(context, detector);
        }

        public Builder setFacing(int facing) {
            source.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            source.requestedWidth = width;
            source.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            source.autoFocus = enabled;
            return this;
        }

        public CameraSource build() {
            return source;
        }
    }
}
