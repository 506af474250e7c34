/*
 * Renders the launched main screen into a PNG file under target so its look can be checked by eye.
 * The window's decor view is drawn into an ARGB_8888 bitmap of its own size, at the 360 by 720 dp
 * screen the config sets. Native graphics mode makes the canvas really paint, so the saved file
 * shows the actual pixels.
 */
package com.brivinex.screenrecorder

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The README's start: launches MainActivity in its host and saves a picture of the window. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
class AppStart {
    @Test
    fun start() {
        val view = AppHost.launch().first.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/start.png")
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved " + file.absolutePath)
    }
}
