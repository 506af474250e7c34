package app.video

import app.recordings.Recording
import java.io.File
import java.io.FileFilter

typealias VideoEvent = app.recordings.Event

/** Accepts the .mp4 files. */
class VideoFileFilter : FileFilter {
    override fun accept(file: File) = file.isFile && file.name.endsWith(".mp4", ignoreCase = true)
}

enum class RecordingSortOrder : Comparator<Recording> {
    DATE_NEWEST_FIRST {
        override fun compare(a: Recording, b: Recording) = b.timestamp.compareTo(a.timestamp)
    }
}
