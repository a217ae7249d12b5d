// Replacement for the tv.athena task executor (not served), written from its callers.
package tv.athena.util.taskexecutor

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

object TaskExecutor {
    /** A task to run later; see [CoroutinesTask.runOn] and [CoroutinesTask.runDelay]. */
    fun <T> task(block: () -> T): CoroutinesTask<T> = CoroutinesTask(block)
}

/** A task: runs on the looper given to [runOn] (a background thread when none is given). */
class CoroutinesTask<T> internal constructor(private val block: () -> T) {
    private var looper: Looper? = null

    fun runOn(looper: Looper): CoroutinesTask<T> {
        this.looper = looper
        return this
    }

    /** Runs the task after delay milliseconds; the job can cancel it until then. */
    fun runDelay(delay: Long): CoroutinesJob {
        val handler = Handler(looper ?: background.looper)
        val run = Runnable { block() }
        handler.postDelayed(run, delay)
        return CoroutinesJob(handler, run)
    }

    companion object {
        val MAIN: Looper get() = Looper.getMainLooper()

        private val background by lazy { HandlerThread("athena-task").apply { start() } }
    }
}

class CoroutinesJob internal constructor(private val handler: Handler, private val run: Runnable) {
    fun cancel() = handler.removeCallbacks(run)
}
