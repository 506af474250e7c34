package app.recordings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brivinex.screenrecorder.R
import com.brivinex.screenrecorder.ui.screens.recordingsscreen.RecordingsScreenFragment

/** The recordings list's rows, each with its name, size, duration and actions. */
class RecordingStore(private val fragment: RecordingsScreenFragment) : RecyclerView.Adapter<RecordingStore.Row>() {
    private val recordings = ArrayList<Recording>()

    class Row(view: View) : RecyclerView.ViewHolder(view)

    fun submit(list: List<Recording>) {
        recordings.clear()
        recordings.addAll(list)
        notifyDataSetChanged()
    }

    fun deleteRecording(recording: Recording) {
        val position = recordings.indexOf(recording)
        if (position >= 0) {
            recordings.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    override fun getItemCount() = recordings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Row(LayoutInflater.from(parent.context).inflate(R.layout.item_recording, parent, false))

    override fun onBindViewHolder(holder: Row, position: Int) {
        val recording = recordings[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tvName)!!.text = recording.name
        view.findViewById<TextView>(R.id.tvSize)!!.text = recording.size
        view.findViewById<TextView>(R.id.tvDuration)!!.text = recording.duration
        view.findViewById<View>(R.id.btnRename)!!.setOnClickListener { fragment.rename(recording) }
        view.findViewById<View>(R.id.btnDelete)!!.setOnClickListener { fragment.delete(recording, this) }
        view.findViewById<View>(R.id.btnSave)!!.setOnClickListener { fragment.save(recording) }
    }
}
