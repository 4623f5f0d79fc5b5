package loading

import android.app.Activity
import android.util.Log

import app.ads.InterstitialAdState

import com.admix.AdError
import com.admix.api.InterstitialAd
import com.admix.api.InterstitialAdListener

/**
 * Listens to one interstitial. id 3: a load for the pending call, shown once it loads and ended
 * through finish on a failed load; any other id: a preload, kept in InterstitialAdState.preloaded.
 */
class InterstitialLoadTask(private val id: Int) : InterstitialAdListener {
    var ad: InterstitialAd? = null
    var activity: Activity? = null
    // The call this load is for; a call that has since ended gets nothing from it.
    private val result = InterstitialAdState.pendingResult

    override fun onAdLoaded(adnType: String) {
        val ad = ad ?: return
        if (id != 3) {
            Log.i("InterstitialAds", "预热完成 ADN: $adnType")
            InterstitialAdState.preloaded = ad
        } else if (result != null && result === InterstitialAdState.pendingResult) {
            InterstitialAdState.showPreloaded(activity!!, ad)
        }
    }

    override fun onAdLoadFailed(e: AdError) {
        Log.w("InterstitialAds", "插屏无填充 code=${e.code} msg=${e.message}")
        if (id == 3 && result === InterstitialAdState.pendingResult) result?.let { InterstitialAdState.finish(it, "failed") }
    }

    override fun onAdShow() {
        InterstitialAdState.showing = true
    }

    override fun onAdClick() {
    }

    override fun onAdClose() {
        InterstitialAdState.showing = false
        InterstitialAdState.pendingResult?.let { InterstitialAdState.finish(it, "shown") }
    }
}
