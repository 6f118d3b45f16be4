/*
 * Holds a fixed table of named int constants with no behaviour, listed so that names and values
 * rise together. It shares many names with LogViewIds at identical values and adds many of its
 * own.
 */
package unnamed;

/**
 * Each field is a compile-time constant that the compiler inlines into any class reading it, so a
 * changed value reaches other classes only after they are recompiled; values rise strictly, so
 * none could clash as case labels in one switch.
 */
public final class ViewIds {
    /**
     * action_bar through action_bar_title take seven consecutive values, 2131361836 to 2131361842,
     * exactly as in LogViewIds.
     */
    public static final int action_bar = 2131361836;
    public static final int action_bar_activity_content = 2131361837;
    public static final int action_bar_container = 2131361838;
    public static final int action_bar_root = 2131361839;
    public static final int action_bar_spinner = 2131361840;
    public static final int action_bar_subtitle = 2131361841;
    public static final int action_bar_title = 2131361842;
    /**
     * No constant here holds 2131361845, the value LogViewIds names action_clear, so
     * action_container comes next.
     */
    public static final int action_container = 2131361846;
    public static final int action_context_bar = 2131361847;
    public static final int action_divider = 2131361850;
    public static final int action_image = 2131361866;
    public static final int action_menu_divider = 2131361877;
    public static final int action_menu_presenter = 2131361878;
    public static final int action_mode_bar = 2131361879;
    public static final int action_mode_bar_stub = 2131361880;
    public static final int action_mode_close_button = 2131361881;
    public static final int action_text = 2131361903;
    public static final int actions = 2131361910;
    public static final int activity_chooser_view_content = 2131361911;
    public static final int add = 2131361914;
    public static final int alertTitle = 2131361918;
    /**
     * async, auto and blocking are declared only in this class.
     */
    public static final int async = 2131361927;
    public static final int auto = 2131361930;
    public static final int blocking = 2131361936;
    public static final int bottom = 2131361940;
    public static final int buttonPanel = 2131361948;
    public static final int center = 2131361956;
    public static final int checkbox = 2131361961;
    public static final int chronometer = 2131361968;
    /**
     * container, content and contentPanel sit on the neighbouring values 2131361982 to 2131361984;
     * only contentPanel is also in LogViewIds.
     */
    public static final int container = 2131361982;
    public static final int content = 2131361983;
    public static final int contentPanel = 2131361984;
    public static final int coordinator = 2131361986;
    public static final int custom = 2131361990;
    public static final int customPanel = 2131361991;
    public static final int decor_content_parent = 2131361997;
    public static final int default_activity_button = 2131361998;
    /**
     * The five design_ constants occupy the unbroken run 2131362000 to 2131362004, with the
     * action_area_stub entry directly after the name it extends.
     */
    public static final int design_bottom_sheet = 2131362000;
    public static final int design_menu_item_action_area = 2131362001;
    public static final int design_menu_item_action_area_stub = 2131362002;
    public static final int design_menu_item_text = 2131362003;
    public static final int design_navigation_view = 2131362004;
    public static final int edit_query = 2131362017;
    public static final int empty_text = 2131362020;
    public static final int end = 2131362021;
    public static final int expand_activities_button = 2131362026;
    public static final int expanded_menu = 2131362027;
    /**
     * fill, filled, fixed and forever appear only in this class.
     */
    public static final int fill = 2131362036;
    public static final int filled = 2131362039;
    public static final int fixed = 2131362042;
    public static final int forever = 2131362046;
    public static final int ghost_view = 2131362051;
    public static final int group_divider = 2131362057;
    public static final int home = 2131362063;
    public static final int icon = 2131362069;
    public static final int icon_group = 2131362071;
    public static final int image = 2131362074;
    public static final int info = 2131362082;
    public static final int italic = 2131362084;
    public static final int item_touch_helper_previous_elevation = 2131362085;
    public static final int labeled = 2131362087;
    public static final int largeLabel = 2131362091;
    public static final int left = 2131362092;
    public static final int line1 = 2131362094;
    public static final int line3 = 2131362095;
    /**
     * list, listMode and list_item follow one another because an uppercase M sorts before an
     * underscore; of the three, only list is absent from LogViewIds.
     */
    public static final int list = 2131362096;
    public static final int listMode = 2131362098;
    public static final int list_item = 2131362103;
    public static final int literal = 2131362104;
    public static final int masked = 2131362119;
    /**
     * The eighteen md_ constants fill 2131362123 through 2131362140 without a gap, so a range test
     * between md_button_layout and md_title_layout matches exactly this group.
     */
    public static final int md_button_layout = 2131362123;
    public static final int md_button_negative = 2131362124;
    public static final int md_button_neutral = 2131362125;
    public static final int md_button_positive = 2131362126;
    public static final int md_checkbox_prompt = 2131362127;
    public static final int md_content_layout = 2131362128;
    public static final int md_control = 2131362129;
    public static final int md_icon_title = 2131362130;
    public static final int md_input_layout = 2131362131;
    public static final int md_input_message = 2131362132;
    public static final int md_recyclerview_content = 2131362133;
    public static final int md_root = 2131362134;
    public static final int md_scrollview_content = 2131362135;
    public static final int md_scrollview_frame_content = 2131362136;
    public static final int md_text_message = 2131362137;
    public static final int md_text_title = 2131362138;
    public static final int md_title = 2131362139;
    public static final int md_title_layout = 2131362140;
    public static final int message = 2131362171;
    public static final int mini = 2131362174;
    /**
     * The two mtrl_ constants take the adjacent values 2131362191 and 2131362192.
     */
    public static final int mtrl_child_content_container = 2131362191;
    public static final int mtrl_internal_children_alpha_tag = 2131362192;
    public static final int multiply = 2131362202;
    public static final int name = 2131362204;
    public static final int navigation_header_container = 2131362228;
    public static final int none = 2131362231;
    public static final int normal = 2131362232;
    public static final int notification_background = 2131362233;
    public static final int notification_main_column = 2131362234;
    public static final int notification_main_column_container = 2131362235;
    public static final int outline = 2131362241;
    public static final int parallax = 2131362243;
    public static final int parentPanel = 2131362245;
    public static final int parent_matrix = 2131362246;
    public static final int pin = 2131362254;
    public static final int progress_circular = 2131362258;
    public static final int progress_horizontal = 2131362259;
    public static final int radio = 2131362262;
    /**
     * right, declared only here, sits one below right_icon, whose value 2131362269 matches
     * LogViewIds.
     */
    public static final int right = 2131362268;
    public static final int right_icon = 2131362269;
    public static final int right_side = 2131362270;
    public static final int save_non_transition_alpha = 2131362275;
    public static final int screen = 2131362278;
    public static final int scrollIndicatorDown = 2131362280;
    public static final int scrollIndicatorUp = 2131362281;
    public static final int scrollView = 2131362282;
    /**
     * scrollable follows scrollView because an uppercase V sorts before a lowercase a; the search_
     * run after it, 2131362289 to 2131362298, matches LogViewIds value for value.
     */
    public static final int scrollable = 2131362283;
    public static final int search_badge = 2131362289;
    public static final int search_bar = 2131362290;
    public static final int search_button = 2131362291;
    public static final int search_close_btn = 2131362292;
    public static final int search_edit_frame = 2131362293;
    public static final int search_go_btn = 2131362294;
    public static final int search_mag_icon = 2131362295;
    public static final int search_plate = 2131362296;
    public static final int search_src_text = 2131362297;
    public static final int search_voice_btn = 2131362298;
    public static final int select_dialog_listview = 2131362308;
    /**
     * selected, one above select_dialog_listview, appears only in this class.
     */
    public static final int selected = 2131362309;
    public static final int shortcut = 2131362312;
    public static final int smallLabel = 2131362319;
    /**
     * snackbar_action and snackbar_text take the adjacent values 2131362320 and 2131362321.
     */
    public static final int snackbar_action = 2131362320;
    public static final int snackbar_text = 2131362321;
    public static final int spacer = 2131362325;
    public static final int split_action_bar = 2131362327;
    public static final int src_atop = 2131362330;
    public static final int src_in = 2131362331;
    public static final int src_over = 2131362332;
    public static final int start = 2131362334;
    public static final int stretch = 2131362340;
    public static final int submenuarrow = 2131362341;
    public static final int submit_area = 2131362342;
    public static final int tabMode = 2131362348;
    /**
     * The three tag_ constants run consecutively from 2131362354 to 2131362356.
     */
    public static final int tag_transition_group = 2131362354;
    public static final int tag_unhandled_key_event_manager = 2131362355;
    public static final int tag_unhandled_key_listeners = 2131362356;
    public static final int text = 2131362359;
    public static final int text2 = 2131362360;
    public static final int textSpacerNoButtons = 2131362365;
    public static final int textSpacerNoTitle = 2131362366;
    /**
     * The textinput_ trio, 2131362383 to 2131362385, sorts after textSpacerNoTitle because an
     * uppercase S precedes a lowercase i.
     */
    public static final int textinput_counter = 2131362383;
    public static final int textinput_error = 2131362384;
    public static final int textinput_helper_text = 2131362385;
    public static final int time = 2131362389;
    public static final int title = 2131362390;
    public static final int titleDividerNoCustom = 2131362391;
    public static final int title_template = 2131362393;
    public static final int top = 2131362395;
    public static final int topPanel = 2131362396;
    public static final int touch_outside = 2131362397;
    /**
     * The five transition_ constants occupy the unbroken run 2131362398 to 2131362402, right after
     * touch_outside at 2131362397.
     */
    public static final int transition_current_scene = 2131362398;
    public static final int transition_layout_save = 2131362399;
    public static final int transition_position = 2131362400;
    public static final int transition_scene_layoutid_cache = 2131362401;
    public static final int transition_transform = 2131362402;
    public static final int uniform = 2131362408;
    public static final int unlabeled = 2131362409;
    public static final int up = 2131362410;
    /**
     * upper, view_offset_helper and visible are found only here.
     */
    public static final int upper = 2131362413;
    public static final int view_offset_helper = 2131362419;
    public static final int visible = 2131362420;
    /**
     * wrap_content is the largest value, 2131362426, equal to its counterpart in LogViewIds.
     */
    public static final int wrap_content = 2131362426;
}
