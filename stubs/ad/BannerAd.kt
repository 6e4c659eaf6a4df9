// Stand-in for the banner ad service: a placeholder.
package ad

import android.widget.FrameLayout
import android.widget.TextView

object BannerAd {

    fun show(container: FrameLayout) = container.addView(TextView(container.context).apply { text = "AD" })
}
