/*
 * Holds a fixed table of named int constants with no behaviour. Names run in the same order as
 * their values, and each name also declared in ViewIds carries the identical value there.
 */
package unnamed;

/**
 * Every field is a compile-time constant, so the compiler copies its value into each class that
 * reads it; a changed number takes effect elsewhere only after those classes are recompiled.
 */
public final class LogViewIds {
    /**
     * All values here differ and rise strictly down the list, so any of them may sit together as
     * case labels in one switch; action_bar, the first, is the smallest.
     */
    public static final int action_bar = 2131361836;
    public static final int action_bar_activity_content = 2131361837;
    public static final int action_bar_container = 2131361838;
    public static final int action_bar_root = 2131361839;
    public static final int action_bar_spinner = 2131361840;
    public static final int action_bar_subtitle = 2131361841;
    public static final int action_bar_title = 2131361842;
    /**
     * action_clear has no counterpart in ViewIds; neither do action_filter, the action_format and
     * action_level groups, action_play, action_save, action_settings or action_share.
     */
    public static final int action_clear = 2131361845;
    public static final int action_container = 2131361846;
    public static final int action_context_bar = 2131361847;
    public static final int action_divider = 2131361850;
    public static final int action_filter = 2131361852;
    /**
     * action_format and its eight suffixed variants fill 2131361856 through 2131361864 with no
     * gap, so only the variants lie between action_format_brief and action_format_time inclusive.
     */
    public static final int action_format = 2131361856;
    public static final int action_format_brief = 2131361857;
    public static final int action_format_long = 2131361858;
    public static final int action_format_process = 2131361859;
    public static final int action_format_raw = 2131361860;
    public static final int action_format_tag = 2131361861;
    public static final int action_format_thread = 2131361862;
    public static final int action_format_threadtime = 2131361863;
    public static final int action_format_time = 2131361864;
    public static final int action_image = 2131361866;
    /**
     * action_level and its six variants run from 2131361867 to 2131361873 in name order, with
     * debug lowest and warn highest.
     */
    public static final int action_level = 2131361867;
    public static final int action_level_debug = 2131361868;
    public static final int action_level_error = 2131361869;
    public static final int action_level_fatal = 2131361870;
    public static final int action_level_info = 2131361871;
    public static final int action_level_verbose = 2131361872;
    public static final int action_level_warn = 2131361873;
    public static final int action_menu_divider = 2131361877;
    public static final int action_menu_presenter = 2131361878;
    public static final int action_mode_bar = 2131361879;
    public static final int action_mode_bar_stub = 2131361880;
    public static final int action_mode_close_button = 2131361881;
    public static final int action_play = 2131361885;
    public static final int action_save = 2131361887;
    public static final int action_settings = 2131361897;
    public static final int action_share = 2131361898;
    public static final int action_text = 2131361903;
    /**
     * actions follows action_text because an underscore sorts before a lowercase letter, which
     * keeps name order and value order in step.
     */
    public static final int actions = 2131361910;
    public static final int activity_chooser_view_content = 2131361911;
    public static final int add = 2131361914;
    public static final int alertTitle = 2131361918;
    /**
     * always, ifRoom, never, withText and collapseActionView are declared only in this class, not
     * in ViewIds.
     */
    public static final int always = 2131361923;
    public static final int beginning = 2131361935;
    public static final int bottom = 2131361940;
    public static final int buttonPanel = 2131361948;
    public static final int checkbox = 2131361961;
    public static final int chronometer = 2131361968;
    public static final int collapseActionView = 2131361973;
    public static final int contentPanel = 2131361984;
    public static final int custom = 2131361990;
    public static final int customPanel = 2131361991;
    public static final int decor_content_parent = 2131361997;
    public static final int default_activity_button = 2131361998;
    /**
     * disableHome, homeAsUp, showCustom, showHome, showTitle and useLogo are likewise absent from
     * ViewIds.
     */
    public static final int disableHome = 2131362008;
    public static final int edit_query = 2131362017;
    public static final int end = 2131362021;
    public static final int entry_text = 2131362024;
    public static final int expand_activities_button = 2131362026;
    public static final int expanded_menu = 2131362027;
    /**
     * filter_edit and entry_text are two more names found only here.
     */
    public static final int filter_edit = 2131362040;
    public static final int home = 2131362063;
    public static final int homeAsUp = 2131362064;
    public static final int icon = 2131362069;
    public static final int icon_group = 2131362071;
    public static final int ifRoom = 2131362073;
    public static final int image = 2131362074;
    public static final int info = 2131362082;
    public static final int line1 = 2131362094;
    public static final int line3 = 2131362095;
    /**
     * listMode precedes list_item because an uppercase letter sorts before an underscore.
     */
    public static final int listMode = 2131362098;
    public static final int list_item = 2131362103;
    public static final int middle = 2131362173;
    public static final int multiply = 2131362202;
    public static final int never = 2131362229;
    public static final int none = 2131362231;
    public static final int normal = 2131362232;
    public static final int notification_background = 2131362233;
    public static final int notification_main_column = 2131362234;
    public static final int notification_main_column_container = 2131362235;
    public static final int parentPanel = 2131362245;
    public static final int pattern_checkbox = 2131362248;
    public static final int pattern_error_text = 2131362249;
    public static final int progress_circular = 2131362258;
    public static final int progress_horizontal = 2131362259;
    public static final int radio = 2131362262;
    public static final int right_icon = 2131362269;
    public static final int right_side = 2131362270;
    public static final int screen = 2131362278;
    public static final int scrollIndicatorDown = 2131362280;
    public static final int scrollIndicatorUp = 2131362281;
    public static final int scrollView = 2131362282;
    /**
     * search stands apart from the search_ group after it: search appears only here, while
     * search_badge to search_voice_btn, the consecutive values 2131362289 to 2131362298, match
     * ViewIds one for one.
     */
    public static final int search = 2131362284;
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
    public static final int shortcut = 2131362312;
    public static final int showCustom = 2131362313;
    public static final int showHome = 2131362314;
    public static final int showTitle = 2131362315;
    public static final int spacer = 2131362325;
    public static final int split_action_bar = 2131362327;
    public static final int src_atop = 2131362330;
    public static final int src_in = 2131362331;
    public static final int src_over = 2131362332;
    public static final int submenuarrow = 2131362341;
    public static final int submit_area = 2131362342;
    public static final int tabMode = 2131362348;
    public static final int text = 2131362359;
    public static final int text2 = 2131362360;
    public static final int textSpacerNoButtons = 2131362365;
    public static final int textSpacerNoTitle = 2131362366;
    public static final int time = 2131362389;
    public static final int title = 2131362390;
    public static final int titleDividerNoCustom = 2131362391;
    public static final int title_template = 2131362393;
    /**
     * toolbar, found only here, falls between title_template and top in both name and value.
     */
    public static final int toolbar = 2131362394;
    public static final int top = 2131362395;
    public static final int topPanel = 2131362396;
    public static final int up = 2131362410;
    public static final int useLogo = 2131362414;
    public static final int withText = 2131362423;
    /**
     * wrap_content holds the largest value in the class, 2131362426, the same as in ViewIds.
     */
    public static final int wrap_content = 2131362426;
}
