/*
 * Checks that both channels get a handler: without agreement, each answers a call with false
 * instead of leaving it unanswered.
 */
package com.jchl.wad

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun startRegistersTheHandlerOnBothChannels() {
        val dart = Dart(agreed = false)
        assertEquals(listOf<Any?>(false), dart.send(MainActivity.ADS_CHANNEL, "start"))
        assertEquals(listOf<Any?>(false), dart.send(MainActivity.ALIPAY_CHANNEL, "isInstalled"))
    }
}
