package databinding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** HomeScreenFragment's view binding of frag_home_screen. */
class HomeScreenBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val qualityButton: View,
    @JvmField val resolutionButton: View,
    @JvmField val fpsButton: View,
    @JvmField val recordButton: View,
    @JvmField val storageProgress: View,
    @JvmField val storageText: View,
    @JvmField val timerText: View
)
