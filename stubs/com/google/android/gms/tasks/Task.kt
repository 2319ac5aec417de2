// Stand-in for Google Play services' Task (not served): the result, or the exception, of work that
// ran at once on the calling thread, handed to the listeners as they are added.
package com.google.android.gms.tasks

class Task<T> private constructor(private val result: T?, private val exception: Exception?) {

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        @Suppress("UNCHECKED_CAST")
        if (exception == null) listener.onSuccess(result as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        exception?.let(listener::onFailure)
        return this
    }

    companion object {
        internal fun <T> of(work: () -> T): Task<T> =
            try {
                Task(work(), null)
            } catch (e: Exception) {
                Task(null, e)
            }
    }
}

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

fun interface OnFailureListener {
    fun onFailure(exception: Exception)
}
