package tasks

import android.util.Log

import app.ads.AdState
import app.ads.RewardState

import com.admix.api.RewardAd

import io.flutter.plugin.common.MethodChannel

import kotlin.jvm.internal.Ref

/**
 * id 3: the reward request's 12 s bound, "failed" unless it settled first.
 * id 4: the SDK started; "start" gets true unless the shared holder says it was answered.
 */
class DelayedTask(private val target: Any, private val id: Int, private val arg: Any) : Runnable {
    override fun run() {
        when (id) {
            3 -> {
                val state = target as RewardState
                if (state.settled) return
                state.settled = true
                Log.w("AdmixChannel", "reward 12s 内未展示，回 failed")
                AdState.finishReward(arg as RewardAd, "failed")
            }
            4 -> {
                val holder = target as Ref.BooleanRef
                if (holder.element) return
                holder.element = true
                AdState.reply(arg as MethodChannel.Result, true)
            }
        }
    }
}
