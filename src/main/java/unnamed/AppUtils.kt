package unnamed

import android.util.Log

/**
 * The app's logger.
 */
object AppUtils {
    fun logError(e: Throwable?, tag: String, t: Throwable?) {
        // A null exception or message logs the text "null".
        Log.e(tag, e?.message.toString(), t)
    }
}

/** Logs this exception under the app's tag. */
fun Throwable.logError() = AppUtils.logError(this, "Rabone", this)
