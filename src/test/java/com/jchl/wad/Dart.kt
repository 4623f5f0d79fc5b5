package com.jchl.wad

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Looper

import app.ads.AdState
import app.ads.AlipayState
import app.ads.InterstitialAdState
import app.ads.InterstitialSdk

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import java.time.Duration

/** The Dart side and the device, for the tests and the example: sends calls and keeps the replies. */
class Dart(agreed: Boolean = true, alipayInstalled: Boolean = false) {
    val activity: MainActivity

    init {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        app.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE).edit()
            .putBoolean("flutter.wanaan.privacy.agreed", agreed).commit()
        if (alipayInstalled) {
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })
        }
        // A fresh app process: nothing started, no preload yet.
        AdState.initialized = false
        InterstitialSdk.initialized = false
        InterstitialAdState.preloadStarted = false
        InterstitialAdState.preloaded = null
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Sends [method] on [channel]; the list fills with each reply as it comes. */
    fun send(channel: String, method: String, arguments: Map<String, Any?>? = null): MutableList<Any?> {
        val replies = mutableListOf<Any?>()
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(channel, MethodCall(method, arguments), object : MethodChannel.Result {
            override fun success(result: Any?) { replies.add(result) }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { replies.add("error $errorCode: $errorMessage") }
            override fun notImplemented() { replies.add("notImplemented") }
        })
        return replies
    }

    /** Sends "start" and waits for its true: the SDK is then ready. */
    fun started() = apply {
        val replies = ads("start")
        await(replies)
        assertEquals(listOf<Any?>(true), replies)
    }

    /** Sends on the ads channel; mode 0. */
    fun ads(method: String, arguments: Map<String, Any?>? = null) = send(MainActivity.ADS_CHANNEL, method, arguments)

    /** Sends on the Alipay channel; mode 1. */
    fun alipay(method: String, arguments: Map<String, Any?>? = null) = send(MainActivity.ALIPAY_CHANNEL, method, arguments)

    /** Lets the main looper run for [ms] of its clock. */
    fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Lets the main looper run, 100 ms a step, until [replies] has one or [seconds] have passed. */
    fun await(replies: List<Any?>, seconds: Int = 15) {
        repeat(seconds * 10) {
            AlipayState.executor.submit {}.get()
            if (replies.isNotEmpty()) return
            idle(100)
        }
    }
}
