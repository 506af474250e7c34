package com.brivinex.screenrecorder.ui.screens.recordingsscreen

import android.os.Bundle
import android.provider.DocumentsContract
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.recordings.Recording
import app.recordings.RecordingStore
import app.recordings.RepeatOnStartedCollector
import app.recordings.SaveRecordingToDownloads
import app.video.VideoViewModel
import com.brivinex.screenrecorder.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import java.io.File
import kotlinx.coroutines.launch

/** Lists the recordings, newest first, and renames, deletes or saves one to a folder. */
class RecordingsScreenFragment : Fragment(R.layout.frag_recordings_screen) {
    val recordingsViewModel: VideoViewModel by viewModels()
    private var toSave: Recording? = null

    private val pickFolder = registerForActivityResult(ActivityResultContracts.OpenDocumentTree()) { tree ->
        val recording = toSave
        if (tree != null && recording != null) {
            val folder = DocumentsContract.buildDocumentUriUsingTree(tree, DocumentsContract.getTreeDocumentId(tree))
            // A document that could not be made gives the failure toast.
            val document = DocumentsContract.createDocument(requireContext().contentResolver, folder, "video/mp4", recording.name)
            viewLifecycleOwner.lifecycleScope.launch { SaveRecordingToDownloads(document.toString(), File(recording.path)) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val store = RecordingStore(this)
        (view as RecyclerView).adapter = store
        recordingsViewModel.videos.observe(viewLifecycleOwner) { store.submit(it) }
        recordingsViewModel.loadVideoList(null)
        viewLifecycleOwner.lifecycleScope.launch { RepeatOnStartedCollector() }
    }

    fun rename(recording: Recording) {
        val input = EditText(requireContext())
        input.setText(recording.name)
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Rename")
            .setView(input)
            .setPositiveButton("OK") { _, _ -> recordingsViewModel.rename(File(recording.path), input.text.toString()) }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun delete(recording: Recording, store: RecordingStore) {
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Delete ${recording.name}?")
            .setPositiveButton("Delete") { _, _ ->
                val progress = MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Deleting")
                    .setView(ProgressBar(requireContext()))
                    .setCancelable(false)
                    .show()
                recordingsViewModel.delete(recording, store, progress)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    fun save(recording: Recording) {
        toSave = recording
        pickFolder.launch(null)
    }
}
