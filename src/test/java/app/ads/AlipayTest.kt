/*
 * Checks the Alipay channel. isInstalled follows whether the Alipay package is installed. pay
 * replies the SDK's result map and then frees the next pay. A blank order, a missing app or a pay
 * while another is pending each get their own error.
 */
package app.ads

import com.jchl.wad.Dart

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlipayTest {
    @Test
    fun isInstalledTellsWhetherTheAlipayAppIsThere() {
        assertEquals(listOf<Any?>(false), Dart().alipay("isInstalled"))
        assertEquals(listOf<Any?>(true), Dart(alipayInstalled = true).alipay("isInstalled"))
    }

    @Test
    fun payRepliesTheSdkResultAndFreesTheNextPay() {
        val dart = Dart(alipayInstalled = true)
        for (order in listOf("app_id=1&biz_content=a", "app_id=1&biz_content=b")) {
            val replies = dart.alipay("pay", mapOf("orderInfo" to order))
            dart.await(replies)
            // The reply is the payV2 result map, which carries resultStatus.
            assertTrue((replies.single() as Map<*, *>).containsKey("resultStatus"))
            // inProgress is cleared before the reply, so the loop's second order is accepted.
            assertFalse(AlipayState.inProgress)
        }
    }

    @Test
    fun payRefusesAnEmptyOrderAMissingAppAndASecondPayWhileOneIsPending() {
        // An order of only spaces counts as empty.
        assertEquals(listOf<Any?>("error ALIPAY_EMPTY_ORDER: 支付参数为空"), Dart().alipay("pay", mapOf("orderInfo" to "  ")))
        assertEquals(listOf<Any?>("error ALIPAY_NOT_INSTALLED: 未检测到支付宝客户端"), Dart().alipay("pay", mapOf("orderInfo" to "x")))
        val dart = Dart(alipayInstalled = true)
        val first = dart.alipay("pay", mapOf("orderInfo" to "x"))
        // The first pay is still pending, so the second gets ALIPAY_BUSY.
        assertEquals(listOf<Any?>("error ALIPAY_BUSY: 上一笔支付宝支付还在处理中"), dart.alipay("pay", mapOf("orderInfo" to "y")))
        dart.await(first)
        assertFalse(AlipayState.inProgress)
    }
}
