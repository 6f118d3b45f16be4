package unnamed

import android.util.Log

/**
 * The app's logger. Utils and DebugLog are the same object under the names some callers use.
 */
object AppUtils {
    fun d(e: Throwable?, tag: String, t: Throwable?) {
        Log.e(tag, e?.message.toString(), t)
    }

    fun logError(e: Throwable?, tag: String, t: Throwable?) = d(e, tag, t)

    fun logException(e: Throwable?, tag: String, t: Throwable?) = d(e, tag, t)
}

typealias Utils = AppUtils

typealias DebugLog = AppUtils

/** The logger as a plain function, as SeriesCsvLoader calls it. */
fun logError(e: Throwable?, tag: String, t: Throwable?) = AppUtils.d(e, tag, t)

/** Logs this exception under the app's tag. */
fun Throwable.d() = AppUtils.d(this, "Rabone", this)
