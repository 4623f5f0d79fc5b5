package com.google.android.gms.internal.play_billing

import app.ads.InterstitialAdState

/**
 * The interstitial side's own flags: h is set once "start" has initialised the SDK; g() runs as a
 * show begins and cancels a preload that has not run yet, since the show loads for itself.
 */
object t0 {
    var h = false

    fun g() {
        InterstitialAdState.preloadTask?.let { InterstitialAdState.handler.removeCallbacks(it) }
        InterstitialAdState.preloadTask = null
    }
}
