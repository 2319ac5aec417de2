package com.sellaza.evboxconnect

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.preference.PreferenceManager
import com.sellaza.evboxconnect.data.db.EVBRoomDatabase
import com.sydalio.server.TranslationServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its host would, under Robolectric: the application of the manifest, then the
 * launcher activity, and the activity that one hands on to; writes a PNG of the screen that shows.
 * What the app stores (shared preferences, database) is kept in target/appdata between runs, so
 * that a second run is the app's next start. Run by the README's start command, not by the test
 * suite (its name does not end in Test).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    private val kept = listOf("shared_prefs", "databases")

    companion object {
        private var translations: TranslationServer? = null

        /** The translation server stand-in, up before the application syncs with it. */
        @BeforeClass
        @JvmStatic
        fun startServers() {
            translations = TranslationServer(File("../src/main/assets/sydalio_settings.sydalio").inputStream())
            System.setProperty("sydalio.server", translations!!.url())
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            translations?.stop()
        }
    }

    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val store = File(System.getProperty("app.data.dir", "target/appdata")).absoluteFile
        kept.forEach { File(store, it).takeIf(File::exists)?.copyRecursively(File(context.dataDir, it), true) }

        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
            ?: error("the manifest declares no launcher activity yet")
        var activity = launch(launch)
        shadowOf(activity).nextStartedActivity?.let { activity = launch(it) }
        screenshot(activity)

        PreferenceManager.getDefaultSharedPreferences(context).edit().commit()
        EVBRoomDatabase.getInstance(context).close()
        store.deleteRecursively()
        kept.forEach { File(context.dataDir, it).takeIf(File::exists)?.copyRecursively(File(store, it)) }
    }

    private fun launch(intent: android.content.Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        // Lets the work the screen started on other threads (database, charger) come back.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        return activity
    }

    private fun screenshot(activity: Activity) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("screens.dir", "target/screens"), "start.png").absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The screen that shows (${activity.javaClass.simpleName}): $file")
    }
}
