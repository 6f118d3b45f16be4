package unnamed

/** The resource ids by number, under the short name some files use. */
typealias Ids = ResourceIds
