package unnamed

/**
 * An option of a source's search form (SelectListButton): the value sent to the site, and the label
 * shown. Overrides neither equals nor hashCode.
 */
class SearchOption(val value: String, val text: String)
