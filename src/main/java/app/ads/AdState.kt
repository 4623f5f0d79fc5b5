/*
 * Holds the pending Flutter replies, views, ads and timeout tasks of the one splash request and
 * the one reward request. Timeout tasks, click listeners and ad callbacks end a request through
 * finishSplash or finishReward. Each of these replies once and clears its fields, so any later
 * call for the same request finds nothing pending and returns.
 */
package app.ads

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.admix.api.RewardAd
import com.admix.api.SplashAd

import io.flutter.plugin.common.MethodChannel

import tasks.DelayedTask
import tasks.TimeoutTask

/**
 * 开屏与激励的共享状态。所有字段只在主线程读写；一次只有一个开屏、一个激励请求。
 */
object AdState {
    val handler = Handler(Looper.getMainLooper())
    val lock = Any()
    @Volatile var initialized = false

    // 开屏
    var splashOverlay: FrameLayout? = null
    var splashResult: MethodChannel.Result? = null
    var splashDone = false
    // Recorded on a click; the reply stays the one that ends the splash.
    var splashClicked = false
    var skipView: TextView? = null
    var adLabel: TextView? = null
    var splashAd: SplashAd? = null
    var loadTimeout: TimeoutTask? = null
    var autoCloseTask: TimeoutTask? = null
    var forceCloseTask: TimeoutTask? = null

    // 激励
    var rewardResult: MethodChannel.Result? = null
    var rewardAd: RewardAd? = null
    var rewardState: RewardState? = null
    var rewardTimeout: DelayedTask? = null

    fun reply(result: MethodChannel.Result, value: Any?) {
        result.success(value)
    }

    /** Ends the current splash once: cancels its tasks, removes its views and replies [msg]. */
    @Suppress("DEPRECATION")
    fun finishSplash(msg: String) {
        // A null result means the splash already ended or never began, so a later skip, timeout or
        // close returns here without a second reply.
        val result = splashResult ?: return
        splashDone = true
        // Cancelling these keeps an old bound from firing into the next splash and ending that one
        // instead.
        for (task in listOf(loadTimeout, autoCloseTask, forceCloseTask)) task?.let { handler.removeCallbacks(it) }
        (splashOverlay?.parent as? View)?.systemUiVisibility = 0
        removeView(splashOverlay)
        removeView(skipView)
        removeView(adLabel)
        splashOverlay = null
        splashResult = null
        skipView = null
        adLabel = null
        splashAd = null
        loadTimeout = null
        autoCloseTask = null
        forceCloseTask = null
        reply(result, msg)
    }

    fun removeView(view: View?) {
        (view?.parent as? ViewGroup)?.removeView(view)
    }

    /** Replies the pending reward request of [ad] once and clears the reward fields. */
    fun finishReward(ad: RewardAd, msg: String) {
        val result = rewardResult
        // The identity check keeps a late callback from an earlier ad, such as one whose 12 s
        // bound already fired, from ending a newer request.
        if (ad !== rewardAd || result == null) return
        rewardTimeout?.let { handler.removeCallbacks(it) }
        rewardResult = null
        rewardAd = null
        rewardState = null
        rewardTimeout = null
        reply(result, msg)
    }
}
