/*
 * Passes the download's file, if it has one, together with the fragment to the callback. The
 * invoke argument is ignored and Unit is returned.
 */
package unnamed

import java.io.File

class FileResultAction(
    private val fragment: FragmentHost,
    private val data: DownloadResult,
    private val callback: Function2<FragmentHost, File, *>
) : FunctionBase1<FragmentHost, Any>(1), UnaryFunction<FragmentHost, Any> {

    override fun invoke(prop: FragmentHost): Any {
        data.file?.let { callback(fragment, it) }
        return Unit
    }
}
