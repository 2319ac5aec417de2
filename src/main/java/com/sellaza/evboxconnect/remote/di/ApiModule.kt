/*
 * Declares the Koin definitions for the data layer and exposes them as apiModules for the app's
 * Koin start. Singles are built once and handed out on every get(): the database is opened from
 * androidContext(), and its device and card DAOs feed the two repository implementations. Use
 * cases and card interactors are factories, so each injection builds a new instance whose
 * constructor parameters create<T>() resolves from this graph.
 */
package com.sellaza.evboxconnect.remote.di

import com.sellaza.evboxconnect.data.db.EVBRoomDatabase
import com.sellaza.evboxconnect.data.repository.card.CardRepositoryImpl
import com.sellaza.evboxconnect.data.repository.device.DeviceRepositoryImpl
import com.sellaza.evboxconnect.domain.cards.CardRepository
import com.sellaza.evboxconnect.domain.devices.DeviceRepository
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.domain.devices.update.GetAuthorizedDevicesUseCase
import com.sellaza.evboxconnect.domain.devices.update.UpdateDeviceUseCase
import com.sellaza.evboxconnect.domain.features.devices.usecases.DeleteMultipleDevice
import com.sellaza.evboxconnect.domain.features.devices.usecases.StoreDevice
import com.sellaza.evboxconnect.interactor.card.AddCard
import com.sellaza.evboxconnect.interactor.card.GetCard
import com.sellaza.evboxconnect.interactor.card.GetCardAlias
import com.sellaza.evboxconnect.interactor.card.GetCardsWithAlias
import com.sellaza.evboxconnect.interactor.card.RemoveCards
import com.sellaza.evboxconnect.interactor.card.UpdateCardAlias
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module.module
import org.koin.experimental.builder.create

/**
 * The data side of the graph: the selected charger, the local database and what reads and writes
 * it. One CurrentDevice is shared by every screen.
 */
object ApiModule {
    private val dataModule = module {
        single { CurrentDevice() }
        // androidContext() only resolves when an Android context was registered at Koin start.
        single { EVBRoomDatabase.getInstance(androidContext()) }
        single { get<EVBRoomDatabase>().getDeviceDao() }
        single { get<EVBRoomDatabase>().getCardDao() }
        // Bound to the interface, so callers ask for DeviceRepository. get() resolves the
        // constructor's parameter by its type.
        single<DeviceRepository> { DeviceRepositoryImpl(get()) }
        single<CardRepository> { CardRepositoryImpl(get()) }

        factory { create<GetAuthorizedDevicesUseCase>() }
        factory { create<StoreDevice>() }
        factory { create<DeleteMultipleDevice>() }
        factory { create<UpdateDeviceUseCase>() }

        factory { create<AddCard>() }
        factory { create<GetCard>() }
        factory { create<GetCardAlias>() }
        factory { create<GetCardsWithAlias>() }
        factory { create<RemoveCards>() }
        factory { create<UpdateCardAlias>() }
    }

    @JvmStatic
    val apiModules = listOf(dataModule)
}
