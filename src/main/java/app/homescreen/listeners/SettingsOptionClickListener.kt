/*
 * Handles taps on the home screen's record button and on its three settings options, with option
 * choosing the action. Option 0 checks the audio, notification and overlay permissions and then
 * asks for screen-capture consent through the fragment's launcher, or it sends a stop action to
 * the recording service. Option 1, option 2 and any other value each inflate a radio-style dialog
 * for video quality, resolution or frame rate. Each dialog preselects the row whose tag matches
 * the saved preference and, when OK is pressed, passes the chosen tag to a SettingSelectedCallback
 * built with index 0, 1 or 2.
 */
package app.homescreen.listeners

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.brivinex.screenrecorder.PreferenceUtil
import com.brivinex.screenrecorder.R
import com.brivinex.screenrecorder.service.ScreenRecordingService
import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.radiobutton.MaterialRadioButton
import app.permissions.PermissionsDialog

class SettingsOptionClickListener(
    val fragment: HomeScreenFragment,
    val option: Int
) : View.OnClickListener {

    // Looks up a view the dialog layout must contain; a missing one is reported by its resource name
    private fun <T : View> requireChild(root: View, id: Int): T =
        root.findViewById<T>(id)
            ?: throw NullPointerException("Missing required view with ID: ".plus(root.resources.getResourceName(id)))

    override fun onClick(view: View?) {
        when (option) {
            0 -> {
                // The button label decides the action: exactly "Start" begins a recording, while
                // any other text, or a missing binding or button, falls through to the stop
                // branch.
                if ((fragment.binding?.recordButton as ExtendedFloatingActionButton?)?.text?.toString() == "Start") {
                    val context = fragment.context
                    // A detached fragment has no context, so the tap is ignored in both branches.
                    if (context != null) {
                        val hasAudioPermission =
                            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) ==
                                    PackageManager.PERMISSION_GRANTED

                        // Notification permission needs a runtime grant only from API 33 on; older
                        // versions count it as granted.
                        val hasNotificationPermission =
                            Build.VERSION.SDK_INT < 33 ||
                                    ContextCompat.checkSelfPermission(
                                        context,
                                        Manifest.permission.POST_NOTIFICATIONS
                                    ) == PackageManager.PERMISSION_GRANTED

                        // Overlay permission is granted from system settings rather than through
                        // the runtime permission check used above.
                        val hasOverlayPermission =
                            Settings.canDrawOverlays(context)

                        // If any one permission is missing, PermissionsDialog is shown instead of
                        // the capture consent screen.
                        if (hasAudioPermission && hasNotificationPermission && hasOverlayPermission) {

                            val mediaProjectionManager =
                                context.getSystemService(Context.MEDIA_PROJECTION_SERVICE)
                                        as MediaProjectionManager

                            val screenCaptureIntent =
                                mediaProjectionManager.createScreenCaptureIntent()

                            // Capture does not begin in this method; it only launches the system
                            // consent screen through the fragment's launcher.
                            fragment.permissionLauncher.launch(screenCaptureIntent)

                        } else {
                            val dialog = PermissionsDialog()
                            dialog.show(fragment.parentFragmentManager, dialog.tag)
                        }
                    }
                } else {
                    val context = fragment.context
                    if (context != null) {
                        val intent = Intent(context, ScreenRecordingService::class.java)
                        // The stop request reaches the service as an intent action rather than
                        // through the bound connection.
                        intent.setAction("action_stop_service")
                        context.startService(intent)
                    }
                }
            }
            1 -> {
                // requireContext throws if the fragment is detached, unlike option 0, which skips
                // the tap.
                val context = fragment.requireContext()
                val prefs = PreferenceUtil.mPref
                // The saved value is compared against row tags, so it must use the same strings as
                // the layout tags; "12Mbps" is used when nothing is stored.
                val savedValue = prefs.getString("video_quality", "12Mbps") ?: "12Mbps"
                val listener = SettingSelectedCallback(fragment, 0)

                val layout = LayoutInflater.from(context).inflate(R.layout.my_bit_rate_dialog, null, false)
                layout as LinearLayout

                // Each row groups a clickable container, its radio button and its label;
                // requireChild makes a missing view fail at once, naming its resource.
                val allRows = listOf(
                    Triple(requireChild<LinearLayout>(layout, R.id.val_1_fhd_bitrate_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_1_fhd_bitrate_radio_btn),
                        requireChild<TextView>(layout, R.id.val_1_fhd_bitrate_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_2_fhd_bitrate_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_2_fhd_bitrate_radio_btn),
                        requireChild<TextView>(layout, R.id.val_2_fhd_bitrate_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_3_fhd_bitrate_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_3_fhd_bitrate_radio_btn),
                        requireChild<TextView>(layout, R.id.val_3_fhd_bitrate_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_4_fhd_bitrate_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_4_fhd_bitrate_radio_btn),
                        requireChild<TextView>(layout, R.id.val_4_fhd_bitrate_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_5_fhd_bitrate_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_5_fhd_bitrate_radio_btn),
                        requireChild<TextView>(layout, R.id.val_5_fhd_bitrate_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_6_fhd_bitrate_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_6_fhd_bitrate_radio_btn),
                        requireChild<TextView>(layout, R.id.val_6_fhd_bitrate_textview))
                )

                // Keys are the row containers, so a tap on a row can find its own radio, and the
                // loop can reach every other radio.
                val viewsMap = allRows.associate { (row, radio, text) ->
                    row to Pair(radio, text)
                }

                // This var is captured by both the row listeners and the OK button, so OK reports
                // the last row tapped, or the saved value if no row was tapped.
                var selected = savedValue

                viewsMap.forEach { (row, holder) ->
                    row.visibility = View.VISIBLE
                    // Only a row whose tag equals the saved value starts checked; if none match,
                    // all rows start unchecked.
                    holder.first.isChecked = row.tag == selected

                    row.setOnClickListener {
                        holder.first.isChecked = true
                        selected = row.tag as String
                        // Rechecking every row keeps the radios exclusive as long as tags are
                        // distinct; for example, tapping the second row after the first unchecks
                        // the first.
                        viewsMap.forEach { other ->
                            other.value.first.isChecked = other.key.tag == selected
                        }
                    }
                }

                val dialog = MaterialAlertDialogBuilder(context, 0)
                dialog.setTitle("Select Video Quality")
                dialog.setView(layout)
                // Only OK reports the choice; if the dialog is closed any other way, this code
                // does not call the callback.
                dialog.setPositiveButton(
                    "OK",
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        selected?.let {
                            // Passes the tag string to the callback built with index 0.
                            listener(it)
                        }
                        dialogInterface.dismiss()
                    }
                )

                dialog.create().show()
            }
            2 -> {
                val context = fragment.requireContext()
                val prefs = PreferenceUtil.mPref
                // The selection starts from the stored value, and "720p" applies when none is
                // saved.
                var selected = prefs.getString("video_resolution", "720p") ?: "720p"
                val listener = SettingSelectedCallback(fragment, 1)

                val layout = LayoutInflater.from(context).inflate(R.layout.my_resolution_dialog, null, false)
                layout as LinearLayout

                // There are four rows in a fixed order, and each row's tag must match the stored
                // resolution strings for preselection to work.
                val allRows = listOf(
                    Triple(requireChild<LinearLayout>(layout, R.id.val_1080p_resolution_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_1080p_resolution_radio_btn),
                        requireChild<TextView>(layout, R.id.val_1080p_resolution_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_720p_resolution_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_720p_resolution_radio_btn),
                        requireChild<TextView>(layout, R.id.val_720p_resolution_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_480p_resolution_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_480p_resolution_radio_btn),
                        requireChild<TextView>(layout, R.id.val_480p_resolution_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_360p_resolution_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_360p_resolution_radio_btn),
                        requireChild<TextView>(layout, R.id.val_360p_resolution_textview))
                )

                val viewsMap = allRows.associate { (row, radio, text) ->
                    row to Pair(radio, text)
                }

                viewsMap.forEach { (row, holder) ->
                    row.visibility = View.VISIBLE
                    holder.first.isChecked = row.tag == selected

                    row.setOnClickListener {
                        holder.first.isChecked = true
                        // A row whose tag is not a String throws ClassCastException here.
                        selected = row.tag as String
                        viewsMap.forEach { other ->
                            other.value.first.isChecked = other.key.tag == selected
                        }
                    }
                }

                val dialog = MaterialAlertDialogBuilder(context, 0)
                dialog.setTitle("Select Resolution")
                dialog.setView(layout)
                dialog.setPositiveButton(
                    "OK",
                    DialogInterface.OnClickListener  { dialogInterface, _ ->
                        selected?.let {
                            // Reported through the callback built with index 1.
                            listener(it)
                        }
                        dialogInterface.dismiss()
                    }
                )

                dialog.create().show()
            }
            else -> {
                // Any option value other than 0, 1 or 2 opens this frame-rate dialog, with "60fps"
                // as the default.
                val context = fragment.requireContext()
                val prefs = PreferenceUtil.mPref
                var selected = prefs.getString("video_fps", "60fps") ?: "60fps"
                val listener = SettingSelectedCallback(fragment, 2)

                val layout = LayoutInflater.from(context).inflate(R.layout.my_fps_dialog, null, false)
                layout as LinearLayout

                val allRows = listOf(
                    Triple(requireChild<LinearLayout>(layout, R.id.val_30_fps_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_30_fps_radio_btn),
                        requireChild<TextView>(layout, R.id.val_30_fps_textview)),
                    Triple(requireChild<LinearLayout>(layout, R.id.val_60_fps_layout),
                        requireChild<MaterialRadioButton>(layout, R.id.val_60_fps_radio_btn),
                        requireChild<TextView>(layout, R.id.val_60_fps_textview))
                )

                val viewsMap = allRows.associate { (row, radio, text) ->
                    row to Pair(radio, text)
                }

                viewsMap.forEach { (row, holder) ->
                    row.visibility = View.VISIBLE
                    holder.first.isChecked = row.tag == selected

                    // This local listener shadows the outer callback only inside the loop; the OK
                    // handler below still calls the SettingSelectedCallback.
                    val listener = View.OnClickListener {
                        holder.first.isChecked = true
                        selected = row.tag as String
                        viewsMap.forEach { other ->
                            other.value.first.isChecked = other.key.tag == selected
                        }
                    }
                    row.setOnClickListener(listener)
                }

                val dialog = MaterialAlertDialogBuilder(context, 0)
                dialog.setTitle("Select FPS")
                dialog.setView(layout)
                dialog.setPositiveButton(
                    "OK",
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        selected?.let {
                            listener(it)
                        }
                        dialogInterface.dismiss()
                    }
                )

                dialog.create().show()
            }
        }
    }
}
