/*
 * Declares an open fragment that adds nothing to BaseFragment.
 */
package unnamed

open class DefaultFragment : BaseFragment()
