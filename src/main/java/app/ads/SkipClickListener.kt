package app.ads

import android.view.View

/** id 1: the splash's skip button, which ends the splash with "skipped". */
class SkipClickListener(private val id: Int, private val view: View) : View.OnClickListener {
    override fun onClick(v: View) {
        if (id == 1 && view === AdState.skipView) AdState.finishSplash("skipped")
    }
}
