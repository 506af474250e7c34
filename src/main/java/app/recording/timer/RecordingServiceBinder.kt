package app.recording.timer

import android.os.Binder
import com.brivinex.screenrecorder.service.ScreenRecordingService

/** What a client bound to ScreenRecordingService gets: the service itself. */
class RecordingServiceBinder(val service: ScreenRecordingService) : Binder()
