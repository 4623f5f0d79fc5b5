package app.ads

/**
 * The interstitial side's own flags: initialized is set once "start" has initialised the SDK;
 * cancelPreload() runs as a show begins and cancels a preload that has not run yet, since the
 * show loads for itself.
 */
object InterstitialSdk {
    var initialized = false

    fun cancelPreload() {
        InterstitialAdState.preloadTask?.let { InterstitialAdState.handler.removeCallbacks(it) }
        InterstitialAdState.preloadTask = null
    }
}
