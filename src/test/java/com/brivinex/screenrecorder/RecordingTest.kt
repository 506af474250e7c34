/*
 * Drives a screen recording from end to end: the record button, the permission dialog, the consent
 * result, ScreenRecordingService with its MediaRecorder, and the timer label. The consent screen
 * is answered by hand with ShadowActivity.receiveResult, using a ProjectionToken in the result
 * intent. Robolectric only records started services and does not run them, so each recorded intent
 * is passed to onStartCommand directly. The service is taken from the home screen's
 * recordingService, and its private recorder field is read by reflection. The steps must run in
 * order: grant permissions, launch, tap, answer consent, then deliver the service intent.
 */
package com.brivinex.screenrecorder

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaRecorder
import android.media.projection.MediaProjectionManager
import android.os.Environment
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.brivinex.screenrecorder.service.ScreenRecordingService
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import consent.ProjectionToken
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowSettings

// The timer's package is instrumented, so that its clock is the looper's.
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["app.recording.timer"])
class RecordingTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun MainActivity.label() = requireViewById<ExtendedFloatingActionButton>(R.id.fabRecord).text.toString()

    /**
     * Clicks and then idles, so the work posted by the click has run before the caller checks
     * anything.
     */
    private fun MainActivity.tapRecord() {
        requireViewById<ExtendedFloatingActionButton>(R.id.fabRecord).performClick()
        AppHost.idle()
    }

    /** With every permission granted, taps Start and answers the consent screen with [resultCode]. */
    private fun consent(resultCode: Int): MainActivity {
        // With both runtime permissions and the overlay granted, the tap goes straight to the
        // consent request instead of opening the permission dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
        ShadowSettings.setCanDrawOverlays(true)
        val activity = AppHost.launch().first
        activity.tapRecord()
        // The consent request is the next activity started for a result. Its intent is passed back
        // into receiveResult so the result reaches the matching request.
        val request = shadowOf(activity).nextStartedActivityForResult
        // The token travels as a binder under EXTRA_MEDIA_PROJECTION, the extra that
        // MediaProjectionManager reads a projection from.
        val token = Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, ProjectionToken())
        shadowOf(activity).receiveResult(request.intent, resultCode, token)
        AppHost.idle()
        return activity
    }

    /** Gives consent; the service gets the start intent, as the system would hand it. */
    private fun startRecording(): Pair<MainActivity, ScreenRecordingService> {
        val activity = consent(Activity.RESULT_OK)
        // The first service the app started must be the recording start, checked here by class
        // name.
        val start = shadowOf(app).nextStartedService
        assertEquals(ScreenRecordingService::class.java.name, start.component!!.className)
        // Reads the service held by the home screen, the first child of the navigation host. The
        // !! fails the test if no service is held.
        val service = (activity.supportFragmentManager.fragments[0].childFragmentManager.fragments[0]
            as com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment).recordingService!!
        // The intent is delivered with no flags and startId 1; the stop later uses startId 2.
        service.onStartCommand(start, 0, 1)
        AppHost.idle()
        return activity to service
    }

    /**
     * Reads the private field named recorder. The test breaks if that field is renamed or is no
     * longer a MediaRecorder.
     */
    private fun recorder(service: ScreenRecordingService): ShadowMediaRecorder =
        shadowOf(ScreenRecordingService::class.java.getDeclaredField("recorder").also { it.isAccessible = true }.get(service) as MediaRecorder)

    @Test
    fun missingPermissionsOpenTheDialogAndStartNothing() {
        val activity = AppHost.launch().first
        activity.tapRecord()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The message must list all three missing grants, in this order.
        assertEquals("Recording needs: Microphone, Notifications, Display over other apps",
            dialog.requireViewById<TextView>(android.R.id.message).text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        // Confirming must request the two runtime permissions and open the overlay settings page.
        // No service may start, and the label must stay Start.
        assertArrayEquals(arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS),
            shadowOf(activity).lastRequestedPermission.requestedPermissions)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).nextStartedActivity.action)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("Start", activity.label())
    }

    @Test
    fun refusedConsentStartsNothing() {
        // Refusing consent must start no service and leave the button on Start.
        val activity = consent(Activity.RESULT_CANCELED)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("Start", activity.label())
    }

    @Test
    fun consentRecordsTheScreenWithTheSavedSettingsAndTheTimerCounts() {
        val (activity, service) = startRecording()
        assertTrue(service.isRecording)
        assertTrue(shadowOf(service).isLastForegroundNotificationAttached)
        val recorder = recorder(service)
        // These are the default settings: 12Mbps becomes 12,000,000 bits per second, and 60fps
        // becomes a frame rate of 60.
        assertEquals(12_000_000, recorder.videoEncodingBitRate)
        assertEquals(60, recorder.videoFrameRate)
        // minOf checks the short side whichever way the screen is turned, so 720p means 720 pixels
        // on the shorter edge.
        assertEquals(720, minOf(recorder.videoWidth, recorder.videoHeight))
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.state)
        val output = File(recorder.outputPath)
        // The file must be an .mp4 directly inside the app's external Movies folder.
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_MOVIES), output.parentFile)
        assertTrue(output.name.endsWith(".mp4"))
        assertEquals("Stop", activity.label())
        // The elapsed time is shown in tvStorage and starts at 00:00.
        assertEquals("00:00", activity.requireViewById<TextView>(R.id.tvStorage).text.toString())
        // Each idleFor advances the main looper's clock by one second, so the mm:ss label is
        // expected to read 00:01, 00:02 and then 00:03.
        val seen = (1..3).map {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            activity.requireViewById<TextView>(R.id.tvStorage).text.toString()
        }
        assertEquals(listOf("00:01", "00:02", "00:03"), seen)
    }

    @Test
    fun stopReleasesEverythingAndLeavesTheForeground() {
        val (activity, service) = startRecording()
        val recorder = recorder(service)
        // Tapping while recording must send the action_stop_service intent, which is delivered
        // with startId 2.
        activity.tapRecord()
        val stop = shadowOf(app).nextStartedService
        assertEquals("action_stop_service", stop.action)
        service.onStartCommand(stop, 0, 2)
        AppHost.idle()
        assertFalse(service.isRecording)
        // The recorder must be released, the service must leave the foreground, and it must stop
        // itself.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.state)
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertEquals("Start", activity.label())
    }

    @Test
    fun aNewHomeScreenBindsAndShowsStopDuringARecording() {
        val service = startRecording().second
        // recreate() replaces the activity and its fragments. The new home screen must bind again
        // and set the service's callback, and its label must reflect the running recording.
        AppHost.controller.recreate()
        AppHost.idle()
        assertNotNull(service.callback)
        assertEquals("Stop", AppHost.controller.get().label())
    }
}
