/*
 * Checks the interstitial calls. The preload replies at once and loads after a delay. A show uses
 * the preloaded ad once and then loads its own. Only one show runs at a time, and its 12 s bound
 * replies failed once. Await lets each ad close and reply shown.
 */
package app.ads

import android.widget.FrameLayout

import com.jchl.wad.Dart

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InterstitialTest {
    @Test
    fun preloadRepliesTrueAtOnceAndLoadsFourSecondsLater() {
        val dart = Dart().started()
        assertEquals(listOf<Any?>(true), dart.ads("preloadInterstitialAd"))
        // At 3900 ms nothing has loaded, and by 4100 ms the preload has run, so it fires at about
        // 4 s.
        dart.idle(3900)
        assertNull(InterstitialAdState.preloaded)
        dart.idle(200)
        assertNotNull(InterstitialAdState.preloaded)
    }

    @Test
    fun showUsesThePreloadedAdOnceThenLoadsAFreshOne() {
        val dart = Dart().started()
        dart.ads("preloadInterstitialAd")
        dart.idle(4100)
        val first = dart.ads("showInterstitialAd")
        // Showing takes the ad out of preloaded, so it cannot show twice.
        assertNull(InterstitialAdState.preloaded)
        dart.await(first)
        assertEquals(listOf<Any?>("shown"), first)
        // With no preload left, this show loads a fresh ad for itself.
        val second = dart.ads("showInterstitialAd")
        dart.await(second)
        assertEquals(listOf<Any?>("shown"), second)
        assertFalse(InterstitialAdState.showing)
    }

    @Test
    fun showFailsBeforeStart() {
        assertEquals(listOf<Any?>("failed"), Dart().ads("showInterstitialAd"))
    }

    @Test
    fun showIsOneAtATimeAndTheTwelveSecondBoundEndsItOnce() {
        val dart = Dart().started()
        val first = dart.ads("showInterstitialAd")
        assertEquals(listOf<Any?>("failed"), dart.ads("showInterstitialAd"))
        // Running the bound directly ends the first call with failed and clears pendingResult.
        InterstitialAdState.timeoutTask!!.run()
        assertEquals(listOf<Any?>("failed"), first)
        assertNull(InterstitialAdState.pendingResult)
        // The load that comes after the bound is shown neither for the call that ended nor for a newer one.
        val second = dart.ads("showInterstitialAd")
        val decor = dart.activity.window.decorView as FrameLayout
        val views = decor.childCount
        dart.idle(1000)
        // Only one ad view appears, the second call's, so the first call's late load is not shown.
        assertEquals(views + 1, decor.childCount)
        dart.await(second)
        assertEquals(listOf<Any?>("shown"), second)
        // The first call still has just its one reply.
        assertEquals(1, first.size)
        assertFalse(InterstitialAdState.showing)
    }
}
