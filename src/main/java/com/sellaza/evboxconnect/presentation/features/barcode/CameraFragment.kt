/*
 * Reads barcodes and, once a read passes validation, stores it in a view model shared through the
 * navigation graph given by args.graphId, then navigates up. The is2d argument chooses between the
 * satellite case and the card case. It decides the result of isBackCamera, the title, the hint,
 * whether the button shows, the validation rule and the error text. A flag makes sure only the
 * first accepted read is handled.
 */
package com.sellaza.evboxconnect.presentation.features.barcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.sydalio.android.Sydalio
import com.sellaza.barcode.BarcodeFragment
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.common.views.Button
import com.sellaza.evboxconnect.text.navigation.SafeNavigateKt.safeNavigate
import com.google.android.material.snackbar.Snackbar
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * A fragment that shows the camera and reads barcodes, either for adding a card or for a satellite.
 * Which case applies depends on the [is2d] argument.
 */
class CameraFragment : BarcodeFragment() {

    private val args: CameraFragmentArgs by navArgs()
    /**
     * Scoped to the view model store of the graph args.graphId, so any destination in that graph
     * that asks the same owner gets this instance, and the barcode set here outlives this
     * fragment.
     */
    private val cameraViewModel: CameraViewModel by sharedViewModel(from = { findNavController().getViewModelStoreOwner(args.graphId) })
    /**
     * Lazy because requireContext only works once the fragment is attached.
     */
    private val cardAliasLength: Int by lazy { requireContext().resources.getInteger(R.integer.card_alias_length) }
    /**
     * Once true, every later onText call returns at once, so setBarcode and navigateUp run at most
     * once per fragment instance.
     */
    private var barcodeHandled = false

    override fun onText(text: String?) {
        if (barcodeHandled) {
            return
        }
        text?.let {
            if (isBackCamera()) { // Satellite case
                if (!cameraViewModel.isValidBarcode(text)) {
                    // This lets the wrong-format snackbar appear at most once every four seconds;
                    // an invalid read returns either way.
                    if (cameraViewModel.canIShowMoreErrors()) {
                        // Shows a snackbar saying wrong format barcode.
                        Snackbar.make(requireView(), Sydalio.getString(R.string.satellite_wrong_format_error_message, ""), Snackbar.LENGTH_SHORT).show()
                    }
                    return
                }
            } else { // Add card case
                // A card read that contains a dash or is longer than cardAliasLength is dropped
                // with no message, and scanning goes on.
                if (cameraViewModel.hasInvalidFormat(text, cardAliasLength)) {
                    return
                }
            }
            // Set before navigating, so a read that arrives during navigation cannot store a
            // second barcode.
            barcodeHandled = true
            cameraViewModel.setBarcode(text)
            findNavController().navigateUp()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_scan_barcode, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // UI for the add card case
        if (!isBackCamera()) {
            requireView().findViewById<TextView>(R.id.scan_title).text = Sydalio.getString(R.string.barcode_scanner_card_title, "")
            requireView().findViewById<TextView>(R.id.hint).text = Sydalio.getString(R.string.barcode_scanner_card_hint, "")

            requireView().findViewById<Button>(R.id.button).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.button).setText(Sydalio.getString(R.string.barcode_scanner_card_button, ""))
            requireView().findViewById<Button>(R.id.button).setOnClickListener {
                safeNavigate(
                    this,
                    R.id.cameraFragment,
                    R.id.action_cameraFragment_to_cardAddFragment
                )
            }
        } else { // UI for the satellite case
            requireView().findViewById<TextView>(R.id.scan_title).text = Sydalio.getString(R.string.satellite_scan_satellite_title, "")
            requireView().findViewById<TextView>(R.id.hint).text = Sydalio.getString(R.string.satellite_scan_satellite_hint, "")
            requireView().findViewById<Button>(R.id.button).visibility = View.GONE
        }
    }

    /**
     * Every case split in this class keys off this value; is2d true is the satellite case.
     */
    override fun isBackCamera() = args.is2d

    override fun onError(e: java.lang.Exception) {
        val errorMsg = if (isBackCamera()) {
            Sydalio.getString(R.string.satellite_added_failure_message, "") // Satellite case
        } else {
            Sydalio.getString(R.string.barcode_scanner_failure_message, "") // Add card case
        }

        // Don't show an error message when the exception has no message.
        e.message?.let {
            Snackbar.make(requireView(), errorMsg, Snackbar.LENGTH_SHORT).show()
        }
    }
}
