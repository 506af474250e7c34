/*
 * Checks the home screen's storage card and its three setting pickers on a MainActivity started
 * through AppHost. Free space is faked with Robolectric's StatFs and external-storage shadows.
 * Settings are read from and written to PreferenceUtil.mPref under the keys video_quality,
 * video_resolution and video_fps. Each picker test clicks a button, finds the dialog's radio rows
 * by their value tags, checks which one starts checked, taps a new one, and then cancels or
 * confirms. AppHost.idle runs the work posted by each click, so the dialogs and labels are current
 * before they are read.
 */
package com.brivinex.screenrecorder

import android.content.DialogInterface
import android.os.Environment
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.progressindicator.CircularProgressIndicator
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowStatFs

@RunWith(RobolectricTestRunner::class)
class HomeScreenTest {
    private fun MainActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    /**
     * Returns the free-space text and the ring's progress as one pair, so a single assertEquals
     * covers both.
     */
    private fun MainActivity.storage() =
        text(R.id.tvFreeStorage) to requireViewById<CircularProgressIndicator>(R.id.progressBar).progress

    @Test
    fun storageCardShowsFreeSpaceAndTheUsedRing() {
        // 4096-byte blocks: 64 GB in all, 16 GB free.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getExternalFilesDir(null), 16777216, 4194304, 4194304)
        // Used space is 64 - 16 = 48 of 64, which is 75 percent, so the ring reads 75. The free
        // text 16.00 matches 16 × 2^30 bytes divided by 1024 cubed.
        assertEquals("16.00\nFree" to 75, AppHost.launch().first.storage())
    }

    @Test
    fun noExternalFilesDirGivesAnEmptyCard() {
        // With external storage in an unknown state, the card is expected to fall back to 0.00
        // free and an empty ring rather than fail.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN)
        assertEquals("0.00\nFree" to 0, AppHost.launch().first.storage())
    }

    @Test
    fun labelsShowTheSavedValuesOrTheDefaults() {
        val buttons = listOf(R.id.btnQuality, R.id.btnResolution, R.id.btnScoop)
        // With nothing saved, the labels show the defaults: 12Mbps, 720p and 60fps.
        assertEquals(listOf("12Mbps", "720p", "60fps"), AppHost.launch().first.let { a -> buttons.map { a.text(it) } })
        // commit() writes synchronously, so the second launch reads the new values.
        PreferenceUtil.mPref.edit().putString("video_quality", "4Mbps").putString("video_resolution", "1080p")
            .putString("video_fps", "30fps").commit()
        assertEquals(listOf("4Mbps", "1080p", "30fps"), AppHost.launch().first.let { a -> buttons.map { a.text(it) } })
    }

    /** Opens the picker of [button]; checks its title, rows and starting check; taps [choice]. */
    private fun open(activity: MainActivity, button: Int, title: String, values: List<String>, saved: String, choice: String): AlertDialog {
        activity.requireViewById<View>(button).performClick()
        AppHost.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(title, dialog.requireViewById<TextView>(androidx.appcompat.R.id.alertTitle).text.toString())
        // Each row is the ViewGroup tagged with its value. The !! makes the test fail if any value
        // has no tagged row.
        val rows = values.map { dialog.window!!.decorView.findViewWithTag<ViewGroup>(it)!! }
        // This is a lambda, not a list, so each call reads the radio states again. It expects the
        // first child of every row to be a RadioButton.
        val checked = { values.filterIndexed { i, _ -> (rows[i].getChildAt(0) as RadioButton).isChecked } }
        // Exactly one row may be checked at first, and it must be the saved value.
        assertEquals(listOf(saved), checked())
        // The tap goes to the whole row, not the radio button, and it must move the check to the
        // chosen value.
        rows[values.indexOf(choice)].performClick()
        assertEquals(listOf(choice), checked())
        return dialog
    }

    private fun pickAndSave(button: Int, title: String, values: List<String>, saved: String, choice: String, key: String) {
        val activity = AppHost.launch().first
        // BUTTON_POSITIVE is the OK button; only this path is expected to store the choice.
        open(activity, button, title, values, saved, choice).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.idle()
        // Both the stored preference and the button's label must now show the choice.
        assertEquals(choice, PreferenceUtil.mPref.getString(key, null))
        assertEquals(choice, activity.text(button))
    }

    @Test
    fun qualityPickerSavesOnlyOnOk() {
        val values = listOf("4Mbps", "8Mbps", "12Mbps", "16Mbps", "20Mbps", "24Mbps")
        val activity = AppHost.launch().first
        // Cancelling after picking 20Mbps must store nothing and leave the label at 12Mbps.
        // pickAndSave then launches a new activity and expects 12Mbps to be checked again, which
        // confirms that the cancel wrote nothing.
        open(activity, R.id.btnQuality, "Select Video Quality", values, "12Mbps", "20Mbps").cancel()
        AppHost.idle()
        assertEquals(null, PreferenceUtil.mPref.getString("video_quality", null))
        assertEquals("12Mbps", activity.text(R.id.btnQuality))
        pickAndSave(R.id.btnQuality, "Select Video Quality", values, "12Mbps", "20Mbps", "video_quality")
    }

    @Test
    fun resolutionPickerSaves() =
        pickAndSave(R.id.btnResolution, "Select Resolution", listOf("1080p", "720p", "480p", "360p"), "720p", "480p", "video_resolution")

    @Test
    fun fpsPickerSaves() =
        pickAndSave(R.id.btnScoop, "Select FPS", listOf("30fps", "60fps"), "60fps", "30fps", "video_fps")
}
