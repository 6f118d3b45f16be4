/*
 * isDispatchNeeded always returns false, and dispatch throws UnsupportedOperationException;
 * toString gives "Unconfined".
 */
package unnamed

import kotlin.coroutines.CoroutineContext

object UnconfinedDispatcher : BaseClass(){

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        throw UnsupportedOperationException()
    }

    override fun isDispatchNeeded(context: CoroutineContext) = false

    override fun toString() = "Unconfined"

}
