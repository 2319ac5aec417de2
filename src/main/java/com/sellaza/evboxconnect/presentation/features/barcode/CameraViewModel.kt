package com.sellaza.evboxconnect.presentation.features.barcode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sellaza.evboxconnect.presentation.features.installermode.satellite.SatelliteViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * This is the viewmodel for the Barcode Fragment ([CameraFragment])
 * It handles all the logic of showing error messages when reading invalid barcodes
 */
class CameraViewModel : ViewModel() {

    private var canShowErrors = true
    private val barcode = MutableLiveData<String>()

    /**
     * Checks that the barcode read matches the satellite barcode pattern.
     *
     * @return True if it has a valid format.
     */
    internal fun isValidBarcode(value: String) = SatelliteViewModel.barcodePattern.matches(value)

    /**
     * A card barcode is invalid when it contains a dash or is longer than [maxLength].
     */
    internal fun hasInvalidFormat(barcode: String, maxLength: Int): Boolean {
        // With maxLength 8, "1234-567" fails on the dash and a 9-character value fails on length;
        // an empty string passes.
        return barcode.contains("-") || barcode.length > maxLength
    }

    /**
     * When reading barcodes that doesn't follow the required format, this errors are shown in a snackbar.
     * But there is a mechanism that only allows to show these snackbar with error message once every 4 seconds.
     * So this function only returns true every 4 seconds.
     *
     * @return True if more error messages can be shown
     */
    internal fun canIShowMoreErrors(): Boolean {
        // The current flag is read before it is cleared, so the first call returns true and every
        // call in the next 4000 ms returns false. The reset coroutine is cancelled along with
        // viewModelScope.
        val showErrors = canShowErrors
        if (showErrors) {
            canShowErrors = false
            viewModelScope.launch {
                delay(4000L)
                canShowErrors = true
            }
        }
        return showErrors
    }

    /**
     * Sets barcode to LiveData.
     *
     * @see getBarcode
     */
    internal fun setBarcode(barcodeValue: String) {
        barcode.value = barcodeValue
    }

    /**
     * Clears the stored [barcode].
     */
    internal fun clearBarcode() {
        // Observers receive null and must handle it; afterwards a new observer does not get the
        // previous barcode again.
        barcode.value = null
    }

    /**
     * Barcode stored for observers.
     *
     * @see setBarcode
     * @see clearBarcode
     */
    internal fun getBarcode(): LiveData<String> {
        return barcode
    }
}
