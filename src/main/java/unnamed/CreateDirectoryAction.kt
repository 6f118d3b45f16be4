/*
 * Makes a subdirectory, named by the trimmed text, inside directory, then calls onComplete even if
 * mkdir fails.
 */
package unnamed

import java.io.File

class CreateDirectoryAction(id: Int?, @JvmField val directory: File, @JvmField val onComplete: NoArgFunction) : FunctionBase(2),
    Function2<FragmentHost, CharSequence, Unit> {
    override fun invoke(host: FragmentHost, sequence: CharSequence) {
        val name = sequence.toString().trim()
        File(directory, name).mkdir()
        onComplete.invoke()
    }
}
