package unnamed;

/**
 * Enum denoting the available priorities.
 */
public enum Priority {

  /**
   * Default priority.
   */
  DEFAULT,

  /**
   * Very low priority, lower than default.
   */
  VERY_LOW,

  /**
   * Highest priority, higher than default.
   */
  HIGHEST;
}
