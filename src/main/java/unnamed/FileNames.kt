package unnamed

import android.view.View

/**
 * \p{Cntrl} matches the ASCII control characters 0 to 31 and 127. The four backslashes in the
 * Kotlin string give one literal backslash inside the class.
 */
private val unsafeFileNameChars = Regex("[\\\\/:*?\"<>|\\p{Cntrl}]")

/**
 * The name with every character that a file name may not hold (\ / : * ? " < > | and control
 * characters) replaced by "_", trimmed, so it can name an exported file or folder.
 */
fun String.sanitizeName(): String = replace(unsafeFileNameChars, "_").trim()

/** findViewById on a view that may be null (a dialog's view before it is inflated). */
fun <T : View> View?.findById(id: Int): T? = this?.findViewById(id)
