/*
 * Reports a failed file operation as an IOException whose message names the file, an optional
 * second file and an optional reason.
 */
package unnamed

import java.io.File
import java.io.IOException

/**
 * Exception thrown when an operation on a file fails.
 */
open class FileOperationException(file: File, other: File? = null, reason: String? = null) : IOException(buildMessage(file, other, reason)) {

    companion object {

        /**
         * For example, file a, other b and reason denied give "a -> b: denied", and a file alone
         * gives just its path.
         */
        private fun buildMessage(file: File, other: File?, reason: String?): String {
            val buffer = StringBuilder(file.toString())

            other?.let { buffer.append(" -> $it") }
            reason?.let { buffer.append(": $it") }

            return buffer.toString()
        }

    }

}
