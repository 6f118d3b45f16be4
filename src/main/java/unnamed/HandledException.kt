package unnamed

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/** Holds a failure cause together with a flag telling whether it has already been handled. */
open class HandledException(@JvmField val cause: Throwable, isHandled: Boolean = false) {
    /**
     * Stored as an Int so handledUpdater can change it atomically: 0 means unhandled, 1 means
     * handled.
     */
    @JvmField
    @Volatile
    var _handled = if (isHandled) 1 else 0
    val isHandled get() = _handled != 0

    companion object {
        /**
         * The field name string must match "_handled", and that field must stay a volatile Int.
         */
        @JvmField
        val handledUpdater: AtomicIntegerFieldUpdater<HandledException> =
            AtomicIntegerFieldUpdater.newUpdater(HandledException::class.java, "_handled")
    }

    override fun toString(): String = "${HandledException::class.java.simpleName}[$cause]"
}
