// Stand-in for Mobile Vision's Detector (play-services-vision); not the vendor's code.
// Here a detector is plain Java: detect() does the work in-process, and receiveFrame() hands
// the result of one frame to the processor set with setProcessor().
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    /** Finds the items in one frame. The returned array may be empty, never null. */
    public abstract SparseArray<T> detect(Frame frame);

    /**
     * Always true in this stub; the real detector returns false until Google Play services has the
     * native code it needs.
     */
    public boolean isOperational() {
        return true;
    }

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /** Runs detect() on the frame and passes the items to the processor, if one is set. */
    public void receiveFrame(Frame frame) {
        SparseArray<T> items = detect(frame);
        Processor<T> current = processor;
        if (current != null) {
            current.receiveDetections(new Detections<>(items));
        }
    }

    /** Releases the processor; the detector must not be used afterwards. */
    public void release() {
        if (processor != null) {
            processor.release();
            processor = null;
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {
        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
