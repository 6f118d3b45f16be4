package unnamed

import java.io.File
import java.io.FileFilter

/**
 * Accepts only non-null regular files whose names end with ".ser", the suffix saveToTempFile uses.
 */
class SerFileFilter : FileFilter {
    override fun accept(file: File?): Boolean {
        return if (file != null) {
            file.isFile && file.name.endsWith(".ser")
        } else false
    }
}
