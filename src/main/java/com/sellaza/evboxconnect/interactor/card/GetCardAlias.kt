/*
 * Use case that asks the repository for the name stored for one card of one device and returns its
 * Either result unchanged; that name may be null.
 */
package com.sellaza.evboxconnect.interactor.card

import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase

class GetCardAlias(private val cardRepository: CardRepository) : UseCase<String?, GetCardAlias.Params>() {

    override suspend fun run(params: Params): Either<Failure, String?> {
        return cardRepository.getCardName(params.deviceId, params.cardId)
    }

    data class Params(val deviceId: String, val cardId: String)
}
