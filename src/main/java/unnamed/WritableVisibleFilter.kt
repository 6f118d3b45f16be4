/*
 * Accepts files that are not hidden and that the process can write.
 */
package unnamed

import java.io.File

object WritableVisibleFilter : FunctionBase(
    1
), UnaryFunction<File, Boolean> {
    override fun invoke(f: File): Boolean {
        return !f.isHidden && f.canWrite()
    }
}
