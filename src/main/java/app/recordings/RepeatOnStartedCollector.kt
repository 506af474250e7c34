/*
 * Collects the recordings view model's events while the fragment's view is started and branches on
 * each event's kind. Events carrying data are matched by type with is, and the others by equality.
 */
package app.recordings

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import com.brivinex.screenrecorder.ui.screens.recordingsscreen.RecordingsScreenFragment
import kotlinx.coroutines.flow.collectLatest

/**
 * Suspends as long as the view lifecycle lasts, so it must run in a coroutine. It returns only
 * when that lifecycle is destroyed or the caller is cancelled.
 */
suspend fun RecordingsScreenFragment.RepeatOnStartedCollector() {
    // The block restarts each time the view reaches STARTED and is cancelled when it drops below
    // that state, so no events are handled while the view is stopped.
    viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
        // If a newer event arrives before the current handler finishes, collectLatest cancels that
        // handler.
        recordingsViewModel.events
            .collectLatest { event ->
                when(event) {
                    is Event.InitForScreenRecord -> TODO()
                    Event.InitForSelfPlayer -> TODO()
                    Event.InitForSelfTrimmer -> TODO()
                    is Event.OpenSelfPlayer -> TODO()
                    is Event.OpenSelfTrimmer -> TODO()
                    Event.ShowAllowPassCodeFragment -> TODO()
                    Event.ShowSetPasscodeFragment -> TODO()
                    Event.ShowSetSecurityAnswerFragment -> TODO()
                    Event.ToAllowPassCodeFragment -> TODO()
                    is Event.ToAppAnimationsFragment -> TODO()
                    is Event.ToAudioFragment -> TODO()
                    is Event.ToEditFragment -> TODO()
                    is Event.ToGestureFragment -> TODO()
                    is Event.ToQualityFragment -> TODO()
                    Event.ToRecordingsScreenFragment -> TODO()
                    is Event.ToRenameScreenFragment -> {
                        TODO()
                    }
                    Event.ToSelfPlayerFragment -> TODO()
                    Event.ToSelfTrimmerFragment -> TODO()
                    Event.ToSetPasscodeFragment -> TODO()
                    Event.ToSetSecurityAnswerFragment -> TODO()
                    Event.ToSettingsScreenFragment -> TODO()
                    Event.ToSplashFragment -> TODO()
                    is Event.ShowToast -> TODO()
                    is Event.ToTrimScreenFragment -> TODO()
                }

            }
    }
}
