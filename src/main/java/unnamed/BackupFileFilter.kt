/*
 * Accepts only regular files named like backup-<anything>.json.gz, skipping directories.
 */
package unnamed

import java.io.File
import java.io.FileFilter

internal object BackupFileFilter : FileFilter {
	override fun accept(file: File)
		= file.isFile && (file.name.startsWith("backup-") && file.name.endsWith(".json.gz"))
}
