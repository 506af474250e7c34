package app.recordings

import android.provider.DocumentsContract
import androidx.core.net.toUri
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.brivinex.screenrecorder.R
import com.brivinex.screenrecorder.ui.screens.recordingsscreen.RecordingsScreenFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecordingsScreenFragment.SaveRecordingToDownloads(
    uriString: String,
    originalFile: File
) {
    // Layout shown while the video is being saved
    val view = layoutInflater.inflate(R.layout.dialog_saving, null)

    val dialog = MaterialAlertDialogBuilder(requireContext())
        .setView(view)
        .setCancelable(false)
        .create()
    dialog.show()
    // A copy that outlasts the screen's view is cancelled and skips the dismiss below; this closes
    // the dialog with the view, while its window is still attached.
    viewLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) = dialog.dismiss()
    })

    var success = false
    val destinationUri = uriString.toUri()
    // Taken before switching threads, so the IO block uses this one context.
    val attachedContext = requireContext()

    // The copy runs on the IO dispatcher. A null stream from either open call, or any exception
    // while opening or copying, gives false rather than throwing.
    success = withContext(Dispatchers.IO) {
        try {
            attachedContext.contentResolver.openInputStream(originalFile.toUri()).use { input ->
                attachedContext.contentResolver.openOutputStream(destinationUri).use { output ->
                    if (input != null && output != null) {
                        input.copyTo(output)
                        true
                    } else false
                }
            }
        } catch (_: Exception) {
            false
        }
    }

    // Dismissed on both outcomes, once the copy has finished.
    dialog.dismiss()

    val message = if (success) {
        // Fails if the fragment is no longer attached
        requireContext()
        val treeId = DocumentsContract.getTreeDocumentId(destinationUri)!!
        // For example, tree id "primary:Download" splits into ["primary", "Download"] and is shown
        // as "sdcard/Download". Parts after the second are ignored.
        val path = treeId.split(":")
        val displayPath = if (path.size >= 2) {
            val root = if (path[0] == "primary") "sdcard" else path[0] // Convert to something user friendly
            val relativePath = path[1].replaceFirst("document/", "")
            "$root/$relativePath".replace("/", File.separator)
        } else {
            // An id with no colon shows only the text after its last slash.
            treeId.substringAfterLast('/') // Fallback
        }
        "Video saved to $displayPath"
    } else {
        "Failed to save video to Downloads"
    }

    // context? skips the toast if the fragment detached during the copy.
    context?.showToast(message)
}
