package unnamed;

import java.util.Map;

/**
 * Nested string map wrapper.
 */
public final class NestedStringMap {
  public final Map<String, Map<String, String>> values;

  /**
   * Map key value wrapper.
   *
   * @param values map
   */
  public NestedStringMap(Map<String, Map<String, String>> values) {
    // Keeps the caller's map itself, so later changes to that map show here.
    this.values = values;
  }

}
