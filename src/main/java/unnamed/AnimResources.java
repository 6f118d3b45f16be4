/*
 * Holds seven int constants; six get their values in the static block, so unlike
 * fragment_fast_out_extra_slow_in they are not compile-time constants, and other classes read them
 * at run time rather than inlining them.
 */
package unnamed;

public final class AnimResources {
  public static final int fragment_close_enter;
  public static final int fragment_close_exit;
  public static final int fragment_fade_enter;
  public static final int fragment_fade_exit;
  public static final int fragment_fast_out_extra_slow_in = 0x7f010028;
  public static final int fragment_open_enter;
  public static final int fragment_open_exit;

  static {
    fragment_close_enter = 0x7f010024;
    fragment_close_exit = 0x7f010025;
    fragment_fade_enter = 0x7f010026;
    fragment_fade_exit = 0x7f010027;
    fragment_open_enter = 0x7f010029;
    fragment_open_exit = 0x7f01002a;
  }

}
