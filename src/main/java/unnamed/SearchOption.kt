package unnamed

/**
 * Holds two strings and overrides neither equals nor hashCode.
 */
class SearchOption(val first: String, val second: String) {
    /** As SelectListButton reads an option: the value sent to the site, and the label shown. */
    val value get() = first
    val text get() = second
}

/** An option of SelectListButton. */
typealias SelectOption = SearchOption
