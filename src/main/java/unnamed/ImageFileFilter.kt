/*
 * Accepts only regular files whose names end in .jpg, .jpeg or .png in any letter case, and
 * rejects directories.
 */
package unnamed

import java.io.File
import java.io.FileFilter

object ImageFileFilter : FileFilter {

    override fun accept(file: File): Boolean {
        if (file.isFile) {
            if (file.name.endsWith(".jpg", true)) return true
            if (file.name.endsWith(".jpeg", true)) return true
            if (file.name.endsWith(".png", true)) return true
        }

        return false
    }

}
