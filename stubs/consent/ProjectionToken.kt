// Stand-in for the system's screen-capture consent token, the binder that the consent screen hands
// back in its result: Robolectric has no MediaProjection service. It allows capture; stop() tells
// the projection's callback, as the system does.
package consent

import android.app.ActivityOptions
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback

class ProjectionToken : IMediaProjection.Stub() {
    private var callback: IMediaProjectionCallback? = null

    override fun start(callback: IMediaProjectionCallback) {
        this.callback = callback
    }

    override fun stop() {
        callback?.onStop()
    }

    override fun canProjectAudio() = true
    override fun canProjectVideo() = true
    override fun canProjectSecureVideo() = false
    override fun applyVirtualDisplayFlags(flags: Int) = flags
    override fun registerCallback(callback: IMediaProjectionCallback) {}
    override fun unregisterCallback(callback: IMediaProjectionCallback) {}
    override fun getLaunchCookie(): ActivityOptions.LaunchCookie? = null
    override fun getTaskId() = -1
    override fun setLaunchCookie(cookie: ActivityOptions.LaunchCookie?) {}
    override fun setTaskId(taskId: Int) {}
    override fun isValid() = true
    override fun notifyVirtualDisplayCreated(displayId: Int) {}
}
