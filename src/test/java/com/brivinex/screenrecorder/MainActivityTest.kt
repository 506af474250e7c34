/*
 * Checks how MainActivity ties its parts together. The bottom bar and the navigation host stay in
 * step, both forward and on back. The ads start-up reaches its listener and puts a banner into
 * adLayout. A layout that lacks a required view fails with an error that names it. Ad start-up and
 * loading are observed only through ShadowLog entries under the tag Ads.
 */
package com.brivinex.screenrecorder

import ads.BannerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.LayoutInflaterCompat
import androidx.navigation.fragment.NavHostFragment
import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment
import com.brivinex.screenrecorder.ui.screens.recordingsscreen.RecordingsScreenFragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Returns the NavHostFragment's primary navigation fragment, which is the destination on
     * screen now.
     */
    private fun shown(activity: MainActivity) =
        (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment

    @Test
    fun startShowsHomeAndTheBarFollowsNavigation() {
        val activity = AppHost.launch().first
        val bar = activity.requireViewById<BottomNavigationView>(R.id.bottomNavigationView)
        assertNotNull(PreferenceUtil.mPref)
        assertTrue(shown(activity) is HomeScreenFragment)
        // The bar must hold exactly these two items, in this order.
        assertEquals(listOf("Home", "Recordings"), (0 until bar.menu.size()).map { bar.menu.getItem(it).title.toString() })
        assertEquals(R.id.homeScreenFragment, bar.selectedItemId)

        // The bar's item views carry their menu item ids, so clicking the view with the Recordings
        // id acts like a user tap.
        bar.requireViewById<View>(R.id.recordingsScreenFragment).performClick()
        AppHost.idle()
        assertTrue(shown(activity) is RecordingsScreenFragment)
        assertEquals(R.id.recordingsScreenFragment, bar.selectedItemId)

        // Back must return to Home, and the bar's selection must follow the navigation.
        activity.onBackPressed()
        AppHost.idle()
        assertTrue(shown(activity) is HomeScreenFragment)
        assertEquals(R.id.homeScreenFragment, bar.selectedItemId)
    }

    @Test
    fun adsStartUpReachesItsListenerAndTheBannerFillsTheFrame() {
        val activity = AppHost.launch().first
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "Initialization complete" })
        assertTrue(ShadowLog.getLogsForTag("Ads").any { it.msg == "Banner loaded in MainActivity" })
        // The banner must be the first child of adLayout.
        assertTrue(activity.requireViewById<FrameLayout>(R.id.adLayout).getChildAt(0) is BannerView)
    }

    @Test
    fun aMissingViewIsNamed() {
        // The activity is built but not yet created, so the inflater factory below is in place
        // before the layout inflates.
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The barrier comes out without its id, as if the layout lacked it.
        LayoutInflaterCompat.setFactory2(controller.get().layoutInflater, object : LayoutInflater.Factory2 {
            // Any tag ending in Barrier becomes a plain View without an id. Returning null for
            // every other tag leaves normal inflation to the inflater.
            override fun onCreateView(parent: View?, name: String, context: android.content.Context, attrs: android.util.AttributeSet) =
                if (name.endsWith("Barrier")) View(context) else null
            override fun onCreateView(name: String, context: android.content.Context, attrs: android.util.AttributeSet) = null
        })
        // create() is expected to throw a NullPointerException whose message names the missing id
        // as package:id/name.
        val error = assertThrows(NullPointerException::class.java) { controller.create() }
        assertEquals("Missing required view with ID: com.brivinex.screenrecorder:id/neckBarrier", error.message)
    }
}
