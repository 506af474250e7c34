// Stand-in for the ads SDK's banner: a plain grey view of banner size. It loads no ads and uses no
// network; a load only tells the listener that it finished.
package ads

import android.content.Context
import android.graphics.Color
import android.view.View

enum class BannerSize(val width: Int, val height: Int) { STANDARD(320, 50) }

class RequestSettings

class LoadRequest(val builder: Any)

fun interface InitListener {
    fun onInitializationComplete()
}

open class AdListener {
    open fun onAdLoaded() {}
}

class BannerView(context: Context) : View(context) {
    var adUnitId: String? = null
    var adSize: BannerSize? = null
    private var listener: AdListener? = null

    init {
        setBackgroundColor(Color.LTGRAY)
    }

    fun setAdListener(adListener: AdListener) {
        listener = adListener
    }

    fun loadAd(request: LoadRequest) {
        check(adUnitId != null && adSize != null) { "The ad size and ad unit ID must be set before loadAd is called." }
        post { listener?.onAdLoaded() }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        val size = adSize ?: BannerSize.STANDARD
        setMeasuredDimension(resolveSize((size.width * density).toInt(), widthMeasureSpec), (size.height * density).toInt())
    }
}
