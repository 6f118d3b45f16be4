package unnamed

/**
 * Open so sources can extend it; it adds nothing to Site.
 */
abstract class SourceBase : Site
