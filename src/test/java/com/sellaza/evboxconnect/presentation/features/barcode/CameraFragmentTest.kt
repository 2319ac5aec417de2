/*
 * Drives the barcode camera screens: setUp registers a back camera and grants the camera
 * permission. Each test then either walks from ChargerDetailActivity to a camera as a user would,
 * or mounts the charger detail graph straight at a camera with openCamera. show builds a frame and
 * feeds it to the BarcodeFragment's camera, and the tests then check where navigation went, what
 * the CameraViewModel holds and which snackbar message shows. Whichever opener runs reassigns
 * activity and navController, so an opener must come before show, click or message.
 */
package com.sellaza.evboxconnect.presentation.features.barcode

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.hardware.Camera
import android.os.Looper
import android.view.Menu
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.NavController
import androidx.navigation.NavGraph
import androidx.navigation.Navigation
import androidx.navigation.fragment.NavHostFragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import com.sellaza.barcode.BarcodeFragment
import com.sellaza.evboxconnect.R
import com.sellaza.evboxconnect.presentation.features.chargerDetail.ChargerDetailActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCamera
import standin.ChargerStandIn
import standin.connectedCharger
import java.time.Duration

/**
 * The camera screen of each flow, opened from the charger detail as a user does, or at its place in
 * the app's navigation graph. The preview frames come from Robolectric's camera shadow (640x480
 * NV21), each holding a barcode that ZXing's writer draws in the run.
 */
