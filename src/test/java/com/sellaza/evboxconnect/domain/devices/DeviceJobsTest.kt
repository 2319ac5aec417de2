/*
 * Exercises the stored-charger use cases against a Room database that freshDatabase reopens for
 * each test instance. Every call goes through await, so it runs as the app runs it and hands back
 * its Either. store saves a charger and then waits one second, and stored reads the list back. The
 * tests chain these with updates, deletions and card jobs to check what each use case leaves in
 * the table.
 */
package com.sellaza.evboxconnect.domain.devices

import android.os.SystemClock
import com.sellaza.evboxconfiguration.app.client.EvbDeviceClient
import com.sellaza.evboxconfiguration.domain.models.EVBCard
import com.sellaza.evboxconnect.data.repository.card.CardRepositoryImpl
import com.sellaza.evboxconnect.data.repository.device.DeviceRepositoryImpl
import com.sellaza.evboxconnect.domain.common.Either
import com.sellaza.evboxconnect.domain.common.UseCase
import com.sellaza.evboxconnect.domain.common.await
import com.sellaza.evboxconnect.domain.common.freshDatabase
import com.sellaza.evboxconnect.domain.devices.authorized.model.AuthorizedDevice
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.domain.devices.update.GetAuthorizedDevicesUseCase
import com.sellaza.evboxconnect.domain.devices.update.UpdateDeviceUseCase
import com.sellaza.evboxconnect.domain.features.devices.usecases.DeleteDevice
import com.sellaza.evboxconnect.domain.features.devices.usecases.DeleteMultipleDevice
import com.sellaza.evboxconnect.domain.features.devices.usecases.StoreDevice
import com.sellaza.evboxconnect.interactor.card.AddCard
import com.sellaza.evboxconnect.interactor.card.GetCard
import com.sellaza.evboxconnect.interactor.card.UpdateCardAlias
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
    /**
     * JUnit builds a new instance for each test method, so each test starts by closing and
     * reopening the database singleton.
     */
    private val database = freshDatabase()
    private val devices = DeviceRepositoryImpl(database.getDeviceDao())
    private val cards = CardRepositoryImpl(database.getCardDao())

    /**
     * Every test charger is named EVB- plus its mac and has signal -60; the last argument comes
     * back as isEsp32 true in the first test.
     */
    private fun charger(mac: String, alias: String? = null) = EvbDeviceClient("EVB-$mac", alias, mac, -60, null, true)

    private fun store(mac: String, password: String = "1234") {
        StoreDevice(devices).await(StoreDevice.Params(charger(mac), password))
        // Puts one second between stores, which the most-recently-used ordering in the first test
        // relies on.
        SystemClock.sleep(1000)
    }

    private fun stored(): List<AuthorizedDevice> =
        (GetAuthorizedDevicesUseCase(devices).await(UseCase.None()) as Either.Right).b

    @Test
    fun storedChargersAreListedMostRecentlyUsedFirstAndUpdated() {
        store("A")
        store("B")
        assertEquals(listOf("B", "A"), stored().map { it.evbDevice.macAddress })

        // An update with a new alias and code also counts as use, so A moves back to the front.
        UpdateDeviceUseCase(devices).await(UpdateDeviceUseCase.Params(charger("A", "Garage"), "5678"))
        val first = stored().first()
        assertEquals(listOf("A", "Garage", "5678", true), first.evbDevice.run { listOf(macAddress, alias, first.authorization, isEsp32) })
        assertEquals(listOf("A", "B"), stored().map { it.evbDevice.macAddress })
    }

    @Test
    fun theCurrentChargerIsTheStoredOneWithItsCodeUntilCleared() {
        store("A", "4321")
        // CurrentDevice holds the device it was given until clearAuthorizedDevice drops it.
        val current = CurrentDevice().apply { setAuthorizedDevice(stored().single()) }
        assertEquals(listOf("A", "EVB-A", "4321"), current.getAuthorizedDevice()!!.run { listOf(evbDevice.macAddress, evbDevice.name, authorization) })
        current.clearAuthorizedDevice()
        assertNull(current.getAuthorizedDevice())
    }

    @Test
    fun forgottenChargersTakeTheirCardsWithThem() {
        listOf("A", "B", "C").forEach { store(it) }
        AddCard(cards).await(AddCard.Params(EVBCard("card1"), "A"))
        // Deleting A and B also removes card1, which belonged to A.
        DeleteMultipleDevice(devices).await(DeleteMultipleDevice.Params(listOf("A", "B")))
        assertEquals(listOf("C"), stored().map { it.evbDevice.macAddress })
        // A missing card is a Right holding null, not a failure.
        assertEquals(Either.Right(null), GetCard(cards).await(GetCard.Params("A", "card1")))

        DeleteDevice(devices).await(DeleteDevice.Params("C"))
        assertEquals(emptyList<AuthorizedDevice>(), stored())
    }

    @Test
    fun reconnectingToAStoredChargerKeepsItsCards() {
        store("A")
        AddCard(cards).await(AddCard.Params(EVBCard("card1"), "A"))
        UpdateCardAlias(cards).await(UpdateCardAlias.Params("A", "card1", "Mine"))
        // Storing the same mac again with a new code updates the single row and leaves its cards
        // untouched.
        store("A", "9999")
        assertEquals("Mine", (GetCard(cards).await(GetCard.Params("A", "card1")) as Either.Right).b?.alias)
        assertEquals("9999", stored().single().authorization)
    }
}
