/*
 * Tests the Recordings tab: listing the .mp4 files in the app's Movies folder, renaming, deleting,
 * saving a copy through the document-tree picker, and the event flow from VideoEmitter. Videos are
 * files of a set length and modification time, with their durations registered in
 * ShadowMediaMetadataRetriever by path. The RecyclerView is measured and laid out by hand before
 * its rows are read. Results that need more than one idle pass are awaited with AppHost.idleUntil
 * on something visible, such as a row, a toast or a dialog's state. Saving is faked with the
 * Documents provider under TREE's authority, and ShadowContentResolver captures the written bytes.
 */
package com.brivinex.screenrecorder

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.recordings.Event
import app.video.VideoEmitter
import app.video.VideoViewModel
import com.brivinex.screenrecorder.ui.screens.recordingsscreen.RecordingsScreenFragment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.OutputStream
import java.io.RandomAccessFile
import java.util.concurrent.CountDownLatch
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class RecordingsScreenTest {
    private val movies get() = RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_MOVIES)!!

    /**
     * setLength gives the file its size without writing any data. The modification time decides
     * the list order, and a duration is registered only when one is given.
     */
    private fun video(name: String, size: Long, modified: Long, durationMs: String? = null) = File(movies, name).also {
        RandomAccessFile(it, "rw").use { file -> file.setLength(size) }
        it.setLastModified(modified)
        if (durationMs != null) ShadowMediaMetadataRetriever.addMetadata(it.path, MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs)
    }

    /** Opens the Recordings tab; gives its activity and list. */
    private fun openRecordings(): Pair<MainActivity, RecyclerView> {
        val activity = AppHost.launch().first
        activity.requireViewById<View>(R.id.bottomNavigationView).findViewById<View>(R.id.recordingsScreenFragment)!!.performClick()
        AppHost.idle()
        return activity to activity.requireViewById(R.id.recyclerView)
    }

    /**
     * Without a real window, the list has no child views until it is measured and laid out. A 480
     * by 4000 pixel box is large enough to show every row in these tests. Each row is returned as
     * its name, size and duration texts.
     */
    private fun RecyclerView.rows(): List<List<String>> {
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 4000)
        return (0 until childCount).map { i ->
            listOf(R.id.tvName, R.id.tvSize, R.id.tvDuration).map { getChildAt(i).requireViewById<TextView>(it).text.toString() }
        }
    }

    /**
     * Calls rows() first so that the child views exist before one is tapped.
     */
    private fun RecyclerView.tap(row: Int, button: Int) {
        rows()
        getChildAt(row).requireViewById<View>(button).performClick()
        AppHost.idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun listShowsTheVideosNewestFirstWithTheirTexts() {
        // 5,242,880 bytes is 5 × 1,048,576, shown as 5 MB. 65,000 ms is shown as 1:05.
        video("old.mp4", 5_242_880, 1_000_000, "65000")
        val broken = video("broken.mp4", 1024, 2_000_000)
        // Reading this file's metadata throws, so its duration is expected to show 0:00. Its 1024
        // bytes are shown as 0 MB.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken.path), IllegalArgumentException("unreadable"))
        // 1,610,612,736 bytes is 1.5 × 2^30, shown as 1.5 GB. 3,725,000 ms is 3725 s, or 1 h 2 min
        // 5 s, shown as 1:02:05.
        video("big.mp4", 1_610_612_736, 3_000_000, "3725000")
        File(movies, "notes.txt").writeText("not a video")
        // Rows are expected newest first by modification time (3,000,000, then 2,000,000, then
        // 1,000,000), and notes.txt must not appear.
        assertEquals(listOf(
            listOf("big.mp4", "1.5 GB", "1:02:05"),
            listOf("broken.mp4", "0 MB", "0:00"),
            listOf("old.mp4", "5 MB", "1:05")
        ), openRecordings().second.rows())
    }

    @Test
    fun renameAddsMp4WhenMissingAndAFailureLeavesTheList() {
        video("clip.mp4", 10, 1_000)
        val list = openRecordings().second
        // Three renames of the only row. "holiday" gets .mp4 appended. "trip.MP4" is kept as
        // typed, so an existing extension in any case counts. "no/such/dir/x" becomes a path under
        // missing folders, so the rename fails and trip.MP4 remains.
        for ((typed, shown) in listOf("holiday" to "holiday.mp4", "trip.MP4" to "trip.MP4", "no/such/dir/x" to "trip.MP4")) {
            list.tap(0, R.id.btnRename)
            val dialog = latestDialog()
            // The text field is the first child of the dialog's custom view area.
            dialog.requireViewById<FrameLayout>(androidx.appcompat.R.id.custom).getChildAt(0).let { (it as EditText).setText(typed) }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Waits until the row and the file on disk agree on the name. For the failing entry,
            // the only one that starts with n, it also waits for the toast.
            AppHost.idleUntil { list.rows()[0][0] == shown && File(movies, shown).exists() && (typed[0] != 'n' || ShadowToast.getLatestToast() != null) }
        }
        assertEquals("Could not rename trip.MP4 to no/such/dir/x.mp4", ShadowToast.getTextOfLatestToast())
        // The folder must now hold only the last name; no old name may be left.
        assertEquals(listOf("trip.MP4"), movies.list()!!.toList())
    }

    @Test
    fun deleteRemovesTheFileAndTheRowThenClosesTheProgress() {
        val clip = video("clip.mp4", 10, 1_000)
        val list = openRecordings().second
        list.tap(0, R.id.btnDelete)
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the confirmation, the newest dialog is the delete progress dialog. The test waits
        // until it closes, then expects the file and its row to be gone.
        val progress = latestDialog()
        AppHost.idleUntil { !progress.isShowing }
        assertFalse(clip.exists())
        assertEquals(emptyList<List<String>>(), list.rows())
    }

    /** Stands in for the system's documents provider: it names the new document in the tree. */
    class Documents : ContentProvider() {
        /**
         * DocumentsContract.createDocument goes through call and reads the new document's uri from
         * EXTRA_URI. The method name and parent are not checked, so every call returns a child of
         * TREE named by the display name it was given.
         */
        override fun call(method: String, arg: String?, extras: Bundle?) = Bundle().apply {
            putParcelable(DocumentsContract.EXTRA_URI, DocumentsContract.buildDocumentUriUsingTree(TREE,
                "primary:Download/" + extras!!.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME)))
        }
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** Saves the one video into TREE, the copy writing into [registerOutput]. */
    private fun startSave(registerOutput: OutputStream?) {
        // The file is created empty and then overwritten with the six bytes of "frames", the
        // content the copy must reproduce.
        video("clip.mp4", 0, 1_000).writeText("frames")
        // Registers the provider under TREE's authority, so calls that resolve document uris in
        // that tree reach Documents.
        Robolectric.setupContentProvider(Documents::class.java, TREE.authority)
        val document = DocumentsContract.buildDocumentUriUsingTree(TREE, "primary:Download/clip.mp4")
        val (activity, list) = openRecordings()
        // Bytes written to the created document end up in registerOutput. Passing null registers
        // no stream, a case the tests expect to end in a failure message.
        if (registerOutput != null) shadowOf(activity.contentResolver).registerOutputStream(document, registerOutput)
        list.tap(0, R.id.btnSave)
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.action)
        // The picker must ask for a folder tree, and its answer returns TREE as the chosen folder.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(TREE))
    }

    private fun save(registerOutput: ByteArrayOutputStream?): String {
        startSave(registerOutput)
        // Waits for the result toast, then expects the progress dialog to be closed already.
        AppHost.idleUntil { ShadowToast.getLatestToast() != null }
        assertFalse(latestDialog().isShowing)
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun saveCopiesIntoTheChosenFolder() {
        val copy = ByteArrayOutputStream()
        // The primary:Download tree is expected to be named sdcard/Download in the message.
        assertEquals("Video saved to sdcard/Download", save(copy))
        assertArrayEquals("frames".toByteArray(), copy.toByteArray())
    }

    @Test
    fun aSaveThatCannotWriteSaysSo() = assertEquals("Failed to save video to Downloads", save(null))

    @Test
    fun turningTheScreenDuringASaveClosesItsDialog() {
        val release = CountDownLatch(1)
        // Every write blocks on the latch, so the save is still running when the activity is
        // recreated.
        startSave(object : OutputStream() {
            override fun write(b: Int) = release.await()
        })
        AppHost.controller.recreate()
        // The old activity's save dialog must close with it.
        assertFalse(latestDialog().isShowing)
        // Releases the blocked write so the copy can finish after the test.
        release.countDown()
    }

    @Test
    fun theScreenCollectsEventsAndTheEmitterReachesACollector() = runBlocking {
        val activity = openRecordings().first
        val screen = (activity.supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment as RecordingsScreenFragment
        // One subscriber on the emitter shows that the screen is collecting its events.
        assertEquals(1, screen.recordingsViewModel.emitter.subscriptionCount.value)
        val model = VideoViewModel(RuntimeEnvironment.getApplication())
        // UNDISPATCHED runs first() right away, up to its suspension, so the collector is
        // subscribed before VideoEmitter sends the event.
        val received = async(start = CoroutineStart.UNDISPATCHED) { model.events.first() }
        // Only constructing the emitter is expected to deliver the event to the model's flow;
        // nothing else is called on it.
        VideoEmitter(model, Event.ToSplashFragment)
        assertSame(Event.ToSplashFragment, received.await())
    }

    companion object {
        /**
         * The tree uri of the Download folder on primary storage, under the external storage
         * documents authority.
         */
        val TREE: Uri = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Download")
    }
}
