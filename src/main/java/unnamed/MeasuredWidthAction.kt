/*
 * Passes the measured width of the View it is invoked with to FragmentHost.applyMeasuredWidth for
 * the fragment.
 */
package unnamed

import android.view.View

class MeasuredWidthAction(
    private val fragment: FragmentHost,
    f: Boolean
) : FunctionBase1<Any, Unit>(1), UnaryFunction<Any, Unit> {

    override fun invoke(prop: Any): Unit {
        FragmentHost.applyMeasuredWidth(fragment, null, (prop as View).measuredWidth, 1)
        return Unit
    }
}
