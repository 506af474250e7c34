package databinding

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

/** MainActivity's view binding of activity_main: the root, the ad frame and the bottom bar. */
class ActivityMainBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val adLayout: FrameLayout,
    @JvmField val bottomNavigationView: BottomNavigationView
)
