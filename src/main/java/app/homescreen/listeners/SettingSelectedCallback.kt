package app.homescreen.listeners

import com.brivinex.screenrecorder.PreferenceUtil
import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment

/** Saves the value chosen in a picker (index 0 quality, 1 resolution, 2 fps) and shows it. */
class SettingSelectedCallback(
    val fragment: HomeScreenFragment,
    val index: Int
) : (String) -> Unit {

    override fun invoke(value: String) {
        val key = when (index) {
            0 -> "video_quality"
            1 -> "video_resolution"
            else -> "video_fps"
        }
        PreferenceUtil.mPref.edit().putString(key, value).apply()
        fragment.refreshSettingLabels(index == 2, index == 0, index == 1)
    }
}
