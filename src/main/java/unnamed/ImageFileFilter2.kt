package unnamed

import java.io.File
import java.io.FileFilter

internal object ImageFileFilter2 : FileFilter {
	/**
	 * Directories are rejected, and the extension match ignores case.
	 */
	override fun accept(file: File)
		= file.isFile && (
			file.name.endsWith(".jpg", true)
			|| file.name.endsWith(".jpeg", true)
			|| file.name.endsWith(".png", true)
		)
}
