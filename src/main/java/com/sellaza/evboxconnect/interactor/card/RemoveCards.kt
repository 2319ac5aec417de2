/*
 * Use case that removes from one device the cards whose ids are in the given set, through the
 * repository, and returns its Either result; the set comes before the device id, as in the
 * repository call.
 */
package com.sellaza.evboxconnect.interactor.card

import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase

class RemoveCards(private val cardRepository: CardRepository) : UseCase<Unit, RemoveCards.Params>() {

    override suspend fun run(params: Params): Either<Failure, Unit> {
        return cardRepository.deleteCards(params.cardsToRemove, params.deviceId)
    }

    data class Params(val cardsToRemove: Set<String>, val deviceId: String)
}
