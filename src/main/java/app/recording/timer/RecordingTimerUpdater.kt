/*
 * Refreshes the home screen's timer text once a second while recording runs unpaused. Elapsed time
 * is now minus startTime plus pausedTime; 75,000 ms shows as 01:15.
 */
package app.recording.timer

import android.widget.TextView
import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment
import kotlinx.coroutines.delay

class RecordingTimerUpdater(private val timer: RecordingTimer) {
    suspend fun update() {
        while (timer.service.isRecording && !timer.paused) {
            val duration = (System.currentTimeMillis() - timer.startTime) + timer.pausedTime
            val formatted = "%02d:%02d".format(duration / 1000 / 60, (duration / 1000) % 60)
            timer.service.callback?.let { callback ->
                ((callback.target as HomeScreenFragment).binding?.timerText as TextView?)?.text = formatted
            }
            delay(1000)
        }
    }
}
