package net.pelnolin.ranobe.bean

/**
 * A bookmark category: its R_CATEGORY row id and name.
 */
data class CategoryData(
        val id: Long,
        val name: String
)
