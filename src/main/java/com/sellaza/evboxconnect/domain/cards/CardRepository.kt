/*
 * Declares the card storage operations, all keyed by device id; callers run them from a coroutine
 * and branch on the Either.
 */
package com.sellaza.evboxconnect.domain.cards

import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure

/**
 * Kotlin suspend functions: results arrive as Either of a Failure or the value.
 */
interface CardRepository {
    suspend fun insertCard(card: CardEntity): Either<Failure, CardEntity>

    /**
     * The success value may hold a null card, which is distinct from a Failure.
     */
    suspend fun updateCard(deviceId: String, idTag: String, alias: String?): Either<Failure, CardEntity?>

    suspend fun getCard(deviceId: String, idTag: String): Either<Failure, CardEntity?>

    suspend fun findCards(deviceId: String, cards: List<EVBCard>?): Either<Failure, List<CardEntity>>

    /**
     * ids is a Set, so duplicate ids cannot be passed; success carries only Unit.
     */
    suspend fun deleteCards(ids: Set<String>, deviceId: String): Either<Failure, Unit>

    suspend fun getCardName(deviceId: String, idTag: String): Either<Failure, String?>
}
