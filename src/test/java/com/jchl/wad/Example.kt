package com.jchl.wad

import android.os.Looper

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

/**
 * The README's start: plays the Dart side and the device. -Dcalls="ads:start;alipay:pay:orderInfo=x"
 * sends each call (channel:method[:key=value...]) in turn and prints its reply; -Dagreed=true stores
 * the privacy agreement, -Dalipay=true marks the Alipay app installed.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        ShadowLog.stream = System.out
        val dart = Dart(System.getProperty("agreed") == "true", System.getProperty("alipay") == "true")
        for (call in System.getProperty("calls", "").split(';').map { it.trim() }.filter { it.isNotEmpty() }) {
            val parts = call.split(':')
            val channel = if (parts[0] == "ads") MainActivity.ADS_CHANNEL else MainActivity.ALIPAY_CHANNEL
            val args = parts.drop(2).associate { it.substringBefore('=') to it.substringAfter('=').let { v -> v.toBooleanStrictOrNull() ?: v } }
            val replies = dart.send(channel, parts.getOrElse(1) { "" }, args)
            dart.await(replies)
            println(">>> $call -> ${if (replies.isEmpty()) "(no reply)" else replies[0]}")
            // What the call left scheduled (a preload, a closing ad) runs before the next call.
            shadowOf(Looper.getMainLooper()).runToEndOfTasks()
        }
    }
}
