/*
 * Deletes the file and store entry of each pending recording, then reloads the list. Store updates
 * and the reload run on Main, while file checks and deletion stay on the caller's dispatcher. If
 * the movies directory is unavailable, nothing is deleted, but the list still reloads.
 */
package app.video

import android.app.Application
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import app.recordings.Recording
import app.recordings.RecordingStore
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoDeleter(
    viewModel: VideoViewModel,
    pending: LinkedHashSet<Recording>,
    videos: RecordingStore,
    progressDialog: AlertDialog
) {
        viewModel.run { 
        if (getApplication<Application>().getExternalFilesDir(Environment.DIRECTORY_MOVIES) != null) {

            for (currentRecording in pending) {
                val file = File(currentRecording.path)

                if (file.exists()) {
                    // The entry is removed before the file; the result of file.delete() is not
                    // checked.
                    withContext(Dispatchers.Main) { videos.deleteRecording(currentRecording) }
                    file.delete()
                }
            }
        }
        // Runs whether or not anything was deleted.
        withContext(Dispatchers.Main) { loadVideoList(progressDialog) }
    }
}
