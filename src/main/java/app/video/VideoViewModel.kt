package app.video

import android.app.Application
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.recordings.Recording
import app.recordings.RecordingStore
import app.recordings.showToast
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

/** The recordings of the Movies dir, and the work of the recordings screen on them. */
class VideoViewModel(application: Application) : AndroidViewModel(application) {
    val videos = MutableLiveData<List<Recording>>()
    val emitter = MutableSharedFlow<VideoEvent>()
    val events = emitter.asSharedFlow()

    /** Reloads the list on the main thread, then dismisses [progressDialog]. */
    fun loadVideoList(progressDialog: AlertDialog?) {
        viewModelScope.launch {
            VideoListLoader(this@VideoViewModel)
            progressDialog?.dismiss()
        }
    }

    fun rename(file: File, name: String) {
        viewModelScope.launch(Dispatchers.IO) { VideoRenamer(name, file, this@VideoViewModel) }
    }

    fun applyRename(file: File, name: String, ok: Boolean) {
        if (ok) loadVideoList(null) else getApplication<Application>().showToast("Could not rename ${file.name} to $name")
    }

    fun delete(recording: Recording, store: RecordingStore, progressDialog: AlertDialog) {
        viewModelScope.launch(Dispatchers.IO) { VideoDeleter(this@VideoViewModel, linkedSetOf(recording), store, progressDialog) }
    }
}
