/*
 * Groups a size with counts of series, chapters and bookmarks.
 */
package net.pelnolin.ranobe.bean

data class DatabaseStats(
        val size: Long,
        val seriesCount: Int,
        val chaptersCount: Int,
        val bookmarksCount: Int
)
