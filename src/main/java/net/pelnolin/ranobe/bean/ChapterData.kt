/*
 * Holds a chapter's text together with a path and a type string.
 */
package net.pelnolin.ranobe.bean

data class ChapterData(
        val text: String?,
        val path: String?,
        val type: String?
)
