package com.sellaza.barcode;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.ml.common.FirebaseMLException;
import com.sellaza.evboxconnect.R;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads barcodes from the preview frames of the camera while the fragment is resumed: the text of
 * each barcode goes to onText, a camera or detector error to onError. Each frame is shown on the
 * layout's GraphicOverlay (graphic_overlay). The back camera is used unless isBackCamera() says
 * otherwise.
 */
public abstract class BarcodeFragment extends Fragment implements BarcodeListener {

    private Camera camera;
    private BarcodeProcessor processor;
    private SurfaceTexture previewTexture;
    private boolean permissionRequested;

    public boolean isBackCamera() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else if (!permissionRequested) {
            // Once granted, the fragment resumes again and opens the camera.
            permissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            onError(new SecurityException("The camera permission was denied"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            processor.stop();
        }
    }

    private void startCamera() {
        int facing = isBackCamera() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        try {
            int cameraId = -1;
            for (int id = 0; id < Camera.getNumberOfCameras() && cameraId < 0; id++) {
                Camera.getCameraInfo(id, info);
                if (info.facing == facing) {
                    cameraId = id;
                }
            }
            if (cameraId < 0) {
                throw new IOException("This device has no " + (isBackCamera() ? "back" : "front") + " camera");
            }
            processor = new BarcodeScanningProcessor(this);
            camera = Camera.open(cameraId);
            Camera.Size size = camera.getParameters().getPreviewSize();
            FrameMetadata metadata = new FrameMetadata(size.width, size.height, frameRotation(info), info.facing);
            GraphicOverlay overlay = requireView().findViewById(R.id.graphic_overlay);
            // The frames are shown on the overlay, so the preview itself goes to a texture that
            // nothing shows.
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.setPreviewCallback((data, previewCamera) -> {
                try {
                    processor.process(ByteBuffer.wrap(data), metadata, overlay);
                } catch (FirebaseMLException e) {
                    onError(e);
                }
            });
            camera.startPreview();
        } catch (Exception e) {
            onError(e);
        }
    }

    /**
     * The quarter turns clockwise that make a frame upright on the screen as it is held now.
     */
    private int frameRotation(Camera.CameraInfo info) {
        int degrees = requireActivity().getWindowManager().getDefaultDisplay().getRotation() * 90;
        int angle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? info.orientation + degrees : info.orientation - degrees + 360;
        return angle % 360 / 90;
    }
}
