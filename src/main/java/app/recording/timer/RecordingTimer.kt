package app.recording.timer

import com.brivinex.screenrecorder.service.ScreenRecordingService

/** The time of one recording of [service], counted from its start. */
class RecordingTimer(val service: ScreenRecordingService) {
    var paused = false
    var startTime = System.currentTimeMillis()
    var pausedTime = 0L
}
