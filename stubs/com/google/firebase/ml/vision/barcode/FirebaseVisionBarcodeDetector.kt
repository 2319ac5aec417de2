// Stand-in for Firebase ML Vision's barcode detector (not served): it hands the decoding on to
// ZXing core. The frame's luminance plane, turned upright by the metadata's rotation, goes to
// ZXing's MultiFormatReader; a frame with no readable barcode gives an empty list, and a frame
// smaller than its metadata says fails the task. The task is Google Play services' own.
package com.google.firebase.ml.vision.barcode

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.ml.common.FirebaseMLException
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import java.io.Closeable

class FirebaseVisionBarcodeDetector internal constructor() : Closeable {

    private val reader = MultiFormatReader().apply { setHints(mapOf(DecodeHintType.TRY_HARDER to true)) }

    fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> =
        try {
            Tasks.forResult(decode(image))
        } catch (e: Exception) {
            Tasks.forException(e)
        }

    private fun decode(image: FirebaseVisionImage): List<FirebaseVisionBarcode> {
        val width = image.metadata.width
        val height = image.metadata.height
        if (image.data.limit() < width * height) {
            throw FirebaseMLException("A frame of ${image.data.limit()} bytes is smaller than ${width}x$height", FirebaseMLException.INVALID_ARGUMENT)
        }
        val turned = image.metadata.rotation % 2 == 1
        val uprightWidth = if (turned) height else width
        val uprightHeight = if (turned) width else height
        val upright = ByteArray(width * height)
        for (y in 0 until height) for (x in 0 until width) {
            upright[when (image.metadata.rotation) {
                FirebaseVisionImageMetadata.ROTATION_90 -> x * height + height - 1 - y
                FirebaseVisionImageMetadata.ROTATION_180 -> (height - 1 - y) * width + width - 1 - x
                FirebaseVisionImageMetadata.ROTATION_270 -> (width - 1 - x) * height + y
                else -> y * width + x
            }] = image.data.get(y * width + x)
        }
        val source = PlanarYUVLuminanceSource(upright, uprightWidth, uprightHeight, 0, 0, uprightWidth, uprightHeight, false)
        return try {
            listOf(FirebaseVisionBarcode(reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text))
        } catch (e: ReaderException) {
            emptyList()
        }
    }

    override fun close() = reader.reset()
}

class FirebaseVisionBarcode internal constructor(val rawValue: String?)
