/*
 * Holds int constants in a final class with no methods: most are set inline as compile-time
 * constants, while the nine declared without a value are assigned once in the static block when
 * the class initializes.
 */
package unnamed;

public final class ViewIds2
{
    /**
     * The numbered custom action fields rise by one in the string order of their names, so _10
     * follows _1 directly.
     */
    public static final int accessibility_custom_action_0 = 2131361803;

    public static final int accessibility_custom_action_1 = 2131361804;

    public static final int accessibility_custom_action_10 = 2131361805;

    public static final int accessibility_custom_action_11 = 2131361806;

    public static final int accessibility_custom_action_12 = 2131361807;

    public static final int accessibility_custom_action_13 = 2131361808;

    public static final int accessibility_custom_action_14 = 2131361809;

    public static final int accessibility_custom_action_15 = 2131361810;

    public static final int accessibility_custom_action_16 = 2131361811;

    public static final int accessibility_custom_action_17 = 2131361812;

    public static final int accessibility_custom_action_18 = 2131361813;

    public static final int accessibility_custom_action_19 = 2131361814;

    /**
     * The same order places _2 after _19: that field holds 2131361814 and this one 2131361815.
     */
    public static final int accessibility_custom_action_2 = 2131361815;

    public static final int accessibility_custom_action_20 = 2131361816;

    public static final int accessibility_custom_action_21 = 2131361817;

    public static final int accessibility_custom_action_22 = 2131361818;

    public static final int accessibility_custom_action_23 = 2131361819;

    public static final int accessibility_custom_action_24 = 2131361820;

    public static final int accessibility_custom_action_25 = 2131361821;

    public static final int accessibility_custom_action_26 = 2131361822;

    public static final int accessibility_custom_action_27 = 2131361823;

    public static final int accessibility_custom_action_28 = 2131361824;

    public static final int accessibility_custom_action_29 = 2131361825;

    public static final int accessibility_custom_action_3 = 2131361826;

    public static final int accessibility_custom_action_30 = 2131361827;

    public static final int accessibility_custom_action_31 = 2131361828;

    public static final int accessibility_custom_action_4 = 2131361829;

    public static final int accessibility_custom_action_5 = 2131361830;

    public static final int accessibility_custom_action_6 = 2131361831;

    public static final int accessibility_custom_action_7 = 2131361832;

    public static final int accessibility_custom_action_8 = 2131361833;

    /**
     * The numbered run ends here at 2131361834; the next field, action_container, starts after a
     * gap at 2131361846.
     */
    public static final int accessibility_custom_action_9 = 2131361834;

    /**
     * From here the values still rise in the order the fields appear but skip numbers, for example
     * 2131361846 here and 2131361850 for action_divider.
     */
    public static final int action_container = 2131361846;

    public static final int action_divider = 2131361850;

    public static final int action_image = 2131361866;

    public static final int action_text = 2131361903;

    public static final int actions = 2131361910;

    public static final int async = 2131361927;

    public static final int blocking = 2131361936;

    public static final int chronometer = 2131361968;

    public static final int dialog_button = 2131362005;

    public static final int forever = 2131362046;

    public static final int icon = 2131362069;

    public static final int icon_group = 2131362071;

    public static final int info = 2131362082;

    public static final int italic = 2131362084;

    public static final int line1 = 2131362094;

    public static final int line3 = 2131362095;

    public static final int normal = 2131362232;

    public static final int notification_background = 2131362233;

    public static final int notification_main_column = 2131362234;

    public static final int notification_main_column_container = 2131362235;

    public static final int right_icon = 2131362269;

    public static final int right_side = 2131362270;

    public static final int text = 2131362359;

    public static final int text2 = 2131362360;

    public static final int time = 2131362389;

    public static final int title = 2131362390;

    /**
     * Declared blank final, these fields are not constant variables, so compilers don't inline
     * them into other classes and they can't be used as switch case labels; any read comes from
     * this class and makes it initialize first.
     */
    public static final int tag_transition_group;

    public static final int tag_unhandled_key_event_manager;

    public static final int tag_unhandled_key_listeners;

    public static final int tag_screen_reader_focusable;

    public static final int tag_accessibility_heading;

    public static final int tag_accessibility_clickable_spans;

    public static final int tag_accessibility_pane_title;

    public static final int tag_accessibility_actions;

    public static final int accessibility_action_clickable_span;

    /**
     * Each blank final must be assigned exactly once here or the class won't compile; nothing
     * reads them in between, so the order of the assignments doesn't matter.
     */
    static
    {
        // This value, 2131361802, is one below accessibility_custom_action_0.
        accessibility_action_clickable_span = 2131361802;
        // The tag values run from 2131362349 to 2131362356 without gaps, in alphabetical order of
        // their names, below text at 2131362359.
        tag_accessibility_actions = 2131362349;
        tag_accessibility_clickable_spans = 2131362350;
        tag_accessibility_heading = 2131362351;
        tag_accessibility_pane_title = 2131362352;
        tag_screen_reader_focusable = 2131362353;
        tag_transition_group = 2131362354;
        tag_unhandled_key_event_manager = 2131362355;
        tag_unhandled_key_listeners = 2131362356;
    }

}
