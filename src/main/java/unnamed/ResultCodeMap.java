package unnamed;

/**
 * Maps result code ordinals to consecutive case numbers.
 */
public final class ResultCodeMap {
  /**
   * Sized to every Kind ordinal. Ordinals not listed below stay 0, which matches no case.
   */
  public static final int[] ordinalMap = new int[ResultCode.Kind.allValues().length];

  static {
    // Case numbers run 1 to 7. Zero is left to mean an unmapped ordinal.
    ordinalMap[3] = 1;
    ordinalMap[4] = 2;
    ordinalMap[2] = 3;
    ordinalMap[5] = 4;
    ordinalMap[6] = 5;
    ordinalMap[0] = 6;
    ordinalMap[1] = 7;
  }
}
