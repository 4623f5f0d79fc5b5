package tasks

import app.ads.AdState
import app.ads.InterstitialAdState

/**
 * Splash: id 1, no load callback in 8 s; id 2, no exposure 2 s after show; id 3, the hard 12 s
 * after exposure. id 4: the interstitial call's 12 s bound.
 */
class TimeoutTask(private val id: Int) : Runnable {
    override fun run() {
        when (id) {
            1 -> AdState.finishSplash("load_timeout")
            2 -> AdState.finishSplash("show_timeout")
            3 -> AdState.finishSplash("close_timeout")
            4 -> InterstitialAdState.pendingResult?.let { InterstitialAdState.finish(it, "failed") }
        }
    }
}
