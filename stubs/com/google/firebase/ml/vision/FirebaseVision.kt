// Stand-in for Firebase ML Vision's entry point (not served): it hands out the barcode detector
// stand-in, which decodes with ZXing.
package com.google.firebase.ml.vision

import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector

class FirebaseVision private constructor() {

    val visionBarcodeDetector: FirebaseVisionBarcodeDetector
        get() = FirebaseVisionBarcodeDetector()

    companion object {
        private val instance = FirebaseVision()

        @JvmStatic
        fun getInstance() = instance
    }
}
