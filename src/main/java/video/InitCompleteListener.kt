package video

import ads.InitListener
import android.util.Log

/** Told when the ads start-up is complete. */
class InitCompleteListener : InitListener {
    override fun onInitializationComplete() {
        Log.d("Ads", "Initialization complete")
    }
}
