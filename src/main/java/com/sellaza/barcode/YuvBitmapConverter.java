/*
 * Turns a camera frame held in a ByteBuffer into an upright Bitmap. The bytes are read as NV21 and
 * compressed to JPEG. The JPEG is decoded back to a Bitmap, rotated by the frame's rotation, and
 * mirrored unless the back camera took it. One shared instance is exposed.
 */
package com.sellaza.barcode;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public final class YuvBitmapConverter {

    public static final YuvBitmapConverter instance = new YuvBitmapConverter();
    private YuvBitmapConverter() { }

    public final Bitmap toBitmap(ByteBuffer data, FrameMetadata metadata) {
        // Rewinding sets the position to zero, so the copy starts at the first byte even if the
        // buffer was read before; every byte up to limit() is copied.
        data.rewind();
        byte[] imageInBuffer = new byte[data.limit()];
        data.get(imageInBuffer, 0, imageInBuffer.length);
        try {
            YuvImage image = new YuvImage(imageInBuffer, ImageFormat.NV21, metadata.getWidth(), metadata.getHeight(), null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The whole frame is encoded at lossy JPEG quality 80 of 100.
            image.compressToJpeg(new Rect(0, 0, metadata.getWidth(), metadata.getHeight()), 80, stream);

            Bitmap bmp = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());

            stream.close();
            return rotateBitmap(bmp, metadata.getRotation(), metadata.getCameraFacing());
        } catch (Exception e) {
            timber.log.Timber.e("Error: " + e.getMessage());
            return null;
        }
    }

    private final Bitmap rotateBitmap(Bitmap source, int rotation, int cameraFacing) {
        Matrix matrix = new Matrix();
        // Maps the Firebase rotation constant to degrees: ROTATION_90 gives 90, ROTATION_180 gives
        // 180 and ROTATION_270 gives 270, while any other value, ROTATION_0 included, gives 0.
        matrix.postRotate(rotation != FirebaseVisionImageMetadata.ROTATION_90
            ? (rotation != FirebaseVisionImageMetadata.ROTATION_180
            ? (rotation != FirebaseVisionImageMetadata.ROTATION_270 ? 0 : 270) : 180) : 90);
        // The back camera needs no mirror. For example, ROTATION_90 with the front camera rotates
        // by 90 and then mirrors.
        if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        // Mirror horizontally.
        matrix.postScale(-1F, 1F);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
