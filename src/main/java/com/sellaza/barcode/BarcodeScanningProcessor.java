/*
 * Turns each preview frame and its FrameMetadata into a detector request. The result arrives later
 * through task listeners, so the overlay is only redrawn once detection of that frame succeeds.
 * stop closes the detector that every process call uses.
 */
package com.sellaza.barcode;

import android.graphics.Bitmap;

import com.google.firebase.ml.vision.FirebaseVision;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode;
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.nio.ByteBuffer;

/**
 * Shows each frame on the overlay and hands the text of the first barcode found in it, or the
 * detector's error, to the listener.
 */
public final class BarcodeScanningProcessor implements BarcodeProcessor {

    /**
     * Obtained once, when the processor is created; process reuses it for every frame and stop
     * closes it.
     */
    private final FirebaseVisionBarcodeDetector detector = FirebaseVision.getInstance().getVisionBarcodeDetector();
    private final BarcodeListener listener;

    public BarcodeScanningProcessor(BarcodeListener listener) {
        this.listener = listener;
    }

    @Override
    public void process(ByteBuffer data, FrameMetadata metadata, GraphicOverlay overlay) {
        // Width, height and rotation come straight from the frame metadata, while the format is
        // fixed to NV21, the default preview format of the camera.
        FirebaseVisionImageMetadata imageMetadata = new FirebaseVisionImageMetadata.Builder()
            .setWidth(metadata.getWidth())
            .setHeight(metadata.getHeight())
            .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
            .setRotation(metadata.getRotation())
            .build();
        // detectInImage returns a task, so process returns before detection finishes. The bitmap
        // converter reads data again in the success listener, so those bytes must stay unchanged
        // until then.
        detector.detectInImage(FirebaseVisionImage.fromByteBuffer(data, imageMetadata))
            .addOnSuccessListener(barcodes -> {
                overlay.clear();
                // The converter may return null; the overlay then stays cleared for this frame.
                Bitmap frame = YuvBitmapConverter.instance.toBitmap(data, metadata);
                if (frame != null) {
                    overlay.add(new BitmapOverlay(overlay, frame));
                }
                // Only the first barcode with a raw value is reported; barcodes without one are
                // skipped, and an empty list reports nothing.
                for (FirebaseVisionBarcode barcode : barcodes) {
                    if (barcode.getRawValue() != null) {
                        listener.onText(barcode.getRawValue());
                        return;
                    }
                }
            })
            .addOnFailureListener(listener::onError);
    }

    @Override
    public void stop() {
        detector.close();
    }
}