@RunWith(RobolectricTestRunner::class)
class CameraFragmentTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: AppCompatActivity
    private lateinit var navController: NavController

    @Before
    fun setUp() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
    }

    /** Lets the main thread run until the app's background work has handed back what [done] waits for. */
    private fun waitFor(done: () -> Boolean) {
        // Gives up silently after ten seconds, leaving the assertion that follows to report the
        // failure.
        val end = System.nanoTime() + 10_000_000_000
        while (!done() && System.nanoTime() < end) {
            // Runs queued main-thread work for 100 ms of looper time, then sleeps 10 ms of real
            // time so that background threads can progress.
            settle(Duration.ofMillis(100))
            Thread.sleep(10)
        }
    }

    private fun openChargerDetail(): ChargerStandIn {
        val charger = connectedCharger()
        activity = Robolectric.buildActivity(ChargerDetailActivity::class.java).setup().get()
        navController = Navigation.findNavController(activity, R.id.fragment)
        settle(Duration.ofSeconds(5))
        return charger
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        settle(Duration.ofSeconds(5))
    }

    private fun addCamera(facing: Int) =
        ShadowCamera.addCameraInfo(facing, Camera.CameraInfo().also { it.facing = facing })

    /** Opens the camera with the given graph as its scope, as the flow's screen does. */
    private fun openCamera(graphId: Int, vararg path: Int): CameraViewModel {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The container gets the id R.id.fragment, so show finds the NavHostFragment at the same
        // id that openChargerDetail uses.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.fragment })
        val host = NavHostFragment()
        activity.supportFragmentManager.beginTransaction().add(R.id.fragment, host).commitNow()
        navController = host.navController
        val graph = navController.navInflater.inflate(R.xml.charger_detail_graph)
        // Each id in path becomes the start destination of the graph reached so far, and the walk
        // descends whenever that id names a nested NavGraph, so the graph opens directly at the
        // last id.
        path.fold(graph) { parent, id -> parent.startDestination = id; parent.findNode(id) as? NavGraph ?: parent }
        // graphId is passed as a start argument and names the graph whose scope the camera screen
        // uses.
        navController.setGraph(graph, bundleOf("graphId" to graphId))
        settle()
        // Reads the CameraViewModel from that graph's ViewModelStore, so the assertions see the
        // graph-scoped instance.
        return ViewModelProvider(navController.getViewModelStoreOwner(graphId)).get(CameraViewModel::class.java)
    }

    private fun openCardCamera() = openCamera(R.id.cards_navigation, R.id.cards_navigation, R.id.cameraFragment)

    private fun openSatelliteCamera() = openCamera(R.id.satellite_navigation,
        R.id.installer_navigation, R.id.satellite_navigation, R.id.satelliteCameraFragment)

    private fun settle(time: Duration = Duration.ZERO) = shadowOf(Looper.getMainLooper()).idleFor(time)

    /** Hands the camera a preview frame holding the barcode, or none. */
    private fun show(text: String?, format: BarcodeFormat = BarcodeFormat.QR_CODE, size: Int = WIDTH * HEIGHT * 3 / 2) {
        // In NV21 the first WIDTH*HEIGHT bytes are luma, set here to -1 (0xFF, white), and the
        // rest are chroma, set to -128 (0x80, neutral); by default the frame holds 640*480*3/2 =
        // 460800 bytes.
        val frame = ByteArray(size) { if (it < WIDTH * HEIGHT) -1 else -128 }
        text?.let { MultiFormatWriter().encode(it, format, 400, 200) }?.let { matrix ->
            for (y in 0 until matrix.height) for (x in 0 until matrix.width) {
                // Dark modules become black luma pixels, centred in the frame: a 400x200 matrix
                // starts at row (480-200)/2 = 140 and column (640-400)/2 = 120.
                if (matrix[x, y]) frame[(y + (HEIGHT - matrix.height) / 2) * WIDTH + x + (WIDTH - matrix.width) / 2] = 0
            }
        }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment)!!.childFragmentManager.primaryNavigationFragment
        // Reads the camera that BarcodeFragment keeps in its private camera field, taken from the
        // fragment the nav host is currently showing.
        val camera = BarcodeFragment::class.java.getDeclaredField("camera").apply { isAccessible = true }.get(fragment) as Camera
        shadowOf(camera).invokePreviewCallback(frame)
        settle()
    }

    /**
     * Returns the Snackbar's text, or null while no snackbar is on screen.
     */
    private fun message() =
        activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun aCardIdReadFromAFrameLandsOnTheChargerAndInTheCardsList() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
        val charger = openChargerDetail()
        click(R.id.cards)
        click(R.id.add_new_card)
        assertEquals(R.id.cameraFragment, navController.currentDestination?.id)
        show("ABC123", BarcodeFormat.CODE_128)
        // A readable CODE_128 frame leaves the camera for the cards list and records the id in the
        // charger's cards as Accepted.
        assertEquals(R.id.yourCardsFragment, navController.currentDestination?.id)
        assertEquals("Accepted", charger.cards["ABC123"])
        val list = activity.findViewById<RecyclerView>(R.id.card_list)
        val shown = { (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.card_name)?.text.toString() } }
        waitFor { shown() == listOf("ABC123") }
        assertEquals(listOf("ABC123"), shown())
    }

    @Test
    fun aSatelliteSerialReadFromAFrameGoesOnToThePairing() {
        val charger = openChargerDetail()
        click(R.id.installer_mode)
        // Accepts the installer disclaimer with a six-digit security code, then picks the RF
        // option.
        click(R.id.installer_disclaimer_agreement)
        activity.findViewById<EditText>(R.id.installer_securitycode_input).setText("123456")
        click(R.id.installer_disclaimer_button)
        click(R.id.installer_mode_rf_option)
        click(R.id.basic_recycler_button)
        waitFor { navController.currentDestination?.id == R.id.newSatelliteFragment }
        // Fires the toolbar menu action with id Menu.NONE, which the next assertion expects to
        // open the satellite camera.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(Menu.NONE, 0)
        settle(Duration.ofSeconds(5))
        assertEquals(R.id.satelliteCameraFragment, navController.currentDestination?.id)
        // The satellite whose label is read is in the charger's reach, though its radio scan missed it.
        charger.satellites += ChargerStandIn.Satellite("ChargeBox", "123456", -65)
        // The label text B123456 with a trailing newline yields serial 123456, the name that the
        // new satellite list shows.
        show("B123456\n")
        assertEquals(R.id.newSatelliteFragment, navController.currentDestination?.id)
        val list = activity.findViewById<RecyclerView>(R.id.basic_recycler)
        waitFor { list.childCount > 0 && list.getChildAt(0).findViewById<TextView>(R.id.name).text == "123456" }
        // A scanned satellite starts out selected: the button pairs it.
        click(R.id.basic_recycler_button)
        waitFor { navController.currentDestination?.id == R.id.satelliteListFragment }
        // Pairing writes the type, serial and signal, joined by dots, into evb_RFModules.
        assertEquals("ChargeBox.123456.-65", charger.configuration["evb_RFModules"])
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aFrameWithNoBarcodeIsShownAndChangesNothing() {
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
        val cameraViewModel = openCardCamera()
        val overlay = activity.findViewById<View>(R.id.graphic_overlay)
        val drawing = { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).also { overlay.draw(Canvas(it)) }.getPixel(4, 4) }
        val empty = drawing()
        show(null)
        // A frame without a barcode still changes what the overlay draws, but no barcode,
        // navigation or message follows.
        assertNotEquals(empty, drawing())
        assertEquals(R.id.cameraFragment, navController.currentDestination?.id)
        assertNull(cameraViewModel.getBarcode().value)
        assertNull(message())
    }

    @Test
    fun satelliteTextOfTheWrongFormShowsTheMessageAtMostOnceEvery4Seconds() {
        val cameraViewModel = openSatelliteCamera()
        val wrongFormat = app.getString(R.string.satellite_wrong_format_error_message)
        // ABC123 is read but rejected as a satellite serial, so the wrong-format message shows.
        show("ABC123")
        assertEquals(wrongFormat, message())
        settle(Duration.ofSeconds(3))
        assertNull(message())
        show("ABC123")
        // A second wrong read at 3 s, inside the 4 s window, shows nothing.
        assertNull(message())
        settle(Duration.ofSeconds(1))
        show("ABC123")
        // At 4 s after the first message the window has passed, and the message shows again.
        assertEquals(wrongFormat, message())
        assertNull(cameraViewModel.getBarcode().value)
    }

    @Test
    fun cameraAndDetectorErrorsShowTheirMessage() {
        // The card flow asks for the front camera, which this phone lacks.
        openCardCamera()
        assertEquals(app.getString(R.string.barcode_scanner_failure_message), message())

        openSatelliteCamera()
        // A frame of only WIDTH = 640 bytes, far short of the 460800 a 640x480 NV21 frame holds,
        // makes the detector fail.
        show(null, size = WIDTH)
        assertEquals(app.getString(R.string.satellite_added_failure_message), message())
    }

    private companion object {
        const val WIDTH = 640
        const val HEIGHT = 480
    }
}
