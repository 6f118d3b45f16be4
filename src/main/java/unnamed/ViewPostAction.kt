/*
 * Finds the view for the stored target and posts a ViewPostRunnable to it.
 */
package unnamed

class ViewPostAction(private val target: PostTarget) : (Any?) -> Unit {
    override fun invoke(o: Any?) {
        o as PostTarget
        val view = findView(target)
        view.post(ViewPostRunnable(view, target))
    }
}
