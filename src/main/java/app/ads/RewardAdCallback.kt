/*
 * Drives one reward request from load to close. It shows the ad as soon as it loads, records a
 * grant on either onReward or onVideoComplete, and reports rewarded, closed or failed through
 * AdState.finishReward. Every finishReward call here first checks and sets the shared
 * RewardState's settled flag, so no callback finishes a request twice. granted only changes while
 * the request is unsettled.
 */
package app.ads

import android.util.Log

import com.admix.AdError
import com.admix.api.RewardAd
import com.admix.api.RewardAdListener
import com.jchl.wad.MainActivity

internal class RewardAdCallback(
    private val rewardAd: RewardAd,
    private val activity: MainActivity,
    private val state: RewardState
) : RewardAdListener {
    override fun onAdLoaded(adnType: String) {
        // A null rewardResult or a settled state means this request has already finished, so the
        // loaded ad is not shown.
        if (AdState.rewardResult == null || state.settled) return
        // show returning false and show throwing are treated alike: either way, the request ends
        // with failed if it is still unsettled.
        var shown = false
        try {
            shown = rewardAd.show(activity)
        } catch (t: Throwable) {
            Log.e("AdmixChannel", "reward show 异常", t)
        }
        if (!shown) {
            Log.w("AdmixChannel", "reward show 返回 false")
            if (!state.settled) {
                state.settled = true
                AdState.finishReward(rewardAd, "failed")
            }
        }
    }

    override fun onAdLoadFailed(e: AdError) {
        Log.w("AdmixChannel", "reward 无填充 code=${e.code} msg=${e.message}")
        if (!state.settled) {
            state.settled = true
            AdState.finishReward(rewardAd, "failed")
        }
    }

    override fun onAdShow() {
        // Once the ad is on screen, the 12 s timeout is removed so it cannot fire during playback.
        AdState.rewardTimeout?.let { AdState.handler.removeCallbacks(it) }
        AdState.rewardTimeout = null
    }

    override fun onReward() {
        Log.i("AdmixChannel", "reward onReward：标记已发奖")
        if (!state.settled) {
            state.granted = true
        }
    }

    override fun onVideoComplete() {
        Log.i("AdmixChannel", "reward onVideoComplete：标记已看完")
        if (!state.settled) {
            state.granted = true
        }
    }

    override fun onAdClick() {
    }

    override fun onAdClose() {
        var msg: String? = null
        if (!state.settled) {
            state.settled = true
            // Example: onVideoComplete followed by onAdClose gives rewarded, and closing before
            // either grant callback gives closed. If settled was already set, msg stays null and
            // nothing is reported.
            msg = if (state.granted) "rewarded" else "closed"
        }
        Log.i("AdmixChannel", "reward onAdClose（granted=${state.granted}）→ $msg")
        if (msg != null) {
            AdState.finishReward(rewardAd, msg)
        }
    }
}
