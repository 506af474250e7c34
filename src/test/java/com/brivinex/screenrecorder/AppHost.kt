package com.brivinex.screenrecorder

import android.content.ComponentName
import android.os.Looper
import com.brivinex.screenrecorder.service.ScreenRecordingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the system's part that Robolectric leaves out: it runs ScreenRecordingService and answers
 * the app's binds with its binder, then starts MainActivity.
 */
object AppHost {
    fun launch(): Pair<MainActivity, ScreenRecordingService> {
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(ScreenRecordingService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ScreenRecordingService::class.java), service.onBind(null)
        )
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return activity to service
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
