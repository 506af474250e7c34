package video

import ads.AdListener
import ads.BannerView
import android.app.Activity
import android.util.Log

/** Type 3: the banner of MainActivity. */
class BannerListener(val type: Int, val adView: BannerView, val activity: Activity) : AdListener() {
    override fun onAdLoaded() {
        Log.d("Ads", "Banner loaded in ${activity.localClassName}")
    }
}
