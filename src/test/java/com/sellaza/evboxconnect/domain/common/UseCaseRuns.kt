package com.sellaza.evboxconnect.domain.common

import android.os.Looper
import com.sellaza.evboxconnect.data.db.EVBRoomDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Waits, as the main thread does, for the result that a job hands to its callback. */
fun <T> awaitResult(start: ((T) -> Unit) -> Unit): T {
    val results = mutableListOf<T>()
    start { results += it }
    val end = System.nanoTime() + 10_000_000_000
    while (results.isEmpty() && System.nanoTime() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    return results.single()
}

/** Runs a use case as the app does: invoke with a callback that gets the result on the main thread. */
fun <T, P> UseCase<T, P>.await(params: P): Either<Failure, T> = awaitResult { this(params, it) }

/** The app's database as the DI graph opens it, on this test's own files. */
fun freshDatabase(): EVBRoomDatabase {
    val instance = EVBRoomDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }
    (instance.get(null) as EVBRoomDatabase?)?.close()
    instance.set(null, null)
    return EVBRoomDatabase.getInstance(RuntimeEnvironment.getApplication())
}
