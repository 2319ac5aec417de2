// Stand-in for Firebase ML's exception (Firebase ML Vision is not served): the error that the
// barcode detector stand-in fails with, with its code.
package com.google.firebase.ml.common

class FirebaseMLException(message: String?, val code: Int) : Exception(message) {

    companion object {
        const val INVALID_ARGUMENT = 3
    }
}
