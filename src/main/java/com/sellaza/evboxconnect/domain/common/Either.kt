package com.sellaza.evboxconnect.domain.common

// Result holder: Left carries a failure, Right carries a success value

sealed class Either<out L, out R> {
    data class Left<out L> (val a: L): Either<L, Nothing>()
    data class Right<out R> (val b: R) : Either<Nothing, R>()

    /**
     * Both handlers are required; the result is typed Any, so callers must cast it or ignore it.
     */
    fun fold(fnL: (L) -> Any, fnR: (R) -> Any): Any =
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }

    fun either(fnL: (L) -> Any, fnR: (R) -> Any): Any = fold(fnL, fnR)
}
