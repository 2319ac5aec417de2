/*
 * Declares the abstract client API for EVB devices: scanning with startScan and stopScan,
 * connecting to and disconnecting from a device, and registering a state listener and
 * configuration callbacks. getInstance is the only shown way to obtain a client.
 */
package com.sellaza.evboxconfiguration.app.client

import android.content.Context
import com.sellaza.evboxconfiguration.ConfigurationCallback
import com.sellaza.evboxconfiguration.DeviceCallback
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBState

public abstract class EVBClient {
	public abstract class ClientException(message: String? = null) : Exception(message)

	/**
	 * A state of the client that is reported as an error; the message defaults to null.
	 */
	public abstract class ClientState(message: String? = null) : Exception(message)

	public abstract fun connect(device: EVBDevice)
	public abstract fun setStateListener(listener: (EVBState) -> Unit)
	public abstract fun stopScan()

	public abstract fun startScan(deviceCallback: DeviceCallback, timeout: Long)
	public abstract fun disconnect()

	public abstract fun addConfigurationCallback(configurationCallback: ConfigurationCallback?)

	public companion object {
		/**
		 * Builds a new EVBClientImpl on every call, so callers that need one shared client must
		 * keep the returned instance.
		 */
		public fun getInstance(context: Context): EVBClient = EVBClientImpl(context)
	}
}
