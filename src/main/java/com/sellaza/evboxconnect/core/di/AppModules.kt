/*
 * Declares the Koin dependency graph: shared singletons and a preferences factory,
 * constructor-built view models, and view models whose arguments are read from Koin properties by
 * key. Only the list at the bottom is visible outside this file.
 */
@file:JvmName("AppModules")

package com.sellaza.evboxconnect.core.di

import android.preference.PreferenceManager
import androidx.lifecycle.MutableLiveData
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconnect.ui.components.DialogModel
import com.sellaza.evboxconnect.util.once.ConsumableValue
import com.sellaza.evboxconnect.presentation.features.barcode.CameraViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailViewModel
import com.sellaza.evboxconnect.presentation.features.chargerDetail.settings.led.LEDSettingsViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.disclaimer.DisclaimerViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.phaserotation.PhaseRotationViewModel
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteViewModel
import com.sellaza.evboxconnect.presentation.features.welcome.WelcomeViewModel
import com.sellaza.evboxconnect.presentation.features.wifiFlow.WifiViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.ext.koin.viewModel
import org.koin.dsl.module.Module
import org.koin.dsl.module.module
import org.koin.experimental.builder.create

private val commonModule = module {
    // One instance for the whole app, so every class that injects this LiveData type posts to and
    // observes the same dialog stream.
    single { MutableLiveData<ConsumableValue<out DialogModel>>() }
    single { EVBClient.getInstance(androidContext()) }
    // get() resolves the Context that androidContext registered, and the factory repeats the
    // lookup on each injection.
    factory { PreferenceManager.getDefaultSharedPreferences(get()) }
}

private val featureModule = module {
    // create builds the class through its constructor, resolving each parameter by type from the
    // loaded modules.
    viewModel { create<BTConnectViewModel>() }

    viewModel { create<WelcomeViewModel>() }

    viewModel { create<ChargerDetailViewModel>() }

    viewModel { create<WifiViewModel>() }

    viewModel { create<CameraViewModel>() }

    // A factory gives a new instance on each request, not one retained as a ViewModel. Its
    // argument comes from the CURRENT_DEVICE property, so that property must be set before this is
    // resolved.
    factory { DisclaimerViewModel(getProperty("CURRENT_DEVICE")) }

    factory {
        PhaseRotationViewModel(
            getProperty("CURRENT_DEVICE"),
            getProperty("EVB_FUNCTION_CALLED"),
            getProperty("LOADING_DATA"),
            getProperty("SHOW_ALERT")
        )
    }

    factory {
        SatelliteViewModel(
            getProperty("PAIRED_SATELLITES"),
            getProperty("CURRENT_DEVICE"),
            getProperty("EVB_FUNCTION_CALLED"),
            getProperty("LOADING_DATA")
        )
    }
}

/**
 * Uses the same property-driven pattern, declared under its own module path.
 */
private val ledSettingsModule: Module = module("LedSettingsScope") {
    factory {
        LEDSettingsViewModel(
            getProperty("CURRENT_DEVICE"),
            getProperty("EVB_FUNCTION_CALLED"),
            getProperty("LOADING_DATA")
        )
    }
}

/**
 * The three private modules are exposed only through this list.
 */
val modules = listOf(commonModule, featureModule, ledSettingsModule)
