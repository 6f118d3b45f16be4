package unnamed

/**
 * Open so sources can extend it; it adds nothing to SourceRoot.
 */
abstract class SourceBase : SourceRoot
