/*
 * Wraps the card DAO so that each operation returns an Either, and keeps per-device card aliases
 * in the database. findCards rebuilds the device's card list from the cards it reports, carrying
 * stored aliases over by idTag, and hands that list to replaceCards; a null or empty list clears
 * the device's cards instead.
 */
package com.sellaza.evboxconnect.data.repository.card

import android.database.sqlite.SQLiteConstraintException
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.data.db.card.CardDao
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CardRepositoryImpl(
    private val cardDao: CardDao,
) : CardRepository {

    override suspend fun getCardName(deviceId: String, idTag: String): Either<Failure, String?> {
        val card = cardDao.getCard(deviceId, idTag)
        // Falls back to the raw idTag when no alias is set, and gives null only when no card row
        // exists.
        return Either.Right(card?.alias ?: card?.idTag)
    }

    override suspend fun insertCard(card: CardEntity): Either<Failure, CardEntity> {
        return try {
            cardDao.insertCard(card)
            Either.Right(card)
        } catch (throwable: SQLiteConstraintException) {
            // Only SQLite constraint violations are mapped to Failure.Unspecified; any other
            // exception propagates to the caller.
            Either.Left(Failure.Unspecified)
        }
    }

    override suspend fun deleteCards(ids: Set<String>, deviceId: String): Either<Failure, Unit> {
        cardDao.deleteCards(ids, deviceId)
        return Either.Right(Unit)
    }

    override suspend fun findCards(deviceId: String, cards: List<EVBCard>?): Either<Failure, List<CardEntity>> {
        if (cards.isNullOrEmpty()) {
            cardDao.deleteCardsByDevice(deviceId)
            return Either.Right(emptyList())
        }
        val cardsEntities = cardDao.getCardsByDevice(deviceId)
        val entitiesToChange: MutableList<CardEntity> = mutableListOf()

        CoroutineScope(Dispatchers.Default).launch {
            val cardAliases: MutableMap<String, String?> = HashMap()
            cardsEntities.forEach { cardAliases[it.idTag] = it.alias }

            // Example: stored rows A with alias Home and B, plus reported cards A and C, give A
            // with alias Home and C with a null alias; B is not in the result.
            cards.forEach {
                entitiesToChange.add(
                    CardEntity(
                        it.idTag,
                        cardAliases[it.idTag],
                        deviceId,
                    )
                )
            }
            // Stored in the background; the result does not wait for it.
            CoroutineScope(Dispatchers.IO).launch {
                cardDao.replaceCards(entitiesToChange, deviceId = deviceId)
            }
        }.join()
        return Either.Right(entitiesToChange)
    }

    override suspend fun updateCard(deviceId: String, idTag: String, alias: String?): Either<Failure, CardEntity?> {
        // A blank alias is stored as null, so getCardName then falls back to the idTag; the row is
        // read again so the stored state is returned.
        cardDao.updateAlias(deviceId, idTag, alias?.run { if (isBlank()) null else this })
        return Either.Right(cardDao.getCard(deviceId, idTag))
    }

    override suspend fun getCard(deviceId: String, idTag: String): Either<Failure, CardEntity?> {
        return Either.Right(cardDao.getCard(deviceId, idTag))
    }
}
