package handlers

import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment

/**
 * Type 2 is ScreenRecordingService's callback into a HomeScreenFragment [target]; type 19 is the
 * builder of the banner's ad request.
 */
class IndexedHandler(
    val target: Any?,
    val type: Int
) {
    constructor(type: Int) : this(null, type)

    /** Hands the recording state to the fragment's liveData. */
    fun onRecordingChanged(recording: Boolean) {
        (target as HomeScreenFragment).liveData.value = recording
    }
}
