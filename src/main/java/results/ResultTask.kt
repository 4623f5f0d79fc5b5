package results

import android.app.Activity
import android.util.Log

import app.ads.AdState
import app.ads.AlipayState

import com.admix.AdError
import com.alipay.sdk.app.PayTask

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

/**
 * id 5: the SDK failed to start; "start" gets false unless the shared holder says it was answered.
 * id 6: pays orderInfo on AlipayState.executor, then replies the SDK's result on the main thread
 * and clears AlipayState.inProgress.
 */
class ResultTask(
    private val target: Any,
    private val arg: Any,
    private val result: MethodChannel.Result,
    private val id: Int
) : Runnable {
    override fun run() {
        when (id) {
            5 -> {
                val e = arg as AdError
                Log.w("AdmixChannel", "AdMix start 失败 code=${e.code} msg=${e.message}")
                val holder = target as Ref.BooleanRef
                if (holder.element) return
                holder.element = true
                AdState.reply(result, false)
            }
            6 -> {
                val map = PayTask(target as Activity).payV2(arg as String, true)
                AdState.handler.post {
                    AlipayState.inProgress = false
                    AdState.reply(result, map)
                }
            }
        }
    }
}
