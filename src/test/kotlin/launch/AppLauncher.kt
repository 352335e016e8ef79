/*
 * Runs the whole app under Robolectric as one JUnit test. Class-level setup starts a single
 * ContentServer that also carries the AdServer and CollectorServer routes, on the port of the
 * bundled config's serverUrl, so the app's own requests reach it without any setting changed. The
 * test builds the launcher activity, prints the visible texts of its window and of the latest
 * dialog, and draws the decor view into a PNG. Class-level teardown runs after the test, so its
 * printed request list covers the whole launch.
 */
package launch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonParser
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import servers.AdServer
import servers.CollectorServer
import servers.ContentServer
import servers.StandInServer
import java.io.File
import java.net.URI

/**
 * The program's start under Robolectric (the Android host): run only by the README's start command,
 * `mvn -B -q test -Dtest=AppLauncher`. Starts the stand-in servers, launches the manifest's
 * application and launcher activity, prints what the screen shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    companion object {
        private var server: StandInServer? = null

        /** The content, ad and analytics stand-ins, on the bundled config's serverUrl setting. */
        @JvmStatic
        @BeforeClass
        fun startServers() {
            val config = JsonParser.parseString(File("src/main/assets/config.json").readText()).asJsonObject
            // Only the port of serverUrl is used; for example, a URL ending in :8080/ gives 8080.
            // URI.port is -1 when the URL names no port.
            val port = URI(config.get("serverUrl").asString).port
            server = ContentServer(port).also {
                // The ad and collector routes go into the same server before start, so one port
                // answers all three kinds of request from the first one on.
                AdServer.install(it)
                CollectorServer.install(it)
                it.start()
                println("Stand-in servers on ${it.baseUrl}")
            }
        }

        @JvmStatic
        @AfterClass
        fun stopServers() {
            println("Requests served: ${server?.received?.map { it.method + " " + it.path }}")
            server?.stop()
        }
    }

    @Test
    fun start() {
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName("tv.floatleft.flicore.ui.MobileActivity") as Class<Activity>
        // setup() takes the activity through create, start, resume and visible before get()
        // returns it, so its window and views exist when they are read.
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        val root = activity.window.decorView
        println("Activity: ${activity.javaClass.name}")
        printTexts("Screen", root)
        // Only the most recent dialog is printed. When no dialog was shown, getLatestDialog
        // returns null and this step does nothing.
        ShadowDialog.getLatestDialog()?.let { dialog ->
            dialog.window?.decorView?.let { printTexts("Dialog", it) }
        }
        // coerceAtLeast(1) keeps createBitmap from being given a zero width or height when the
        // decor view has no size yet.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val out = File("target/screen.png")
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${out.absolutePath}")
    }

    private fun printTexts(label: String, view: View) {
        val texts = mutableListOf<String>()
        collect(view, texts)
        println("$label texts: $texts")
    }

    private fun collect(view: View, texts: MutableList<String>) {
        // A view that is INVISIBLE or GONE is skipped along with its whole subtree, so text inside
        // hidden containers is never printed.
        if (view.visibility != View.VISIBLE) return
        // Blank texts, such as a label of only spaces, are left out. Texts are gathered
        // depth-first in child order.
        if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), texts)
    }
}
