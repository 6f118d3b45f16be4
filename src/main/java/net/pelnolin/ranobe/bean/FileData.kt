/*
 * Pairs a nullable path with a nullable content type string.
 */
package net.pelnolin.ranobe.bean

data class FileData(
        val path: String?,
        val contentType: String?
)
