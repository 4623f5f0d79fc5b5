package app.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.admix.api.InterstitialAd

import io.flutter.plugin.common.MethodChannel

import loading.InterstitialLoadTask
import tasks.TimeoutTask

/**
 * 插屏状态：一次只有一个请求（pendingResult）或展示（showing）；preloaded 为预热好的素材。
 */
object InterstitialAdState {
    val handler = Handler(Looper.getMainLooper())
    var preloadStarted = false
    var preloadTask: PreloadTask? = null
    var pendingResult: MethodChannel.Result? = null
    var showing = false
    var timeoutTask: TimeoutTask? = null
    var preloaded: InterstitialAd? = null

    /** Replies [msg]; when [result] is the pending call, also ends it so that the next can run. */
    fun finish(result: MethodChannel.Result, msg: String) {
        if (result === pendingResult) {
            timeoutTask?.let { handler.removeCallbacks(it) }
            timeoutTask = null
            pendingResult = null
        }
        AdState.reply(result, msg)
    }

    /** Shows [ad] for the pending call; it is taken out of [preloaded] so that it shows once. */
    fun showPreloaded(activity: Activity, ad: InterstitialAd) {
        if (preloaded === ad) preloaded = null
        if (!ad.show(activity)) pendingResult?.let { finish(it, "failed") }
    }

    fun loadAd(listener: InterstitialLoadTask, activity: Activity) {
        val ad = InterstitialAd("interstitial_1")
        listener.ad = ad
        listener.activity = activity
        ad.load(activity, listener)
    }
}
