/*
 * Bundles source, series and chapter ids with read and added flags and a position.
 */
package net.pelnolin.ranobe.bean

data class HistoryData(
        val source: String?,
        val seriesId: String?,
        val chapterId: String?,
        val read: Boolean,
        val added: Boolean,
        val position: Int
)
