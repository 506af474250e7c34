/*
 * Builds the recording list from video files in the app's movies directory and publishes it to
 * videos. Each file that VideoFileFilter accepts gets a size label, a duration read from its
 * metadata and its modification time. The list is then sorted newest first. A missing directory
 * only logs and leaves videos unchanged.
 */
package app.video

import android.app.Application
import android.media.MediaMetadataRetriever
import android.os.Environment
import android.util.Log
import app.recordings.Recording
import java.text.DecimalFormat
import java.util.Locale

suspend fun VideoListLoader(viewModel: VideoViewModel) {
        viewModel.run { 
        val directory = getApplication<Application>().getExternalFilesDir(Environment.DIRECTORY_MOVIES)
        if (directory != null) {
            // A null from listFiles falls through to an empty list below.
            val files = directory.listFiles(VideoFileFilter())
            val videoList =
                files?.map { file ->
                    val rawSize = file.length().toDouble()
                    // Files of at least 1 GiB get a GB label and others an MB label, with up to
                    // two decimals; e.g. 1,610,612,736 bytes gives 1.5 GB and 5,242,880 bytes
                    // gives 5 MB.
                    val gigs = rawSize / (1024 * 1024 * 1024)
                    val newFormatSize =
                        if (gigs >= 1) {
                            "${
                                DecimalFormat("#.##").run { format( rawSize / (1024 * 1024 * 1024)) }
                            } GB"
                        } else {
                            "${DecimalFormat("#.##").run { format(rawSize / (1024 * 1024)) }} MB"
                        }
                    val retriever = MediaMetadataRetriever()
                    // Stays 0 when metadata can't be read or parsed, so such files show 0:00.
                    var durationMs = 0L
                    try {
                        retriever.setDataSource(file.absolutePath)
                        val time =
                            retriever.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_DURATION
                            )
                        if (time != null) {
                            durationMs = time.toLongOrNull() ?: 0L
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Runs in finally, so each retriever is released even when setDataSource
                        // throws.
                        retriever.release()
                    }
                    // Truncates to whole seconds; e.g. 3,725,400 ms gives 3725 s, split as 1 h, 2
                    // min, 5 s and shown as 1:02:05, while 125,000 ms shows as 2:05.
                    val totalSeconds = (durationMs / 1000).toInt()
                    val hours = totalSeconds / 3600
                    val minutes = (totalSeconds % 3600) / 60
                    val seconds = totalSeconds % 60
                    val formattedDuration =
                        if (hours > 0) {
                            // Locale.US fixes the digit format regardless of the device locale.
                            String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                        } else {
                            String.format(Locale.US, "%d:%02d", minutes, seconds)
                        }

                    Recording(
                        path = file.absolutePath,
                        name = file.name,
                        size = newFormatSize,
                        duration = formattedDuration,
                        timestamp = file.lastModified()
                    )
                }
                    ?.sortedWith(RecordingSortOrder.DATE_NEWEST_FIRST) ?: emptyList()

            Log.e("myTag", "Video files: ${videoList.size}")
            // Replaces the whole list in one assignment.
            videos.value = videoList
        } else {
            Log.e("myTag", "Videos directory not found.")
        }
    }
}
