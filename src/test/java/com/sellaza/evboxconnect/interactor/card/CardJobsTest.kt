/*
 * Tests the card use cases for one charger, which init stores first so that every card has a
 * device to belong to. The helpers wrap each use case with await and unwrap the Right, so a Left
 * where a Right is expected fails the test with a cast error.
 */
package com.sellaza.evboxconnect.interactor.card

import com.sellaza.evboxconfiguration.app.client.EvbDeviceClient
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.data.db.card.CardEntity
import com.sellaza.evboxconnect.data.repository.card.CardRepositoryImpl
import com.sellaza.evboxconnect.data.repository.device.DeviceRepositoryImpl
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.common.awaitResult
import com.sellaza.evboxconnect.domain.common.await
import com.sellaza.evboxconnect.domain.common.freshDatabase
import com.sellaza.evboxconnect.domain.features.devices.usecases.StoreDevice
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardJobsTest {
    private val database = freshDatabase()
    private val cards = CardRepositoryImpl(database.getCardDao())
    private val mac = "00:11:22:33:44:55"

    init {
        StoreDevice(DeviceRepositoryImpl(database.getDeviceDao()))
            .await(StoreDevice.Params(EvbDeviceClient("EVB", null, mac, -60, null, false), "1234"))
    }

    /**
     * Returns one result per id, in order, so a failed add shows up as a Left at its position.
     */
    private fun add(vararg ids: String) = ids.map { AddCard(cards).await(AddCard.Params(EVBCard(it), mac)) }

    private fun card(id: String): CardEntity? = (GetCard(cards).await(GetCard.Params(mac, id)) as Either.Right).b

    private fun alias(id: String) = GetCardAlias(cards).await(GetCardAlias.Params(mac, id))

    private fun rename(id: String, alias: String) =
        (UpdateCardAlias(cards).await(UpdateCardAlias.Params(mac, id, alias)) as Either.Right).b?.alias

    /**
     * Reduces cards to id and alias pairs for comparison.
     */
    private fun List<CardEntity>.shown() = map { it.idTag to it.alias }

    @Test
    fun aCardIsStoredOnceForItsCharger() {
        assertEquals("card1", (add("card1").single() as Either.Right).b.idTag)
        // A second add of the same id for the same charger fails with Failure.Unspecified.
        assertEquals(Either.Left(Failure.Unspecified), add("card1").single())
        assertEquals(mac, card("card1")?.deviceId)
    }

    @Test
    fun theChargersCardListKeepsTheStoredAliasesAndReplacesTheStoredCards() {
        add("card1", "gone")
        rename("card1", "Mine")
        // The given list replaces the stored cards: card1 keeps its alias Mine, new is added
        // without an alias and gone is dropped.
        val synced = GetCardsWithAlias(cards).await(GetCardsWithAlias.Params(mac, listOf(EVBCard("card1"), EVBCard("new"))))
        assertEquals(listOf("card1" to "Mine", "new" to null), (synced as Either.Right).b.shown())
        // Polls for gone, sleeping 10 ms per try for at most 500 tries, because the assertion
        // below needs its removal to have landed.
        repeat(500) { if (card("gone") != null) Thread.sleep(10) }
        assertEquals(null, card("gone"))
        assertEquals("new", card("new")?.idTag)

        // This overload takes the mac, the list and a callback, and it is called inside
        // runBlocking; an empty list clears every card of the charger.
        val cleared = awaitResult<Either<Failure, List<CardEntity>>> { runBlocking { GetCardsWithAlias(cards)(mac, emptyList(), it) } }
        assertEquals(emptyList<Pair<String, String?>>(), (cleared as Either.Right).b.shown())
        assertEquals(null, card("card1"))
    }

    @Test
    fun aCardIsShownUnderItsAliasAndABlankAliasClearsIt() {
        add("card1")
        assertEquals(Either.Right("card1"), alias("card1"))
        assertEquals("Work", rename("card1", "Work"))
        assertEquals(Either.Right("Work"), alias("card1"))
        // A blank alias is stored as no alias, so the alias falls back to the card id.
        assertEquals(null, rename("card1", "  "))
        assertEquals(Either.Right("card1"), alias("card1"))
        // An unknown card has no alias and gives Right(null).
        assertEquals(Either.Right(null), alias("unknown"))
    }

    @Test
    fun removedCardsAreGoneAndTheOthersStay() {
        add("card1", "card2", "card3")
        RemoveCards(cards).await(RemoveCards.Params(setOf("card1", "card2"), mac))
        assertEquals(listOf(null, null, "card3"), listOf("card1", "card2", "card3").map { card(it)?.idTag })
    }
}
