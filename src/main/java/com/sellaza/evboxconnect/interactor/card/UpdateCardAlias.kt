/*
 * Use case that sets the alias of one card of one device through the repository and returns its
 * Either result, which may carry a null entity. The device id, card id and alias are passed in the
 * same order as they appear in Params.
 */
package com.sellaza.evboxconnect.interactor.card

import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase

class UpdateCardAlias(private val cardRepository: CardRepository) : UseCase<CardEntity?, UpdateCardAlias.Params>(){

    override suspend fun run(params: Params): Either<Failure, CardEntity?> {
        return cardRepository.updateCard(params.deviceId, params.cardId, params.alias)
    }

    /**
     * A null alias is passed on unchanged.
     */
    data class Params(val deviceId: String, val cardId: String, val alias: String?)
}
