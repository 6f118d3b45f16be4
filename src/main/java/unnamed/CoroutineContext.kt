/*
 * A set of elements looked up by key. An Element is itself a one-entry context. Its get returns
 * itself only for its own key, minusKey of that key leaves EmptyContext, and plus folds the other
 * context onto it through PlusOperation.
 */
package unnamed

public interface CoroutineContext {

    public operator fun <E : Element> get(key: ContextKey<E>): E?

    public fun <R> fold(initial: R, operation: Function2<R, Element, R>): R

    public operator fun plus(context: CoroutineContext): CoroutineContext

    public fun minusKey(key: ContextKey<*>): CoroutineContext

    public interface ContextKey<E : Element>

    public interface Element : CoroutineContext {
        public val key: ContextKey<*>

        public override operator fun <E : Element> get(key: ContextKey<E>): E? =
                @Suppress("UNCHECKED_CAST")
                if (this.key == key) this as E else null

        public override fun minusKey(key: ContextKey<*>): CoroutineContext =
                if (this.key == key) EmptyContext else this

        public override operator fun plus(context: CoroutineContext): CoroutineContext =
                if (context !== EmptyContext) context.fold(this, PlusOperation) else this
    }
}
