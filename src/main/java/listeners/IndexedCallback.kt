package listeners

import android.app.Activity
import android.content.Intent
import android.view.MenuItem
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.ui.NavigationUI
import com.brivinex.screenrecorder.service.ScreenRecordingService
import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment
import com.google.android.material.navigation.NavigationBarView

/**
 * Type 0 takes the screen-capture answer for a HomeScreenFragment [target]; type 17 takes the
 * bottom bar's selection for a NavController [target].
 */
class IndexedCallback(
    val target: Any,
    val type: Int
) : ActivityResultCallback<ActivityResult>, NavigationBarView.OnItemSelectedListener {

    override fun onActivityResult(result: ActivityResult) {
        val fragment = target as HomeScreenFragment
        // A refused consent starts nothing.
        if (result.resultCode == Activity.RESULT_OK) {
            val context = fragment.requireContext()
            val intent = Intent(context, ScreenRecordingService::class.java)
                .putExtra(ScreenRecordingService.EXTRA_RESULT_CODE, result.resultCode)
                .putExtra(ScreenRecordingService.EXTRA_RESULT_DATA, result.data)
            ContextCompat.startForegroundService(context, intent)
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean =
        NavigationUI.onNavDestinationSelected(item, target as NavController)
}
