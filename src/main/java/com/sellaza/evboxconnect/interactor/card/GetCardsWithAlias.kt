/*
 * Use case that gets the stored cards of a device from the repository and passes along the given
 * EVBCard list. It can run as an ordinary use case, or through the callback-style invoke, which
 * makes the repository call on the IO dispatcher and hands the Either result to a callback.
 */
package com.sellaza.evboxconnect.interactor.card

import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class GetCardsWithAlias(private val cardRepository: CardRepository): UseCase<List<CardEntity>, GetCardsWithAlias.Params>() {

    override suspend fun run(params: Params): Either<Failure, List<CardEntity>> {
        return cardRepository.findCards(params.deviceId, params.deviceCards)
    }

    // Loads the cards in the background and delivers the result on the main thread
    suspend operator fun invoke(deviceId: String,
                                deviceCards: List<EVBCard>,
                                onResult: (Either<Failure, List<CardEntity>>) -> Unit
    ) {
        val params = Params(deviceId, deviceCards)
        // This scope is new rather than the caller's. As a result, invoke returns once the job has
        // started, before onResult runs, and cancelling the caller does not cancel the load.
        CoroutineScope(Dispatchers.IO).launch {
            val result = run(params)
            // The join keeps the IO coroutine alive until the callback on the main thread has
            // finished.
            CoroutineScope(Dispatchers.Main).launch {
                onResult(result)
            }.join()
        }
    }

    /**
     * deviceCards is nullable here, although invoke always passes a list.
     */
    data class Params(val deviceId: String, val deviceCards: List<EVBCard>?)
}
