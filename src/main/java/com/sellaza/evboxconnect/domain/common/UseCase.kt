package com.sellaza.evboxconnect.domain.common

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

// Interactor

abstract class UseCase<out Type, Params> {

    abstract suspend fun run(params: Params): Either<Failure, Type>

    // Runs the use case on a background dispatcher and delivers the result on the main thread
    operator fun invoke(params: Params, onResult: (Either<Failure, Type>) -> Unit) {
        // run starts on the Default dispatcher right away. The Main coroutine only waits for it,
        // so onResult always runs on the main thread.
        val job = GlobalScope.async(Dispatchers.Default) {
            run(params)
        }
        GlobalScope.launch(Dispatchers.Main) {
            onResult(job.await())
        }
    }

    class None
}
