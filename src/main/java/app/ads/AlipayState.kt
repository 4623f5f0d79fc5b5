package app.ads

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/** payV2 blocks, so payments run one at a time on their own thread; inProgress marks a pending one. */
object AlipayState {
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    @Volatile var inProgress = false
}
