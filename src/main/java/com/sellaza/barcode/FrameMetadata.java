package com.sellaza.barcode;

/**
 * Size of a camera preview frame, the rotation (a FirebaseVisionImageMetadata ROTATION_* value)
 * that makes it upright, and the facing of the camera that took it.
 */
public final class FrameMetadata {

    private final int width;
    private final int height;
    private final int rotation;
    private final int cameraFacing;

    public FrameMetadata(int width, int height, int rotation, int cameraFacing) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.cameraFacing = cameraFacing;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }
}
