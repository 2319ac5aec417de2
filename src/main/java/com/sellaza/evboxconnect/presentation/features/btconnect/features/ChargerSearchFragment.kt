/*
 * Runs the checks a Bluetooth scan needs, in a fixed order, and then starts the scan on the
 * BTConnectViewModel it shares with the activity. First it requests location permissions through
 * Dexter; on full grant it checks that Bluetooth is enabled, and on Android S and above it also
 * checks the BLUETOOTH_SCAN permission. The two flags, permissionsGranted and readyToScan, must
 * both be true before startScanIfReady calls startScan. The hasDevices result sends the user to
 * charger selection or to the search result screen. A denied permission or a refusal to enable
 * Bluetooth navigates up. The scan is stopped in onStop.
 */
package com.sellaza.evboxconnect.presentation.features.btconnect.features

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.navigation.fragment.findNavController
import com.airbnb.lottie.LottieAnimationView
import com.sydalio.android.Sydalio
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.domain.common.Failure
import com.sellaza.evboxconnect.presentation.common.base.BaseFragment
import com.sellaza.evboxconnect.presentation.common.lifecycle.Event
import com.sellaza.evboxconnect.liveData.observe
import com.sellaza.evboxconnect.liveData.observeFailure
import com.sellaza.evboxconnect.liveData.startInfiniteAnimation
import com.sellaza.evboxconnect.presentation.common.views.ActionButton
import com.sellaza.evboxconnect.presentation.features.btconnect.BTConnectViewModel
import com.sellaza.evboxconnect.presentation.features.btconnect.hasDevices
import com.sellaza.evboxconnect.text.navigation.navigateSafely
import com.google.android.material.snackbar.Snackbar
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.listener.multi.BaseMultiplePermissionsListener
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.SnackbarOnAnyDeniedMultiplePermissionsListener
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Fragment that shows a 'loading' state while the BLE scan is running. Proceeds to the charger
 * selection if devices were found, or to the search result screen otherwise.
 */
class ChargerSearchFragment : BaseFragment() {
    /**
     * Set once Bluetooth is on and, on Android S and above, the scan permissions are granted;
     * together with permissionsGranted it gates startScanIfReady.
     */
    private var readyToScan = false
    /**
     * Set only by the Dexter listener, and only when every requested location permission is
     * granted.
     */
    private var permissionsGranted = false

    /**
     * sharedViewModel scopes the view model to the activity, so the other screens of the flow see
     * the same scan state.
     */
    private val btConnectViewModel: BTConnectViewModel by sharedViewModel()

