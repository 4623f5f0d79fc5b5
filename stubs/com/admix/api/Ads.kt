// Stand-in for the AdMix ad SDK's ads (an ad service, not rebuilt here): a configured unit fills,
// a shown ad is a plain coloured view that reports its show and clicks, and it closes on its own.
package com.admix.api

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

import com.admix.AdError
import com.admix.config.ConfigManager

interface AdListener {
    fun onAdLoaded(adnType: String)
    fun onAdLoadFailed(e: AdError)
    fun onAdShow()
    fun onAdClick()
    fun onAdClose()
}

interface SplashAdListener : AdListener

interface InterstitialAdListener : AdListener

interface RewardAdListener : AdListener {
    fun onReward()
    fun onVideoComplete()
}

abstract class Ad<L : AdListener>(val unitId: String, private val color: Int) {
    private val main = Handler(Looper.getMainLooper())
    private var listener: L? = null
    private var loaded = false

    fun load(activity: Activity, listener: L) {
        this.listener = listener
        val adnType = ConfigManager.adnOf(unitId)
        main.post {
            loaded = adnType != null
            if (adnType != null) listener.onAdLoaded(adnType) else listener.onAdLoadFailed(AdError(2001, "no fill for $unitId"))
        }
    }

    /** Shows a loaded ad once, in [parent]; an ad whose view left the window no longer reports. */
    protected fun showIn(parent: ViewGroup): Boolean {
        val l = listener
        if (!loaded || l == null) return false
        loaded = false
        val view = View(parent.context).apply {
            setBackgroundColor(color)
            setOnClickListener { l.onAdClick() }
        }
        parent.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        main.post { l.onAdShow() }
        main.postDelayed({
            if (view.isAttachedToWindow) {
                beforeClose(l)
                parent.removeView(view)
                l.onAdClose()
            }
        }, DISPLAY_MS)
        return true
    }

    protected open fun beforeClose(listener: L) {}

    companion object {
        const val DISPLAY_MS = 5000L
    }
}

class SplashAd(unitId: String) : Ad<SplashAdListener>(unitId, 0xFF2E7D32.toInt()) {
    fun show(container: ViewGroup): Boolean = showIn(container)
}

class InterstitialAd(unitId: String) : Ad<InterstitialAdListener>(unitId, 0xFF1565C0.toInt()) {
    fun show(activity: Activity): Boolean = showIn(activity.window.decorView as ViewGroup)
}

class RewardAd(unitId: String) : Ad<RewardAdListener>(unitId, 0xFFEF6C00.toInt()) {
    fun show(activity: Activity): Boolean = showIn(activity.window.decorView as ViewGroup)

    override fun beforeClose(listener: RewardAdListener) {
        listener.onReward()
        listener.onVideoComplete()
    }
}
