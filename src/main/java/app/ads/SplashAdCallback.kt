/*
 * Handles the SDK events for one splash request and ends it through AdState.finishSplash with a
 * status for Flutter: no_fill on load failure, show_false when show refuses, and shown on close.
 * It manages a chain of timers on AdState.handler. The 8 s load timeout is removed on load, a 2 s
 * task posted on load is removed in onAdShow, and onAdShow then posts a 12 s task. onAdLoaded and
 * onAdShow ignore events that arrive after AdState.splashDone is set.
 */
package app.ads

import android.util.Log
import android.widget.FrameLayout

import com.admix.AdError
import com.admix.api.SplashAd
import com.admix.api.SplashAdListener

import tasks.HideTask
import tasks.TimeoutTask

internal class SplashAdCallback(
    private val splashAd: SplashAd,
    private val overlay: FrameLayout,
    private val container: FrameLayout
) : SplashAdListener {
    override fun onAdLoaded(adnType: String) {
        if (AdState.splashDone) return
        AdState.loadTimeout?.let { AdState.handler.removeCallbacks(it) }
        AdState.loadTimeout = null
        if (!splashAd.show(overlay)) {
            Log.w("AdmixChannel", "splash show 返回 false，放行")
            AdState.finishSplash("show_false")
            return
        }
        // overlay 盖在最上，跳过/角标须再抬到 overlay 之上保持可见可点
        AdState.skipView?.let { container.bringChildToFront(it) }
        AdState.adLabel?.let { container.bringChildToFront(it) }
        // 兜底：2 秒内没有曝光回调时触发
        val auto = TimeoutTask(2)
        AdState.handler.postDelayed(auto, 2000L)
        AdState.autoCloseTask = auto
    }

    override fun onAdLoadFailed(e: AdError) {
        Log.w("AdmixChannel", "splash 无填充 code=${e.code} msg=${e.message}")
        AdState.finishSplash("no_fill")
    }

    override fun onAdShow() {
        if (AdState.splashDone) return
        // 曝光成功：取消 2 秒兜底
        AdState.autoCloseTask?.let { AdState.handler.removeCallbacks(it) }
        AdState.autoCloseTask = null
        // show 后 SDK 可能新增子 view，角标/跳过按钮再抬一次保证在最上
        AdState.skipView?.let { container.bringChildToFront(it) }
        AdState.adLabel?.let { container.bringChildToFront(it) }
        AdState.handler.postDelayed(HideTask(5, container), 1000L)
        // 硬兜底：12 秒
        val hard = TimeoutTask(3)
        AdState.handler.postDelayed(hard, 12000L)
        AdState.forceCloseTask = hard
    }

    override fun onAdClick() {
        // After a click, the skip button and label are removed and their AdState references
        // cleared, so later bringChildToFront calls find nothing to raise.
        AdState.splashClicked = true
        AdState.removeView(AdState.skipView)
        AdState.skipView = null
        AdState.removeView(AdState.adLabel)
        AdState.adLabel = null
    }

    override fun onAdClose() {
        AdState.finishSplash("shown")
    }
}
