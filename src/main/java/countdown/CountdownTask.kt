package countdown

import android.widget.TextView

import app.ads.AdState

import kotlin.jvm.internal.Ref

/** id 5: each second while [view] is the splash's skip button, counts [left] down in its "跳过 Ns". */
class CountdownTask(private val view: TextView, private val id: Int, private val left: Ref.IntRef) : Runnable {
    override fun run() {
        if (id != 5 || view !== AdState.skipView || left.element <= 0) return
        left.element--
        view.text = if (left.element > 0) "跳过 ${left.element}s" else "跳过"
        if (left.element > 0) AdState.handler.postDelayed(this, 1000L)
    }
}
