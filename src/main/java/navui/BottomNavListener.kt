package navui

import android.os.Bundle
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import com.google.android.material.navigation.NavigationBarView
import java.lang.ref.WeakReference

/** Checks the bar's item of the shown destination or of its parent; gone once the bar is gone. */
class BottomNavListener(
    private val bar: WeakReference<NavigationBarView>,
    private val navController: NavController
) : NavController.OnDestinationChangedListener {

    override fun onDestinationChanged(controller: NavController, destination: NavDestination, arguments: Bundle?) =
        onDestinationChanged(controller, destination)

    fun onDestinationChanged(controller: NavController, destination: NavDestination) {
        val view = bar.get()
        if (view == null) {
            navController.removeOnDestinationChangedListener(this)
            return
        }
        val menu = view.menu
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            if (generateSequence(destination) { it.parent }.any { it.id == item.itemId }) item.isChecked = true
        }
    }
}
