/*
 * Receives the outcome of AdMix.start and posts it onto AdState.handler as a task carrying the
 * shared replied flag and the Flutter result, so the answer runs on that handler's looper.
 */
package app.ads

import com.admix.AdError
import com.admix.AdMix

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

import results.ResultTask
import tasks.DelayedTask

internal class AdInitCallback(
    private val holder: Ref.BooleanRef,
    private val result: MethodChannel.Result
) : AdMix.InitListener {

    override fun onSuccess() {
        AdState.handler.post(DelayedTask(holder, 4, result))
    }

    override fun onFail(e: AdError) {
        AdState.handler.post(ResultTask(holder, e, result, 5))
    }
}
