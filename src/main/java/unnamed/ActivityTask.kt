package unnamed

import android.os.Handler
import android.os.Looper
import net.pelnolin.ranobe.MainActivity
import java.lang.ref.WeakReference
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The one base of the app's loaders and tasks: work off the main thread for a MainActivity that is
 * only weakly held, so a task never keeps a closed screen alive.
 *
 * Type arguments as in AsyncTask: the parameters given to [execute], the values given to
 * [publishProgress], the result of the background work.
 *
 * Each task overrides the hooks it needs; they run like this:
 *  - before, on the main thread inside [execute], when the activity is alive: [onPreExecute];
 *  - in the background: [doInBackground], which by default hands on to [runInBackground], which by
 *    default hands on to [loadBook];
 *  - progress, on the main thread: [onProgressUpdate];
 *  - after, on the main thread, with the activity alive: [onPostExecute];
 *  - after, on the main thread, when the activity is gone or finishing (the task is then cancelled):
 *    [onCancelled].
 */
abstract class ActivityTask<Params, Progress, Result>(activity: MainActivity?) {

    /**
     * With no activity, onPreExecute and onPostExecute never run; every result goes to
     * onCancelled.
     */
    val activityRef: WeakReference<MainActivity>? = activity?.let { WeakReference(it) }

    private val handler = Handler(Looper.getMainLooper())

    /** Starts the task; call it on the main thread. Tasks run one after another, as AsyncTask's do. */
    fun execute(vararg params: Params): ActivityTask<Params, Progress, Result> {
        // A gone activity skips onPreExecute, but the background work still runs.
        aliveActivity()?.let {
            onPreExecute(it)
        }
        // One shared thread for all tasks: a slow task delays every task queued after it.
        executor.execute {
            val result = try {
                doInBackground(*params)
            } catch (e: Exception) {
                AppUtils.logError(e, "Rabone", e)
                null
            }
            // Whether the activity is alive is checked when this post runs on the main thread, not
            // when the work ends.
            handler.post { finish(result) }
        }
        return this
    }

    /** Called from the background work: the values reach [onProgressUpdate] on the main thread. */
    fun publishProgress(vararg values: Progress) {
        // Posted even after the activity is gone; onProgressUpdate gets no activity to check.
        handler.post { onProgressUpdate(*values) }
    }

    private fun aliveActivity(): MainActivity? = activityRef?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }

    private fun finish(result: Result?) {
        val activity = aliveActivity()
        if (activity != null) {
            onPostExecute(activity, result)
        } else {
            onCancelled(result)
        }
    }

    open fun onPreExecute(activity: MainActivity) {}

    @Suppress("UNCHECKED_CAST")
    open fun doInBackground(vararg params: Params): Result? = runInBackground(*(params as Array<out Any>)) as Result?

    /** The params array keeps the runtime type [execute] was called with, so tasks may cast it. */
    @Suppress("UNCHECKED_CAST")
    open fun runInBackground(vararg params: Any): Any? = loadBook(params as Array<Any?>)

    open fun loadBook(os: Array<Any?>): Any? = null

    open fun onProgressUpdate(vararg values: Progress) {}

    open fun onPostExecute(activity: MainActivity, result: Result?) {}
    open fun onCancelled(result: Result?) {}

    companion object {
        private val executor: Executor = Executors.newSingleThreadExecutor { r ->
            Thread(r, "ActivityTask").apply { isDaemon = true }
        }
    }
}
