package app.ads

import android.util.Log

import com.jchl.wad.MainActivity

import loading.InterstitialLoadTask

/** Loads an interstitial into InterstitialAdState.preloaded, with [id] as its load listener's. */
class PreloadTask(private val activity: MainActivity, private val id: Int) : Runnable {
    override fun run() {
        InterstitialAdState.preloadTask = null
        Log.i("InterstitialAds", "预热：开始请求插屏")
        InterstitialAdState.loadAd(InterstitialLoadTask(id), activity)
    }
}
