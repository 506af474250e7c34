package com.brivinex.screenrecorder

import adsinit.InitManager
import android.content.ComponentName
import android.os.Looper
import com.brivinex.screenrecorder.service.ScreenRecordingService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays the system's part that Robolectric leaves out: a new process (no preferences holder, ads
 * not started), ScreenRecordingService running and answering the app's binds; then MainActivity.
 */
object AppHost {
    lateinit var controller: ActivityController<MainActivity>

    fun launch(): Pair<MainActivity, ScreenRecordingService> {
        PreferenceUtil.mPref = null
        InitManager.getInstance().initialized = false
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.setupService(ScreenRecordingService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ScreenRecordingService::class.java), service.onBind(null)
        )
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        // Binds count as starts in Robolectric; only the starts that come later are kept.
        shadowOf(app).clearStartedServices()
        return activity to service
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [done], for work that other threads finish. */
    fun idleUntil(done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }
}
