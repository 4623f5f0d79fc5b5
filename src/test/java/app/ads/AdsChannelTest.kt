/*
 * Drives the ads channel through the Dart helper on Robolectric's main looper. It checks the
 * privacy gate, that start replies once, the splash overlay and its countdown, and that splash and
 * reward take one request at a time. Idle and await advance the looper clock so that posted loads,
 * countdowns and closes run.
 */
package app.ads

import android.widget.FrameLayout
import android.widget.TextView

import com.admix.AdError
import com.admix.config.ConfigManager
import com.jchl.wad.Dart

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

import results.ResultTask
import tasks.DelayedTask

@RunWith(RobolectricTestRunner::class)
class AdsChannelTest {
    @Test
    fun privacyGateGivesEachAdCallItsNoAdValue() {
        val dart = Dart(agreed = false)
        // Without the stored agreement, each method replies its own no-ad value at once, and
        // unknown methods reply notImplemented.
        val expected = mapOf("start" to false, "preloadInterstitialAd" to false, "showSplashAd" to "no_fill",
            "showInterstitialAd" to "failed", "showRewardAd" to "closed", "other" to "notImplemented")
        for ((method, value) in expected) assertEquals(method, listOf(value), dart.ads(method))
        // The gate replies before any splash view is built.
        assertNull(AdState.splashOverlay)
    }

    @Test
    fun setPersonalizedStateRepliesNullBeforeAgreement() {
        assertEquals(listOf<Any?>(null), Dart(agreed = false).ads("setPersonalizedState", mapOf("limited" to true)))
    }

    @Test
    fun startInitsOnceFillsTheConfigFromAssetsAndRepliesTrue() {
        Dart().started().let { dart ->
            assertTrue(ConfigManager.hasAdns() && "splash_1" in ConfigManager.unitIds())
            assertTrue(AdState.initialized)
            // A second start replies true again once the SDK is ready.
            val again = dart.ads("start")
            assertEquals(listOf<Any?>(true), again)
        }
    }

    @Test
    fun startRepliesOnceWhicheverOutcomeComesFirst() {
        val replies = mutableListOf<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
        val holder = Ref.BooleanRef()
        // Both outcomes share one holder: the failure runs first and sets it, so the success that
        // follows finds it set and returns, giving exactly one reply, false.
        ResultTask(holder, AdError(1, "fail"), result, 5).run()
        DelayedTask(holder, 4, result).run()
        assertEquals(listOf<Any?>(false), replies)
    }

    @Test
    fun splashShowsOverlayCountsDownAndRepliesShownOnClose() {
        val dart = Dart().started()
        val decor = dart.activity.window.decorView as FrameLayout
        val replies = dart.ads("showSplashAd")
        // 100 ms lets the posted load callback run and the splash show.
        dart.idle(100)
        val overlay = AdState.splashOverlay!!
        assertTrue(overlay.parent === decor && overlay.childCount == 1)
        assertEquals("跳过 5s", AdState.skipView!!.text.toString())
        assertEquals("广告", AdState.adLabel!!.text.toString())
        dart.idle(1000)
        // After one more second the countdown has gone from 5 to 4.
        assertEquals("跳过 4s", AdState.skipView!!.text.toString())
        dart.await(replies)
        assertEquals(listOf<Any?>("shown"), replies)
        // Closing removes the overlay and both text views from the decor view.
        assertTrue((0 until decor.childCount).none { decor.getChildAt(it) === overlay || decor.getChildAt(it) is TextView })
    }

    @Test
    fun splashIsOneAtATimeAndEndsOnceBySkipOrTimeout() {
        val dart = Dart().started()
        val first = dart.ads("showSplashAd")
        dart.idle(100)
        // While the first splash is pending, a second call is refused with failed.
        assertEquals(listOf<Any?>("failed"), dart.ads("showSplashAd"))
        AdState.skipView!!.performClick()
        assertEquals(listOf<Any?>("skipped"), first)
        assertNull(AdState.splashOverlay)

        // No load callback yet when the 8 s bound fires: the late load is ignored.
        val second = dart.ads("showSplashAd")
        // Runs the 8 s bound directly, before the load callback has run.
        AdState.loadTimeout!!.run()
        dart.idle(15000)
        // 15 s of clock lets the late load and every other bound run, yet the call still holds
        // only its one load_timeout reply.
        assertEquals(listOf<Any?>("load_timeout"), second)
        val third = dart.ads("showSplashAd")
        dart.await(third)
        assertEquals(listOf<Any?>("shown"), third)
    }

    @Test
    fun rewardRepliesRewardedAfterTheVideo() {
        val dart = Dart().started()
        val replies = dart.ads("showRewardAd")
        dart.await(replies)
        assertEquals(listOf<Any?>("rewarded"), replies)
        assertNull(AdState.rewardResult)
    }

    @Test
    fun rewardIsOneAtATimeAndItsBoundEndsItOnce() {
        val dart = Dart().started()
        val first = dart.ads("showRewardAd")
        // A second reward call during the first is refused.
        assertEquals(listOf<Any?>("failed"), dart.ads("showRewardAd"))
        AdState.rewardTimeout!!.run()
        assertEquals(listOf<Any?>("failed"), first)
        // The settled request's ad loads late, while a newer request is open: only the newer one shows.
        val decor = dart.activity.window.decorView as FrameLayout
        val views = decor.childCount
        val second = dart.ads("showRewardAd")
        dart.idle(1000)
        // Exactly one ad view is added, the newer request's, so the settled request's late load
        // shows nothing.
        assertEquals(views + 1, decor.childCount)
        dart.await(second)
        assertEquals(listOf<Any?>("rewarded"), second)
        assertNull(AdState.rewardResult)
    }
}
