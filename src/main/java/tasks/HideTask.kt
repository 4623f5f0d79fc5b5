package tasks

import android.view.View
import android.widget.FrameLayout

import app.ads.AdState

/** id 5: while the splash is still up in [container], hides the system bars; finishSplash restores them. */
class HideTask(private val id: Int, private val container: FrameLayout) : Runnable {
    @Suppress("DEPRECATION")
    override fun run() {
        if (id == 5 && AdState.splashOverlay?.parent === container) {
            container.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }
}
