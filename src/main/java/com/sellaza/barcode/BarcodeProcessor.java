/*
 * Contract for handling one frame (a byte buffer plus frame metadata, drawn onto an overlay) and a
 * stop hook.
 */
package com.sellaza.barcode;

import com.google.firebase.ml.common.FirebaseMLException;

import java.nio.ByteBuffer;

public interface BarcodeProcessor {

    void process(ByteBuffer data, FrameMetadata metadata, GraphicOverlay overlay) throws FirebaseMLException;

    void stop();
}