    /**
     * Assigned in onCreate; requestLocationPermissions reads it from onViewCreated, which runs
     * later, so it is initialised by the time it is read.
     */
    lateinit var permissionGrantedListener: BaseMultiplePermissionsListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_basic_connect_flow, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        permissionGrantedListener = object : BaseMultiplePermissionsListener() {
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                // A null report, or any denied permission, leaves the flow; the snackbar listener
                // combined with this one shows its own message for the denial.
                if (report != null && report.areAllPermissionsGranted()) {
                    permissionsGranted = true
                    checkBluetoothState()
                } else {
                    findNavController().navigateUp()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showSearchingState()

        btConnectViewModel.disconnect()

        // Both observers are registered before requestLocationPermissions can lead to startScan,
        // so a scan result cannot arrive before anything observes it.
        observeFailure(btConnectViewModel.failureLiveData, ::handleFailure)
        observe(btConnectViewModel.hasDevices, ::handleScanningDone)

        requestLocationPermissions()
    }

    override fun onStop() {
        super.onStop()
        // Stopping in onStop also stops the scan when this fragment navigates away to a result
        // screen or goes to the background.
        btConnectViewModel.stopScan()
    }

    private fun checkBluetoothState() {
        val btAdapter = BluetoothAdapter.getDefaultAdapter()
        context?.let {
            // If Bluetooth is off, a system request to enable it is shown; the answer comes back
            // to onActivityResult under REQUEST_ENABLE_BT, which calls this method again on
            // RESULT_OK.
            if (!btAdapter.isEnabled) {
                startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE),
                    REQUEST_ENABLE_BT)
            } else {
                // Below Android S there is no BLUETOOTH_SCAN runtime permission, so scanning may
                // start at once; from S on, the permission must already be granted.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                    ContextCompat.checkSelfPermission(
                        it,
                        Manifest.permission.BLUETOOTH_SCAN
                    ) == PackageManager.PERMISSION_GRANTED) {
                    readyToScan = true
                    startScanIfReady()
                } else {
                    // Both permissions are requested together, and the answer arrives in
                    // onRequestPermissionsResult under BT_PERMISSION.
                    requestPermissions(
                        arrayOf(Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT),
                        BT_PERMISSION
                    )
                }
            }
        }
    }

    private fun requestLocationPermissions() {
        // Shows a snackbar with a button that opens the app settings when any permission is
        // denied. The composite listener below passes the same report to this listener and to
        // permissionGrantedListener.
        val permissionDeniedListener =
            SnackbarOnAnyDeniedMultiplePermissionsListener.Builder.with(view,
                    Sydalio.getString(R.string.permission_location_denied_text, ""))
                .withOpenSettingsButton(Sydalio.getString(R.string.permission_location_denied_btn, ""))
                .build()

        Dexter.withActivity(activity)
            .withPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .withListener(
                CompositeMultiplePermissionsListener(
                    permissionDeniedListener,
                    permissionGrantedListener
                )
            )
            .check()
    }

    /**
     * A null event or a null value from take() does nothing. True goes to charger selection and
     * false goes to the search result, each action passed along with this fragment's destination
     * id.
     */
    private fun handleScanningDone(available: Event<Boolean>?) {
        val hasDevices = available?.take()
        when {
            hasDevices == null -> {}
            hasDevices -> navigateSafely(
                R.id.chargerSearchFragment,
                SearchChargerDirections.actionToSelectCharger()
            )
            else -> navigateSafely(
                R.id.chargerSearchFragment,
                SearchChargerDirections.actionToSearchResult()
            )
        }
    }

    private fun handleFailure(failure: Failure?) {
    }

    /**
     * Only the Bluetooth-enable request is handled here; results for any other request code are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_ENABLE_BT -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        checkBluetoothState()
                    }
                    else -> {
                        // The snackbar is shown only while a view still exists, because
                        // requireView would throw otherwise; navigating up happens either way.
                        if (view != null) {
                            val snackBar = Snackbar.make(requireView(),
                                Sydalio.getString(R.string.bluetooth_failure_off_explanation, ""),
                                Snackbar.LENGTH_LONG)
                            snackBar.show()
                        }
                        findNavController().navigateUp()
                    }
                }
            }
        }
    }

    private fun showSearchingState() {
        // Sets the text through Sydalio
        Sydalio.setText(requireView().findViewById<TextView>(R.id.connect_flow_title),
            Sydalio.getString(R.string.bluetooth_searching_title, ""))
        requireView().findViewById<ActionButton>(R.id.connect_flow_button).visibility = View.GONE

        with(requireView().findViewById<LottieAnimationView>(R.id.connect_flow_animation)) {
            startInfiniteAnimation(R.raw.btpulse)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        if (requestCode == BT_PERMISSION) {
            // Folding from true requires every entry to be granted. An empty grantResults array,
            // an interrupted request, counts as not granted.
            val result = grantResults.isNotEmpty() && grantResults.fold(true) { a, v ->
                    a && v == PackageManager.PERMISSION_GRANTED
                }
            // On true, the flag is set and a scan starts if location was already granted. On
            // false, a toast is shown, the app settings are opened after a delay, and the fragment
            // navigates up.
            when (result) {
                true -> {
                    readyToScan = true
                    startScanIfReady()
                }
                false -> {
                    // The view can be null here; the toast and the settings page need a context
                    // taken from it, but navigateUp below runs in both cases.
                    with(view) {
                        if (this != null) {
                            Toast.makeText(context, "Nearby devices permission is needed", Toast.LENGTH_LONG).show()
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // The package URI built from this app's packageName makes the
                                // settings intent open this app's own details page.
                                data = Uri.fromParts("package", context.packageName, null)
                            }.also {
                                // The app's settings page opens 3 seconds (3000 ms) later, while
                                // the main thread goes on.
                                Handler(Looper.getMainLooper()).postDelayed({ context.startActivity(it) },
                                    3.toDuration(DurationUnit.SECONDS).inWholeMilliseconds)
                            }
                        }
                        findNavController().navigateUp()
                    }
                }
            }
            // Returning here keeps the handled BT_PERMISSION code away from super; any other
            // request code falls through to it.
            return
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun startScanIfReady() {
        // Both conditions are required: location access (permissionsGranted) and Bluetooth on
        // plus, on Android S and above, the scan permission (readyToScan). Both paths that set
        // readyToScan call this method.
        if (permissionsGranted && readyToScan) {
            btConnectViewModel.startScan()
        }
    }

    companion object {
        /**
         * These request codes tell the Bluetooth-enable activity result apart from the runtime
         * permission result in their callbacks.
         */
        private const val REQUEST_ENABLE_BT = 8877
        private const val BT_PERMISSION = 85
    }
}
