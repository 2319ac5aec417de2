/*
 * Starts Koin when the process is created, plants a crash-reporting Timber tree, and ties the
 * client's connection to process visibility: it connects to the authorized device when the app
 * comes to the foreground and disconnects when it goes to the background.
 */
package com.sellaza.evboxconnect

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.sydalio.android.SydalioApplication
import com.sellaza.evboxconfiguration.app.client.EVBClient
import com.sellaza.evboxconnect.di.Modules
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import org.koin.android.ext.android.inject
import org.koin.android.ext.android.startKoin
import org.koin.android.logger.AndroidLogger
import timber.log.Timber

class MainApplication : SydalioApplication() {

    /**
     * Resolved lazily on first read, which happens only inside the lifecycle callbacks, so
     * startKoin must run before any callback fires.
     */
    private val evbClient: EVBClient by inject()
    private val currentDevice: CurrentDevice by inject()

    override fun onCreate() {
        super.onCreate()

        startKoin(this, Modules.getModules(), logger = AndroidLogger(true))

        Timber.plant(CrashReportingTree(this))

        ProcessLifecycleOwner.get().lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onStart(owner: LifecycleOwner) {
                // If no device is authorized or it has no evbDevice, nothing connects, though
                // onStop still calls disconnect.
                currentDevice.getAuthorizedDevice()?.evbDevice?.let {
                    evbClient.connect(it)
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                evbClient.disconnect()
            }
        })
    }
}
