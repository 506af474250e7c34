/*
 * Renames a file within its directory, adding .mp4 unless the name already ends with it in any
 * case. The outcome goes to applyRename on Main.
 */
package app.video

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoRenamer(name: String, file: File, viewModel: VideoViewModel) {
        viewModel.run { 
        val nameToUse = if (name.endsWith(".mp4", ignoreCase = true)) name else "$name.mp4"
        val ok = file.renameTo(File(file.parent, nameToUse))
        withContext(Dispatchers.Main) { applyRename(file, nameToUse, ok) }
    }
}
