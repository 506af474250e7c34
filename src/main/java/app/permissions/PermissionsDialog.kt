package app.permissions

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder

/**
 * Says which of the permissions that recording needs are missing. Grant asks for the runtime ones
 * and opens the system's screen for drawing over other apps.
 */
class PermissionsDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val runtime = listOfNotNull(
            Manifest.permission.RECORD_AUDIO,
            if (Build.VERSION.SDK_INT >= 33) Manifest.permission.POST_NOTIFICATIONS else null
        ).filter { ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED }
        val overlay = !Settings.canDrawOverlays(context)
        val missing = runtime.map { if (it == Manifest.permission.RECORD_AUDIO) "Microphone" else "Notifications" } +
            listOfNotNull(if (overlay) "Display over other apps" else null)

        return MaterialAlertDialogBuilder(context)
            .setTitle("Permissions needed")
            .setMessage("Recording needs: " + missing.joinToString(", "))
            .setPositiveButton("Grant") { _, _ ->
                if (runtime.isNotEmpty()) ActivityCompat.requestPermissions(requireActivity(), runtime.toTypedArray(), 1)
                if (overlay) startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.packageName)))
            }
            .setNegativeButton("Cancel", null)
            .create()
    }
}
