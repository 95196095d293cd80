/*
 * Real pixel output needs GraphicsMode NATIVE. With it, drawing the decor view into an ARGB_8888
 * bitmap after waitForIdle captures the composed first screen, which is written as PNG.
 */
package de.quaririx.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command: MainActivity under Robolectric (the app's host here) against the
 * stand-in server; what the screen shows is saved to target/screenshot.png. Not a test: surefire
 * runs it only by name (-Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher : StandInTest() {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        rule.waitForIdle()
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's laid-out size, which exists only after waitForIdle has
        // let layout run.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screenshot.png")
        // PNG is lossless, so the quality argument of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: ${file.absolutePath}")
    }
}
