/*
 * Abstract JobNode base that adds nothing and passes its job on.
 */
package unnamed

abstract class LinkedNodeBase<J : Job>(
        job: J
) : JobNode<J>(job)
