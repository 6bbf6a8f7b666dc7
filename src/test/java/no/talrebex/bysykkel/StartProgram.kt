/*
 * Walks the app's screens as they appear at launch. Each activity is built through create, start
 * and resume, given time to settle and recorded, and the intent it started next is then followed.
 * Native graphics mode lets views draw real pixels into the PNG.
 */
package no.talrebex.bysykkel

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import no.talrebex.bysykkel.ui.splash.SplashActivity
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The program's start under Robolectric (README): the backend stand-in, then App and SplashActivity,
 * following each activity the app opens; prints each screen's visible texts and writes target/screens/N-Name.png.
 * Run with `mvn -B test -Dtest=StartProgram`; surefire's default includes leave it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartProgram {
    companion object {
        @BeforeClass @JvmStatic
        fun startServer() = println("backend stand-in at ${Backend.server.baseUrl()}")

        @AfterClass @JvmStatic
        fun stopServer() = Backend.server.stop()

        fun visibleTexts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
            // isShown is false when the view or any ancestor is hidden, so a hidden subtree is
            // skipped whole.
            if (!view.isShown) return out
            // Texts are collected depth first into out and trimmed, and blank ones are dropped.
            if (view is TextView && view.text.isNotBlank()) out += view.text.toString().trim()
            if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
            return out
        }

        fun writePng(activity: Activity, file: File) {
            val root = activity.window.decorView
            val metrics = activity.resources.displayMetrics
            // Measures and lays out the decor view at the full display size, so it has bounds to
            // draw at.
            root.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY))
            root.layout(0, 0, metrics.widthPixels, metrics.heightPixels)
            val bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            // A new ARGB_8888 bitmap is transparent, so the white fill gives the PNG an opaque
            // background.
            canvas.drawColor(Color.WHITE)
            root.draw(canvas)
            file.parentFile.mkdirs()
            // PNG is lossless, so the quality value of 100 has no effect.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    @Test
    fun start() {
        System.getProperty("start.phone")?.let { logIn(it) }   // -Dstart.phone=+47...: start as that logged-in rider
        // An explicit component lets the loop load the activity class by name.
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClassName(
            "no.talrebex.bysykkel.skrova.production", SplashActivity::class.java.name)
        var screen = 0
        // Stops when nothing was started, when the started intent is implicit, or after six
        // screens. The limit bounds screens that keep opening each other.
        while (intent?.component != null && screen < 6) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<out Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            settle(3000)
            screen++
            println("=== screen $screen: ${type.simpleName}")
            visibleTexts(activity.window.decorView).forEach { println("  $it") }
            val png = File("target/screens/$screen-${type.simpleName}.png")
            writePng(activity, png)
            println("  (picture: $png)")
            // Takes the first activity this screen started; any further ones are not followed.
            intent = shadowOf(activity).nextStartedActivity
        }
    }
}
