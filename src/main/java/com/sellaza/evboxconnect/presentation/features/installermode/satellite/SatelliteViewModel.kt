package com.sellaza.evboxconnect.presentation.features.installermode.satellite

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.sellaza.evboxconfiguration.app.client.SendFailedState
import com.sellaza.evboxconfiguration.app.client.TimeoutState
import com.sellaza.evboxconfiguration.domain.models.EVBDevice
import com.sellaza.evboxconfiguration.domain.models.EVBSatellite
import com.sellaza.evboxconfiguration.domain.models.SatelliteType
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.domain.devices.update.CurrentDevice
import com.sellaza.evboxconnect.connection.mapping.ConnectionType
import com.sellaza.evboxconnect.connection.mapping.SatelliteMapper
import com.sellaza.evboxconnect.presentation.common.base.BaseViewModel
import com.sellaza.evboxconnect.liveData.retryAuthorization
import com.sellaza.evboxconnect.ui.components.RssiIconMapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SatelliteViewModel(
    pairedSatellitesViewModels: MutableLiveData<List<SatelliteItem>>,
    private val currentDevice: CurrentDevice,
    failure: MutableLiveData<Failure?>,
    isLoadingData: MutableLiveData<Boolean>
) : BaseViewModel() {

    companion object {
        /**
         * Pattern to extract the serial identifier from the scanned sequence
         */
        val barcodePattern = "([b]([0-9]{1,20}))\\n$".toRegex(RegexOption.IGNORE_CASE)
    }

    private val pairedSatellites: MutableLiveData<List<SatelliteItem>> = pairedSatellitesViewModels
    override val failureLiveData: MutableLiveData<Failure?> = failure
    override val loadingLiveData: MutableLiveData<Boolean> = isLoadingData

    val scanning: MutableLiveData<Boolean> = MutableLiveData()
    val scannedSatellites: MutableLiveData<List<SatelliteItem>> = MutableLiveData()
    val pairing: MutableLiveData<Boolean> = MutableLiveData()
    val newSatellite: MutableLiveData<SatelliteItem> = MutableLiveData()

    val pairingSucceeded: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Last blink time per satellite id, used by ClickDebouncer to drop repeated blinks.
     */
    private val lastBlinkTimes = HashMap<String, Long>()

    private fun clearTransientState() {
        scanning.postValue(null)
        newSatellite.postValue(null)
        pairingSucceeded.postValue(null)
        pairing.postValue(null)
    }

    // region Interaction Methods

    /**
     * Attempt to pair a satellite again
     */
    fun retryPairing() {
        pairingSucceeded.postValue(null)
        // Requires pairSatellite to have run at least once, because the lateinit fields throw if
        // they are read before being set.
        pairSatellite(tempMessage, tempSatellitesBeingPaired, tempSelectedSatelliteIds)
    }

    /**
     * Scan for nearby satellites
     */
    fun scanSatellites() {
        setNavigating(true)
        scanning.postValue(null)
        currentDevice.authorizedDevice?.run {
            evbDevice?.triggerRFScan(
                40,
                object : EVBDevice.EVBCallback<List<EVBSatellite>?> {
                    override fun onResponse(list: List<EVBSatellite>?) {
                        var toList: List<SatelliteItem>? = null
                        viewModelScope.launch(Dispatchers.Default) {
                            // Drops satellites whose serial number is already in the scanned list,
                            // so repeated scans only add new ones to those listed before; paired
                            // satellites are left out.
                            toList =
                                list
                                    ?.filter { satellite ->
                                        scannedSatellites.value?.firstOrNull { it.id == satellite.serialnumber } == null
                                    }
                                    ?.map { SatelliteMapper.toViewModel(it, ConnectionType.RF) }
                                    ?.let { scannedSatellites.value.orEmpty().plus(it) }
                                    ?.filter { item -> pairedSatellites.value.orEmpty().none { it.id == item.id } }
                                    ?.toMutableList()
                                    ?: ArrayList()

                            // LiveData.value may only be set on the main thread, so the mapping
                            // runs on Default and the results are published here.
                            launch(Dispatchers.Main) {
                                setLoading(false)
                                if (toList.isNullOrEmpty()) {
                                    scanning.value = false
                                    // Cleared after delivery, so the retry's new search screen
                                    // does not take this result as its own.
                                    scanning.postValue(null)
                                } else {
                                    scanning.value = true
                                    // The transient nulls are posted and arrive after this block.
                                    // Observers therefore see scanning=true first, then null.
                                    clearTransientState()
                                    scannedSatellites.value = toList
                                }
                            }
                        }
                    }

                    override fun onError(throwable: Throwable) {
                        viewModelScope.launch(Dispatchers.Main) {
                            when (throwable) {
                                is SendFailedState -> handleFailure(RetryableFailure)
                                is TimeoutState -> handleFailure(DeviceFailure)
                                else -> {
                                    // Errors other than a failed send or a time-out go through
                                    // re-authorization, which reruns the whole scan on success.
                                    currentDevice.authorizedDevice?.retryAuthorization(
                                        throwable = throwable,
                                        onSuccess = ::scanSatellites,
                                        onFailure = {
                                            handleFailure(UnauthorizedFailure)
                                            scanning.value = false
                                            scanning.postValue(null)
                                            setLoading(false)
                                            setNavigating(false)
                                        })
                                }
                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Add a satellite that was manually entered to the list of scanned items
     *
     * @param barcode The barcode representing the satellite
     */
    fun onNewBarcode(barcode: String) {
        viewModelScope.launch(Dispatchers.Default) {
            val allSatellites = (pairedSatellites.value ?: emptyList()).plus(
                scannedSatellites.value ?: emptyList()
            )
            // Only the first match is used. A barcode that does not match the pattern adds nothing.
            val match = barcodePattern.findAll(barcode).firstOrNull()?.groups?.get(2)?.value?.trim()
                ?: return@launch

            // A known id, either paired or scanned, only fires the one-shot pairing=true event. No
            // item is added.
            allSatellites.find { it.id == match }?.run {
                withContext(Dispatchers.Main) {
                    // Setting the value on Main delivers true at once. The posted null runs later
                    // and clears it, so observers see a one-shot event rather than a sticky state.
                    pairing.value = true
                    pairing.postValue(null)
                }
            } ?: run {
                // A copy is made so the LiveData receives a new list instead of a mutated one.
                val modifiableList = scannedSatellites.value.orEmpty().toMutableList()
                val newItem =
                    SatelliteItem(
                        match,
                        match,
                        SatelliteType.ChargeBox.value,
                        ConnectionType.RF,
                        RssiIconMapper.getRssiIcon(Int.MIN_VALUE)
                    )

                // The manually entered satellite goes at the top of the scanned list.
                modifiableList.add(0, newItem)

                withContext(Dispatchers.Main) {
                    pairing.value = false
                    pairing.postValue(null)
                    scannedSatellites.value = modifiableList
                    newSatellite.value = newItem
                    newSatellite.postValue(null)
                }
            }
        }
    }

    /**
     * Unpair the selected satellites by pairing again only the other paired RF satellites
     *
     * @param selectedSatelliteIds The Ids of the satellites to unpair from the charger
     */
    fun unpairSelectedSatellites(selectedSatelliteIds: HashSet<String>) {
        setNavigating(true)
        setLoading(true)
        val entries = ArrayList<SatelliteItem>()
        val buffer = StringBuffer()

        // An empty selection makes no device call and only resets the navigation and loading
        // flags.
        if (selectedSatelliteIds.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.Default) {
                // The payload lists the paired RF satellites that remain, so unpairing is done by
                // pairing the remainder. If every one is selected, an empty payload is sent.
                pairedSatellites.value?.filter { it.connectionType == ConnectionType.RF }?.forEach {
                    if (!selectedSatelliteIds.contains(it.id)) {
                        buffer.append("${SatelliteMapper.toPairPayload(it)},")
                        entries.add(it)
                    }
                }

                // The blank check keeps setLength from receiving -1 on an empty buffer. For
                // example, "a,b," becomes "a,b".
                if (buffer.isNotBlank()) {
                    // Remove the last comma delimiter
                    buffer.setLength(buffer.length - 1)
                }
                launch(Dispatchers.Main) {
                    pairSatellite(buffer.toString(), entries, selectedSatelliteIds)
                }
            }
        } else {
            setNavigating(false)
            setLoading(false)
        }
    }

    /**
     * Pair all selected satellites
     *
     * @param selectedSatelliteIds The Ids of the satellites that are selected
     */
    fun pairSelectedSatellites(selectedSatelliteIds: HashSet<String>) {
        setNavigating(true)
        val entries = ArrayList<SatelliteItem>()
        val buffer = StringBuffer()
        viewModelScope.launch(Dispatchers.Default) {
            // Append existing paired satellites
            pairedSatellites.value?.filter { it.connectionType == ConnectionType.RF }?.forEach {
                buffer.append("${SatelliteMapper.toPairPayload(it)},")
                entries.add(it)
            }

            if (selectedSatelliteIds.isNotEmpty()) {
                scannedSatellites.value?.filter { it.connectionType == ConnectionType.RF }?.forEach {
                    if (selectedSatelliteIds.contains(it.id)) {
                        buffer.append("${SatelliteMapper.toPairPayload(it)},")
                        entries.add(it)
                    }
                }
            }

            if (buffer.isNotBlank()) {
                // Remove the last comma delimiter
                buffer.setLength(buffer.length - 1)
            }
            launch(Dispatchers.Main) {
                pairSatellite(buffer.toString(), entries, selectedSatelliteIds)
            }
        }
    }
    // endregion

    // region Helper Methods

    /**
     * Retrieves the message in case we have a recoverable error
     */
    private lateinit var tempMessage: String

    /**
     * Retrieves the entries in case we have a recoverable error
     */
    private lateinit var tempSatellitesBeingPaired: MutableList<SatelliteItem>

    /**
     * Retrieves the Ids of the satellites that are selected in case we have a recoverable error
     */
    private lateinit var tempSelectedSatelliteIds: HashSet<String>

    /**
     * Pair a set of satellites with the current charger
     *
     * @param message The encoded message to pair the satellites
     * @param satellites The set of satellites that are currently being paired
     * @param ids The Ids of the satellites selected
     */
    private fun pairSatellite(
        message: String,
        satellites: MutableList<SatelliteItem>,
        ids: HashSet<String>
    ) {
        // Kept so that retryPairing can resend exactly the same payload and entries.
        tempMessage = message
        tempSatellitesBeingPaired = satellites
        tempSelectedSatelliteIds = ids

        currentDevice.authorizedDevice?.run {
            evbDevice?.pairSatellite(message, object : EVBDevice.EVBCallback<Boolean?> {
                override fun onResponse(response: Boolean?) {
                    if (response == true) {
                        // The payload only carries RF satellites, so every RS satellite from both
                        // lists is appended to rebuild the paired list. This mutates the caller's
                        // entries list.
                        satellites.addAll(
                            pairedSatellites.value.orEmpty().plus(
                                scannedSatellites.value.orEmpty()
                            ).filter { existing ->
                                existing.connectionType == ConnectionType.RS
                            }
                        )
                        pairedSatellites.value = satellites
                        // Set to true when the device confirms pairing, and to false for any other
                        // response, including null.
                        pairingSucceeded.value = true
                    } else {
                        pairingSucceeded.value = false
                    }
                    setLoading(false)
                }

                override fun onError(throwable: Throwable) {
                    when (throwable) {
                        is SendFailedState -> handleFailure(RetryableFailure)
                        is TimeoutState -> handleFailure(DeviceFailure)
                        else -> {
                            currentDevice.authorizedDevice?.retryAuthorization(
                                throwable = throwable,
                                onSuccess = { pairSatellite(message, satellites, ids) },
                                onFailure = {
                                    handleFailure(UnauthorizedFailure)
                                    pairingSucceeded.value = false
                                    pairingSucceeded.postValue(null)
                                    setLoading(false)
                                    setNavigating(false)
                                }
                            )
                        }
                    }
                }
            })
        }
    }

    /**
     * Blink a satellite to identify it
     *
     * @param id The satellite serial number
     * @param type The blink type to be set on the target satellite
     */
    fun blinkSatellite(id: String, type: String) {
        // Verify debouncing timing
        if (ClickDebouncer.isAllowed(lastBlinkTimes, id)) {
            currentDevice.authorizedDevice?.run {
                evbDevice?.blinkSatellite(
                    id,
                    type,
                    object : EVBDevice.EVBCallback<Void?> {
                        override fun onResponse(response: Void?) {
                            // Ignore
                        }

                        override fun onError(throwable: Throwable) {
                            // Ignore
                        }
                    }
                )
            }
        }
    }

    // endregion

}
