/*
 * Use case that looks up one stored card by device id and card id through the repository and
 * returns its Either result as is; the result type allows a null entity.
 */
package com.sellaza.evboxconnect.interactor.card

import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase

class GetCard(private val cardRepository: CardRepository) : UseCase<CardEntity?, GetCard.Params>() {

    override suspend fun run(params: Params): Either<Failure, CardEntity?> {
        return cardRepository.getCard(params.deviceId, params.cardId)
    }

    data class Params(val deviceId: String, val cardId: String)
}
