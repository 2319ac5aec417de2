/*
 * Use case that stores one card for a device. It converts the EVBCard and the device id into a
 * CardEntity, passes that to the repository and returns the repository's Either result unchanged.
 */
package com.sellaza.evboxconnect.interactor.card

import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.data.repository.card.CardMapperKt
import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.UseCase

class AddCard(private val cardRepository: CardRepository) : UseCase<CardEntity, AddCard.Params>() {

    override suspend fun run(params: Params): Either<Failure, CardEntity> {
        return cardRepository.insertCard(
            CardMapperKt.toCardEntity(
                params.card, params.deviceId
            )
        )
    }

    data class Params(val card: EVBCard, val deviceId: String)
}
