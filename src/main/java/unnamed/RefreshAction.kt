/*
 * A zero-argument function that reapplies the target's current state to the target.
 */
package unnamed

class RefreshAction<T: Callback.Refreshable>(private val target: T) : FunctionBase(0), NoArgFunction {

	override operator fun invoke() {
		target.applyState(target.state)
	}
}
