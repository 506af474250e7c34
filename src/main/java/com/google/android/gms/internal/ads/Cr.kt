package com.google.android.gms.internal.ads

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomnavigation.BottomNavigationView

/** MainActivity's view binding: the root, the ad frame [t] and the bottom bar [u]. */
class Cr(@JvmField val s: ConstraintLayout, @JvmField val t: FrameLayout, @JvmField val u: BottomNavigationView)
