package standin;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.OutputStream;

/**
 * YuvImage.compressToJpeg, which Robolectric leaves unimplemented (it writes nothing): the NV21
 * pixels of the rectangle turned into colours, then compressed as JPEG by Bitmap. Declared in
 * robolectric.properties, so the camera screen shows its preview frames.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage image;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] data = image.getYuvData();
        int[] strides = image.getStrides();
        int chromaStart = strides[0] * image.getHeight();
        int[] pixels = new int[rectangle.width() * rectangle.height()];
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                int luma = data[y * strides[0] + x] & 0xff;
                // NV21: a V and a U byte for each 2x2 block, after the luma plane.
                int chroma = chromaStart + (y / 2) * strides[1] + (x / 2) * 2;
                int v = (data[chroma] & 0xff) - 128;
                int u = (data[chroma + 1] & 0xff) - 128;
                pixels[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = Color.rgb(
                        clamp(luma + 1.402 * v), clamp(luma - 0.344 * u - 0.714 * v), clamp(luma + 1.772 * u));
            }
        }
        return Bitmap.createBitmap(pixels, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888)
                .compress(Bitmap.CompressFormat.JPEG, quality, stream);
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, Math.round(value)));
    }
}
