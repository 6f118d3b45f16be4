package unnamed

/**
 * Holds two strings and overrides neither equals nor hashCode.
 */
class SearchOption(val first: String, val second: String) {
}
