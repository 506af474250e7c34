/*
 * Gives the binder of a newly bound service to one of two targets, chosen by type. For type 0 it
 * passes the recording service from the binder to the home screen fragment, sets the fragment's
 * helper as the service callback, and restores the Stop label if a recording is already running.
 * Disconnecting clears both. For any other type it wraps the binder in a Messenger for the session
 * client, then sends the messages queued before the connection on the client's background context.
 */
package app.homescreen.listeners

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.util.Log
import com.brivinex.screenrecorder.ui.screens.homescreen.HomeScreenFragment
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import app.recording.timer.RecordingServiceBinder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.util.ArrayList
import sessions.SendQueuedMessages
import sessions.SessionLifecycleClient

/**
 * Type 0 needs a HomeScreenFragment as target; any other type needs a SessionLifecycleClient. A
 * mismatch throws ClassCastException on connect or disconnect.
 */
class RecordingServiceConnection(
    val target: Any,
    val type: Int
) : ServiceConnection {

    override fun onServiceConnected(className: ComponentName?, serviceBinder: IBinder?) {
        when (type) {
            0 -> {
                val binder = serviceBinder as RecordingServiceBinder
                val fragment = target as HomeScreenFragment
                fragment.recordingService = binder.service
                fragment.recordingService?.callback = fragment.helper

                // Without this, rebinding while a recording runs would leave the button showing
                // its default label.
                if(binder.service?.isRecording==true){
                    (fragment.binding?.recordButton as ExtendedFloatingActionButton?)?.text = "Stop"
                }

                Log.e("myTag", "onServiceConnected")
            }

            else -> {
                val client = target as SessionLifecycleClient
                Log.d("SessionLifecycleClient", "Connected to SessionLifecycleService. Queue size ${client.queuedMessages.size}")
                client.service = Messenger(serviceBinder)
                val pendingActions = ArrayList<Message>()
                // Draining moves the queued messages into a local list, so the coroutine sends a
                // fixed snapshot and the client queue is emptied here.
                client.queuedMessages.drainTo(pendingActions)
                CoroutineScope(client.backgroundContext).launch(block = SendQueuedMessages(client, pendingActions, null) as suspend CoroutineScope.() -> Unit)
           }
        }
    }

    override fun onServiceDisconnected(className: ComponentName?) {
        when (type) {
            0 -> {
                val fragment = target as HomeScreenFragment
                // The callback is cleared before the reference is dropped, so the service stops
                // calling into this fragment's helper.
                fragment.recordingService?.callback = null
                fragment.recordingService = null
                Log.e("myTag", "onServiceDisconnected")
            }

            else -> {
                Log.d("SessionLifecycleClient", "Disconnected from SessionLifecycleService")
                val client = target as SessionLifecycleClient
                client.service = null
            }
        }
    }
}
