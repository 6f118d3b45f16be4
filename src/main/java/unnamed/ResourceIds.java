/*
 * Gives each name a fixed int value that other code reads by name; there are no methods, no state
 * that changes and no call order to respect. Every value shares the upper half 0x7f0a, and the low
 * 16 bits run from 0x0000 at ALT up to 0x027a at wrap_content. The constants sit in two runs, each
 * in alphabetical order: the first ends at wrap_content, and the second starts at artistTextName
 * and takes only values the first run skips. Merged, the two runs keep one order in which a value
 * rises with its name's case-sensitive alphabetical position, so artistInputLayout 0x0085,
 * artistTextName 0x0086 and async 0x0087 follow one another.
 */
package unnamed;

/**
 * The class is final, so no subclass can add or hide constants, and since every field is static
 * and final, callers can only read them. Each field is a constant variable under the Java language
 * rules, so the compiler copies its value into every class that reads it. Changing a number here
 * does not reach already compiled callers until they are rebuilt as well.
 */
public final class ResourceIds {
    /**
     * The all-capitals names sort ahead of every lowercase name because uppercase letters come
     * first in character-code order. That is why ALT through TOP_START hold the lowest values,
     * 0x0000 to 0x0009.
     */
    public static final int ALT = 0x7f0a0000;

    public static final int BOTTOM_END = 0x7f0a0001;

    public static final int BOTTOM_START = 0x7f0a0002;

    public static final int CTRL = 0x7f0a0003;

    public static final int FUNCTION = 0x7f0a0004;

    public static final int META = 0x7f0a0005;

    public static final int SHIFT = 0x7f0a0006;

    public static final int SYM = 0x7f0a0007;

    /**
     * TOP_END at 0x0008 comes before TOP_START at 0x0009 because E sorts before S at the first
     * character where they differ; the same tie-break puts BOTTOM_END at 0x0001 before
     * BOTTOM_START at 0x0002.
     */
    public static final int TOP_END = 0x7f0a0008;

    public static final int TOP_START = 0x7f0a0009;

    /**
     * accessibility_action_clickable_span takes 0x000a, ahead of all the custom action names,
     * because at the first character where they differ the 'a' of action sorts before the 'c' of
     * custom.
     */
    public static final int accessibility_action_clickable_span = 0x7f0a000a;

    /**
     * The custom action numbers are compared as text, not as numbers: after _1 at 0x000c come _10
     * through _19 at 0x000d to 0x0016, and only then _2 at 0x0017. Adding n to this value gives
     * the value of _n only for n = 0 and n = 1. For n = 2 the sum is 0x000d, which belongs to _10.
     */
    public static final int accessibility_custom_action_0 = 0x7f0a000b;

    public static final int accessibility_custom_action_1 = 0x7f0a000c;

    public static final int accessibility_custom_action_10 = 0x7f0a000d;

    public static final int accessibility_custom_action_11 = 0x7f0a000e;

    public static final int accessibility_custom_action_12 = 0x7f0a000f;

    public static final int accessibility_custom_action_13 = 0x7f0a0010;

    public static final int accessibility_custom_action_14 = 0x7f0a0011;

    public static final int accessibility_custom_action_15 = 0x7f0a0012;

    public static final int accessibility_custom_action_16 = 0x7f0a0013;

    public static final int accessibility_custom_action_17 = 0x7f0a0014;

    public static final int accessibility_custom_action_18 = 0x7f0a0015;

    public static final int accessibility_custom_action_19 = 0x7f0a0016;

    /**
     * _2 at 0x0017 sits between _19 at 0x0016 and _20 at 0x0018, the same placement of a one-digit
     * number after the two-digit numbers that share its first digit.
     */
    public static final int accessibility_custom_action_2 = 0x7f0a0017;

    public static final int accessibility_custom_action_20 = 0x7f0a0018;

    public static final int accessibility_custom_action_21 = 0x7f0a0019;

    public static final int accessibility_custom_action_22 = 0x7f0a001a;

    public static final int accessibility_custom_action_23 = 0x7f0a001b;

    public static final int accessibility_custom_action_24 = 0x7f0a001c;

    public static final int accessibility_custom_action_25 = 0x7f0a001d;

    public static final int accessibility_custom_action_26 = 0x7f0a001e;

    public static final int accessibility_custom_action_27 = 0x7f0a001f;

    public static final int accessibility_custom_action_28 = 0x7f0a0020;

    public static final int accessibility_custom_action_29 = 0x7f0a0021;

    /**
     * _3 at 0x0022 falls between _29 at 0x0021 and _30 at 0x0023, and _4 at 0x0025 follows _31 at
     * 0x0024, so a numeric loop over the numbers does not visit these values in rising order.
     */
    public static final int accessibility_custom_action_3 = 0x7f0a0022;

    public static final int accessibility_custom_action_30 = 0x7f0a0023;

    public static final int accessibility_custom_action_31 = 0x7f0a0024;

    public static final int accessibility_custom_action_4 = 0x7f0a0025;

    public static final int accessibility_custom_action_5 = 0x7f0a0026;

    public static final int accessibility_custom_action_6 = 0x7f0a0027;

    public static final int accessibility_custom_action_7 = 0x7f0a0028;

    public static final int accessibility_custom_action_8 = 0x7f0a0029;

    /**
     * _9 closes the custom action run at 0x002a, 0x001f past _0 even though 9 is only the tenth
     * number. The 32 names numbered 0 to 31 fill the 32 values from 0x000b to 0x002a.
     */
    public static final int accessibility_custom_action_9 = 0x7f0a002a;

    /**
     * The action_ names begin here. The underscore after action sorts before any lowercase letter,
     * so every action_ name in this run comes ahead of actions at 0x0076.
     */
    public static final int action_background_color = 0x7f0a002b;

    /**
     * A name sorts before any longer name it is a prefix of. action_bar at 0x002c therefore
     * precedes action_bar_activity_content and the other action_bar_ names, which run up to
     * action_bar_title at 0x0032.
     */
    public static final int action_bar = 0x7f0a002c;

    public static final int action_bar_activity_content = 0x7f0a002d;

    public static final int action_bar_container = 0x7f0a002e;

    public static final int action_bar_root = 0x7f0a002f;

    public static final int action_bar_spinner = 0x7f0a0030;

    public static final int action_bar_subtitle = 0x7f0a0031;

    public static final int action_bar_title = 0x7f0a0032;

    public static final int action_bookmark = 0x7f0a0033;

    public static final int action_categories = 0x7f0a0034;

    public static final int action_clear = 0x7f0a0035;

    public static final int action_container = 0x7f0a0036;

    public static final int action_context_bar = 0x7f0a0037;

    public static final int action_copy_name = 0x7f0a0038;

    public static final int action_delete = 0x7f0a0039;

    public static final int action_divider = 0x7f0a003a;

    public static final int action_download = 0x7f0a003b;

    public static final int action_filter = 0x7f0a003c;

    public static final int action_font_color = 0x7f0a003d;

    public static final int action_font_family = 0x7f0a003e;

    public static final int action_font_size = 0x7f0a003f;

    public static final int action_format = 0x7f0a0040;

    public static final int action_format_brief = 0x7f0a0041;

    public static final int action_format_long = 0x7f0a0042;

    public static final int action_format_process = 0x7f0a0043;

    public static final int action_format_raw = 0x7f0a0044;

    public static final int action_format_tag = 0x7f0a0045;

    public static final int action_format_thread = 0x7f0a0046;

    /**
     * action_format_thread at 0x0046 precedes action_format_threadtime at 0x0047, which precedes
     * action_format_time at 0x0048. The comparison stops at the first character that differs, 'h'
     * against 'i'.
     */
    public static final int action_format_threadtime = 0x7f0a0047;

    public static final int action_format_time = 0x7f0a0048;

    public static final int action_global_search = 0x7f0a0049;

    public static final int action_image = 0x7f0a004a;

    /**
     * The level names follow spelling, not any ranking of severity: debug 0x004c, error, fatal,
     * info, verbose and warn 0x0051. Comparing two of these values with < or > shows only which
     * name sorts first.
     */
    public static final int action_level = 0x7f0a004b;

    public static final int action_level_debug = 0x7f0a004c;

    public static final int action_level_error = 0x7f0a004d;

    public static final int action_level_fatal = 0x7f0a004e;

    public static final int action_level_info = 0x7f0a004f;

    public static final int action_level_verbose = 0x7f0a0050;

    public static final int action_level_warn = 0x7f0a0051;

    public static final int action_long_press = 0x7f0a0052;

    public static final int action_mark_read = 0x7f0a0053;

    public static final int action_mark_unread = 0x7f0a0054;

    public static final int action_menu_divider = 0x7f0a0055;

    public static final int action_menu_presenter = 0x7f0a0056;

    public static final int action_mode_bar = 0x7f0a0057;

    public static final int action_mode_bar_stub = 0x7f0a0058;

    public static final int action_mode_close_button = 0x7f0a0059;

    /**
     * Being compile-time constants, these values can serve as switch case labels. A switch may not
     * repeat a value among its labels, and no two names in either run share one.
     */
    public static final int action_next = 0x7f0a005a;

    public static final int action_open_bottom_menu = 0x7f0a005b;

    public static final int action_open_menu = 0x7f0a005c;

    public static final int action_play = 0x7f0a005d;

    public static final int action_previous = 0x7f0a005e;

    public static final int action_save = 0x7f0a005f;

    public static final int action_save_epub = 0x7f0a0060;

    public static final int action_save_storage = 0x7f0a0061;

    public static final int action_search = 0x7f0a0062;

    public static final int action_select_all = 0x7f0a0063;

    public static final int action_select_one = 0x7f0a0064;

    public static final int action_select_range = 0x7f0a0065;

    public static final int action_select_text = 0x7f0a0066;

    public static final int action_selection_color = 0x7f0a0067;

    public static final int action_set_categories = 0x7f0a0068;

    public static final int action_settings = 0x7f0a0069;

    public static final int action_share = 0x7f0a006a;

    public static final int action_sort = 0x7f0a006b;

    public static final int action_sort_downloaded = 0x7f0a006c;

    public static final int action_sort_natural = 0x7f0a006d;

    public static final int action_tap_to_scroll = 0x7f0a006e;

    public static final int action_text = 0x7f0a006f;

    /**
     * The tts names run pause, resume, speech_rate, start, stop at 0x0070 to 0x0074. That order
     * comes from spelling alone and says nothing about the order in which the actions take place.
     */
    public static final int action_tts_pause = 0x7f0a0070;

    public static final int action_tts_resume = 0x7f0a0071;

    public static final int action_tts_speech_rate = 0x7f0a0072;

    public static final int action_tts_start = 0x7f0a0073;

    public static final int action_tts_stop = 0x7f0a0074;

    public static final int action_unbookmark = 0x7f0a0075;

    public static final int actions = 0x7f0a0076;

    public static final int activity_chooser_view_content = 0x7f0a0077;

    public static final int activity_mock = 0x7f0a0078;

    /**
     * adLayout at 0x0079 comes before add at 0x007a because capital L sorts before lowercase d.
     * Ordering is case-sensitive everywhere in the table.
     */
    public static final int adLayout = 0x7f0a0079;

    public static final int add = 0x7f0a007a;

    public static final int adjust_height = 0x7f0a007b;

    public static final int adjust_width = 0x7f0a007c;

    public static final int alarm = 0x7f0a007d;

    public static final int alertTitle = 0x7f0a007e;

    public static final int all = 0x7f0a007f;

    public static final int alpha_label = 0x7f0a0080;

    public static final int alpha_seeker = 0x7f0a0081;

    public static final int alpha_value = 0x7f0a0082;

    public static final int always = 0x7f0a0083;

    public static final int argbView = 0x7f0a0084;

    /**
     * artistInputLayout at 0x0085 and async at 0x0087 leave 0x0086 open. artistTextName, near the
     * end of the class, takes that value; it is the first of the values the second run supplies.
     */
    public static final int artistInputLayout = 0x7f0a0085;

    public static final int async = 0x7f0a0087;

    public static final int authorInputLayout = 0x7f0a0088;

    public static final int auto = 0x7f0a008a;

    public static final int barrier = 0x7f0a008c;

    public static final int barrier1 = 0x7f0a008d;

    public static final int barrier2 = 0x7f0a008e;

    public static final int beginning = 0x7f0a008f;

    public static final int blocking = 0x7f0a0090;

    public static final int blue_label = 0x7f0a0091;

    public static final int blue_seeker = 0x7f0a0092;

    public static final int blue_value = 0x7f0a0093;

    public static final int bottom = 0x7f0a0094;

    public static final int browser_actions_header_text = 0x7f0a0095;

    public static final int browser_actions_menu_item_icon = 0x7f0a0096;

    public static final int browser_actions_menu_item_text = 0x7f0a0097;

    public static final int browser_actions_menu_items = 0x7f0a0098;

    public static final int browser_actions_menu_view = 0x7f0a0099;

    /**
     * buttonBar 0x009a, buttonPanel 0x009c and buttonsBar 0x009e interleave with buttonCancel
     * 0x009b and buttonUpdate 0x009d from the second run. The capitals B, C, P and U all sort
     * before the lowercase s of buttonsBar.
     */
    public static final int buttonBar = 0x7f0a009a;

    public static final int buttonPanel = 0x7f0a009c;

    public static final int buttonsBar = 0x7f0a009e;

    public static final int cancel_button = 0x7f0a009f;

    public static final int cardView = 0x7f0a00a0;

    public static final int caseType = 0x7f0a00a2;

    public static final int center = 0x7f0a00a4;

    public static final int center_horizontal = 0x7f0a00a5;

    public static final int center_vertical = 0x7f0a00a6;

    public static final int chains = 0x7f0a00a7;

    public static final int checkbox = 0x7f0a00a9;

    public static final int checked = 0x7f0a00aa;

    public static final int chip = 0x7f0a00ab;

    public static final int chip1 = 0x7f0a00ac;

    public static final int chip2 = 0x7f0a00ad;

    public static final int chip3 = 0x7f0a00ae;

    public static final int chip_group = 0x7f0a00af;

    public static final int chronometer = 0x7f0a00b0;

    public static final int circular = 0x7f0a00b1;

    public static final int clear_text = 0x7f0a00b2;

    public static final int clip_horizontal = 0x7f0a00b3;

    public static final int clip_vertical = 0x7f0a00b4;

    public static final int collapseActionView = 0x7f0a00b5;

    public static final int colorArgbPage = 0x7f0a00b6;

    public static final int colorChooserPager = 0x7f0a00b7;

    public static final int colorChooserPagerDots = 0x7f0a00b8;

    public static final int colorPresetGrid = 0x7f0a00b9;

    public static final int color_view = 0x7f0a00ba;

    public static final int completedTextView = 0x7f0a00bc;

    public static final int confirm_button = 0x7f0a00bd;

    public static final int container = 0x7f0a00be;

    public static final int content = 0x7f0a00bf;

    public static final int contentPanel = 0x7f0a00c0;

    public static final int content_frame = 0x7f0a00c1;

    public static final int coordinator = 0x7f0a00c2;

    /**
     * coordinator at 0x00c2 and custom at 0x00c6 leave three slots. countTextView,
     * currentChapterTextView and currentSourceTextView from the second run take them in that
     * order.
     */
    public static final int custom = 0x7f0a00c6;

    public static final int customPanel = 0x7f0a00c7;

    public static final int cut = 0x7f0a00c8;

    public static final int dark = 0x7f0a00c9;

    public static final int date_picker_actions = 0x7f0a00cb;

    public static final int dcim = 0x7f0a00cc;

    public static final int decor_content_parent = 0x7f0a00cd;

    public static final int default_activity_button = 0x7f0a00ce;

    public static final int design_bottom_sheet = 0x7f0a00d0;

    public static final int design_menu_item_action_area = 0x7f0a00d1;

    public static final int design_menu_item_action_area_stub = 0x7f0a00d2;

    public static final int design_menu_item_text = 0x7f0a00d3;

    public static final int design_navigation_view = 0x7f0a00d4;

    public static final int dialog_button = 0x7f0a00d5;

    public static final int dimensions = 0x7f0a00d6;

    public static final int direct = 0x7f0a00d7;

    public static final int disableHome = 0x7f0a00d8;

    public static final int documents = 0x7f0a00d9;

    public static final int download = 0x7f0a00da;

    /**
     * download at 0x00da and dropdown_menu at 0x00dd bracket drawerLayout and drawerLayoutChapter
     * at 0x00db and 0x00dc, because "dra" sorts after "dow" and before "dro".
     */
    public static final int dropdown_menu = 0x7f0a00dd;

    public static final int dynamic = 0x7f0a00de;

    public static final int edit_query = 0x7f0a00e1;

    public static final int empty_text = 0x7f0a00e4;

    public static final int end = 0x7f0a00e5;

    public static final int enterAlways = 0x7f0a00e6;

    public static final int enterAlwaysCollapsed = 0x7f0a00e7;

    public static final int entry_text = 0x7f0a00e8;

    public static final int exitUntilCollapsed = 0x7f0a00e9;

    public static final int expand_activities_button = 0x7f0a00ea;

    public static final int expanded_menu = 0x7f0a00eb;

    public static final int external = 0x7f0a00ec;

    public static final int fade = 0x7f0a00ee;

    public static final int fast_scroller = 0x7f0a00ef;

    public static final int fastscroll_bubble = 0x7f0a00f0;

    public static final int fastscroll_handle = 0x7f0a00f1;

    public static final int fastscroll_scrollbar = 0x7f0a00f2;

    public static final int fastscroll_track = 0x7f0a00f3;

    public static final int fill = 0x7f0a00f4;

    public static final int fill_horizontal = 0x7f0a00f5;

    public static final int fill_vertical = 0x7f0a00f6;

    public static final int filled = 0x7f0a00f7;

    public static final int filter_edit = 0x7f0a00f8;

    public static final int fitToContents = 0x7f0a00f9;

    public static final int fixed = 0x7f0a00fa;

    public static final int flClickShield = 0x7f0a00fb;

    public static final int flIconContainer = 0x7f0a00fc;

    public static final int floating = 0x7f0a00fd;

    public static final int forever = 0x7f0a00fe;

    public static final int fragment_container_view_tag = 0x7f0a00ff;

    /**
     * genreButton at 0x0100 comes before genreTextView at 0x0101 because B precedes T. Here the
     * low half moves past 0x00ff while the 0x7f0a upper half stays unchanged.
     */
    public static final int genreTextView = 0x7f0a0101;

    public static final int ghost_view = 0x7f0a0103;

    public static final int ghost_view_holder = 0x7f0a0104;

    public static final int gone = 0x7f0a0105;

    public static final int green_label = 0x7f0a0106;

    public static final int green_seeker = 0x7f0a0107;

    public static final int green_value = 0x7f0a0108;

    public static final int group_divider = 0x7f0a0109;

    public static final int groups = 0x7f0a010a;

    public static final int hexPrefixView = 0x7f0a010c;

    public static final int hexValueView = 0x7f0a010d;

    public static final int hideable = 0x7f0a010e;

    public static final int home = 0x7f0a010f;

    public static final int homeAsUp = 0x7f0a0110;

    public static final int horizontal = 0x7f0a0111;

    /**
     * horizontal at 0x0111 and icon at 0x0115 leave 0x0112 to 0x0114 for the three html names of
     * the second run. Those names sort after horizontal because 't' follows 'o', and before icon
     * because 'h' precedes 'i'.
     */
    public static final int icon = 0x7f0a0115;

    public static final int icon_frame = 0x7f0a0116;

    public static final int icon_group = 0x7f0a0117;

    public static final int icon_only = 0x7f0a0118;

    public static final int ifRoom = 0x7f0a0119;

    public static final int image = 0x7f0a011a;

    public static final int imageMinus = 0x7f0a011b;

    public static final int imagePlus = 0x7f0a011c;

    /**
     * imagePlus at 0x011c precedes imageView at 0x011d because P sorts before V. The five
     * imageView names fill 0x011d to 0x0121, and info follows at 0x0122.
     */
    public static final int info = 0x7f0a0122;

    public static final int invisible = 0x7f0a0123;

    public static final int italic = 0x7f0a0124;

    public static final int item_touch_helper_previous_elevation = 0x7f0a0125;

    public static final int ivIcon = 0x7f0a0126;

    public static final int labeled = 0x7f0a0127;

    public static final int languageTextView = 0x7f0a0129;

    public static final int large = 0x7f0a012a;

    public static final int largeLabel = 0x7f0a012b;

    public static final int left = 0x7f0a012c;

    public static final int light = 0x7f0a012d;

    public static final int line1 = 0x7f0a012e;

    public static final int line3 = 0x7f0a012f;

    public static final int list = 0x7f0a0130;

    public static final int listMode = 0x7f0a0132;

    public static final int listRow = 0x7f0a0133;

    public static final int list_container = 0x7f0a0136;

    public static final int list_item = 0x7f0a0137;

    public static final int literal = 0x7f0a0138;

    public static final int llAlertBackground = 0x7f0a0139;

    public static final int llButtonContainer = 0x7f0a013a;

    public static final int ltr = 0x7f0a013b;

    /**
     * The mal_ names form one unbroken run from 0x013c to 0x0146.
     * mal_material_about_activity_coordinator_layout lands at 0x0144, after mal_list_card_title,
     * because sorting compares the characters after the shared prefix, not the lengths.
     */
    public static final int mal_action_item_subtext = 0x7f0a013c;

    public static final int mal_appbarlayout = 0x7f0a013d;

    public static final int mal_card_recyclerview = 0x7f0a013e;

    public static final int mal_item_desc = 0x7f0a013f;

    public static final int mal_item_image = 0x7f0a0140;

    public static final int mal_item_text = 0x7f0a0141;

    public static final int mal_list_card = 0x7f0a0142;

    public static final int mal_list_card_title = 0x7f0a0143;

    public static final int mal_material_about_activity_coordinator_layout = 0x7f0a0144;

    public static final int mal_recyclerview = 0x7f0a0145;

    public static final int mal_toolbar = 0x7f0a0146;

    public static final int masked = 0x7f0a0147;

    /**
     * materialProgressBar and materialProgressBarIndeterminate at 0x0148 and 0x0149 come before
     * material_summary at 0x014a because capital P ranks below the underscore in character order.
     */
    public static final int material_summary = 0x7f0a014a;

    /**
     * The md_ names take 0x014b to 0x015c and all come before the mdtp_ names, because the
     * underscore ranks below the letter t.
     */
    public static final int md_button_layout = 0x7f0a014b;

    public static final int md_button_negative = 0x7f0a014c;

    public static final int md_button_neutral = 0x7f0a014d;

    public static final int md_button_positive = 0x7f0a014e;

    public static final int md_checkbox_prompt = 0x7f0a014f;

    public static final int md_content_layout = 0x7f0a0150;

    public static final int md_control = 0x7f0a0151;

    public static final int md_icon_title = 0x7f0a0152;

    public static final int md_input_layout = 0x7f0a0153;

    public static final int md_input_message = 0x7f0a0154;

    public static final int md_recyclerview_content = 0x7f0a0155;

    public static final int md_root = 0x7f0a0156;

    public static final int md_scrollview_content = 0x7f0a0157;

    public static final int md_scrollview_frame_content = 0x7f0a0158;

    public static final int md_text_message = 0x7f0a0159;

    public static final int md_text_title = 0x7f0a015a;

    public static final int md_title = 0x7f0a015b;

    public static final int md_title_layout = 0x7f0a015c;

    /**
     * The mdtp_ names run from 0x015d through 0x017a with no value missing and no second-run name
     * between them.
     */
    public static final int mdtp_am_label = 0x7f0a015d;

    public static final int mdtp_ampm_layout = 0x7f0a015e;

    public static final int mdtp_animator = 0x7f0a015f;

    public static final int mdtp_cancel = 0x7f0a0160;

    public static final int mdtp_center_view = 0x7f0a0161;

    public static final int mdtp_date_picker_day = 0x7f0a0162;

    public static final int mdtp_date_picker_header = 0x7f0a0163;

    public static final int mdtp_date_picker_month = 0x7f0a0164;

    public static final int mdtp_date_picker_month_and_day = 0x7f0a0165;

    public static final int mdtp_date_picker_year = 0x7f0a0166;

    public static final int mdtp_day_picker_selected_date_layout = 0x7f0a0167;

    public static final int mdtp_done_background = 0x7f0a0168;

    public static final int mdtp_hour_space = 0x7f0a0169;

    public static final int mdtp_hours = 0x7f0a016a;

    public static final int mdtp_minutes = 0x7f0a016b;

    public static final int mdtp_minutes_space = 0x7f0a016c;

    public static final int mdtp_month_text_view = 0x7f0a016d;

    public static final int mdtp_next_month_arrow = 0x7f0a016e;

    public static final int mdtp_ok = 0x7f0a016f;

    public static final int mdtp_pm_label = 0x7f0a0170;

    public static final int mdtp_previous_month_arrow = 0x7f0a0171;

    public static final int mdtp_seconds = 0x7f0a0172;

    public static final int mdtp_seconds_space = 0x7f0a0173;

    public static final int mdtp_separator = 0x7f0a0174;

    public static final int mdtp_separator_seconds = 0x7f0a0175;

    public static final int mdtp_time_display = 0x7f0a0176;

    public static final int mdtp_time_display_background = 0x7f0a0177;

    public static final int mdtp_time_picker = 0x7f0a0178;

    public static final int mdtp_time_picker_dialog = 0x7f0a0179;

    public static final int mdtp_time_picker_header = 0x7f0a017a;

    public static final int message = 0x7f0a017b;

    public static final int middle = 0x7f0a017d;

    public static final int mini = 0x7f0a017e;

    public static final int month_grid = 0x7f0a017f;

    public static final int month_navigation_bar = 0x7f0a0180;

    public static final int month_navigation_fragment_toggle = 0x7f0a0181;

    public static final int month_navigation_next = 0x7f0a0182;

    public static final int month_navigation_previous = 0x7f0a0183;

    public static final int month_title = 0x7f0a0184;

    public static final int movies = 0x7f0a0185;

    /**
     * The mtrl_ names span 0x0186 to 0x0199 and follow movies at 0x0185, because 'o' sorts before
     * 't' in the second letter.
     */
    public static final int mtrl_calendar_day_selector_frame = 0x7f0a0186;

    public static final int mtrl_calendar_days_of_week = 0x7f0a0187;

    public static final int mtrl_calendar_frame = 0x7f0a0188;

    public static final int mtrl_calendar_main_pane = 0x7f0a0189;

    public static final int mtrl_calendar_months = 0x7f0a018a;

    public static final int mtrl_calendar_selection_frame = 0x7f0a018b;

    public static final int mtrl_calendar_text_input_frame = 0x7f0a018c;

    public static final int mtrl_calendar_year_selector_frame = 0x7f0a018d;

    public static final int mtrl_card_checked_layer_id = 0x7f0a018e;

    public static final int mtrl_child_content_container = 0x7f0a018f;

    public static final int mtrl_internal_children_alpha_tag = 0x7f0a0190;

    public static final int mtrl_picker_fullscreen = 0x7f0a0191;

    public static final int mtrl_picker_header = 0x7f0a0192;

    public static final int mtrl_picker_header_selection_text = 0x7f0a0193;

    public static final int mtrl_picker_header_title_and_selection = 0x7f0a0194;

    public static final int mtrl_picker_header_toggle = 0x7f0a0195;

    public static final int mtrl_picker_text_input_date = 0x7f0a0196;

    public static final int mtrl_picker_text_input_range_end = 0x7f0a0197;

    public static final int mtrl_picker_text_input_range_start = 0x7f0a0198;

    public static final int mtrl_picker_title_text = 0x7f0a0199;

    public static final int multiply = 0x7f0a019a;

    public static final int music = 0x7f0a019b;

    public static final int name = 0x7f0a019c;

    /**
     * name at 0x019c, navViewChapters at 0x019d and nav_about at 0x019e show two rules together.
     * 'm' sorts before 'v', and capital V ranks below the underscore, so the second-run name sits
     * between the other two.
     */
    public static final int nav_about = 0x7f0a019e;

    public static final int nav_database = 0x7f0a019f;

    public static final int nav_debug = 0x7f0a01a0;

    public static final int nav_donate = 0x7f0a01a1;

    public static final int nav_exit = 0x7f0a01a2;

    public static final int nav_global_search = 0x7f0a01a3;

    public static final int nav_import = 0x7f0a01a4;

    public static final int nav_latest = 0x7f0a01a5;

    public static final int nav_library = 0x7f0a01a6;

    public static final int nav_library_bookmarks = 0x7f0a01a7;

    public static final int nav_library_series = 0x7f0a01a8;

    public static final int nav_logcat = 0x7f0a01a9;

    public static final int nav_popular = 0x7f0a01aa;

    public static final int nav_recent = 0x7f0a01ab;

    public static final int nav_reddit = 0x7f0a01ac;

    public static final int nav_search = 0x7f0a01ad;

    public static final int nav_series = 0x7f0a01ae;

    public static final int nav_settings = 0x7f0a01af;

    public static final int nav_source_items = 0x7f0a01b0;

    public static final int nav_sources = 0x7f0a01b1;

    /**
     * nav_various at 0x01b2 precedes nav_view at 0x01b3 ('a' before 'i'), and every nav_ name
     * precedes navigation_header_container at 0x01b4 because the underscore ranks below 'i'.
     */
    public static final int nav_various = 0x7f0a01b2;

    public static final int navigation_header_container = 0x7f0a01b4;

    public static final int never = 0x7f0a01b5;

    public static final int noScroll = 0x7f0a01b6;

    public static final int none = 0x7f0a01b7;

    public static final int normal = 0x7f0a01b8;

    public static final int notification_background = 0x7f0a01b9;

    public static final int notification_main_column = 0x7f0a01ba;

    public static final int notification_main_column_container = 0x7f0a01bb;

    public static final int notifications = 0x7f0a01bc;

    public static final int off = 0x7f0a01bd;

    public static final int on = 0x7f0a01be;

    public static final int orderTextView = 0x7f0a01c0;

    public static final int outline = 0x7f0a01c1;

    public static final int packed = 0x7f0a01c2;

    public static final int parallax = 0x7f0a01c3;

    public static final int parent = 0x7f0a01c4;

    public static final int parentPanel = 0x7f0a01c5;

    public static final int parent_matrix = 0x7f0a01c6;

    public static final int password_toggle = 0x7f0a01c7;

    public static final int pattern_checkbox = 0x7f0a01c8;

    public static final int pattern_error_text = 0x7f0a01c9;

    public static final int pbProgress = 0x7f0a01ca;

    public static final int peekHeight = 0x7f0a01cb;

    public static final int percent = 0x7f0a01cc;

    public static final int pictures = 0x7f0a01cd;

    public static final int pin = 0x7f0a01ce;

    public static final int podcasts = 0x7f0a01cf;

    public static final int preview_frame = 0x7f0a01d0;

    /**
     * progressBar 0x01d1, progress_circular 0x01d2, progress_horizontal 0x01d3 and then
     * progressbarLoading 0x01d4 show the order capital B, underscore, lowercase b.
     */
    public static final int progress_circular = 0x7f0a01d2;

    public static final int progress_horizontal = 0x7f0a01d3;

    public static final int radio = 0x7f0a01d6;

    /**
     * recyclerView at 0x01d7 from the second run sits just before recycler_view at 0x01d8,
     * separated only by capital V against the underscore.
     */
    public static final int recycler_view = 0x7f0a01d8;

    public static final int red_label = 0x7f0a01d9;

    public static final int red_seeker = 0x7f0a01da;

    public static final int red_value = 0x7f0a01db;

    public static final int right = 0x7f0a01dc;

    public static final int right_icon = 0x7f0a01dd;

    public static final int right_side = 0x7f0a01de;

    public static final int ringtones = 0x7f0a01df;

    public static final int rounded = 0x7f0a01e0;

    public static final int row_index_key = 0x7f0a01e1;

    public static final int rtl = 0x7f0a01e2;

    public static final int save_non_transition_alpha = 0x7f0a01e3;

    public static final int save_overlay_view = 0x7f0a01e4;

    public static final int scale = 0x7f0a01e5;

    public static final int screen = 0x7f0a01e6;

    public static final int scroll = 0x7f0a01e7;

    public static final int scrollIndicatorDown = 0x7f0a01e8;

    public static final int scrollIndicatorUp = 0x7f0a01e9;

    public static final int scrollView = 0x7f0a01ea;

    public static final int scrollable = 0x7f0a01eb;

    /**
     * search_badge at 0x01f1 comes after every searchType name, 0x01ed to 0x01f0, because capital
     * T ranks below the underscore.
     */
    public static final int search = 0x7f0a01ec;

    public static final int searchType = 0x7f0a01ed;

    public static final int search_badge = 0x7f0a01f1;

    public static final int search_bar = 0x7f0a01f2;

    public static final int search_button = 0x7f0a01f3;

    public static final int search_close_btn = 0x7f0a01f4;

    public static final int search_edit_frame = 0x7f0a01f5;

    public static final int search_go_btn = 0x7f0a01f6;

    public static final int search_mag_icon = 0x7f0a01f7;

    public static final int search_plate = 0x7f0a01f8;

    public static final int search_src_text = 0x7f0a01f9;

    public static final int search_voice_btn = 0x7f0a01fa;

    /**
     * The five seekBar names of the second run take 0x01fb to 0x01ff, just before seekbar at
     * 0x0200. Only the case of one letter separates them, and capitals come first.
     */
    public static final int seekbar = 0x7f0a0200;

    public static final int seekbar_max = 0x7f0a0201;

    public static final int seekbar_min = 0x7f0a0202;

    public static final int seekbar_value = 0x7f0a0203;

    public static final int select_dialog_listview = 0x7f0a0204;

    public static final int selected = 0x7f0a0205;

    public static final int shortcut = 0x7f0a0208;

    public static final int showCustom = 0x7f0a0209;

    public static final int showHome = 0x7f0a020a;

    public static final int showTitle = 0x7f0a020b;

    public static final int skipCollapsed = 0x7f0a020c;

    public static final int slide = 0x7f0a020d;

    public static final int small = 0x7f0a020e;

    public static final int smallLabel = 0x7f0a020f;

    public static final int snackbar_action = 0x7f0a0210;

    public static final int snackbar_text = 0x7f0a0211;

    public static final int snap = 0x7f0a0212;

    public static final int snapMargins = 0x7f0a0213;

    public static final int spacer = 0x7f0a0215;

    public static final int spinner = 0x7f0a0216;

    public static final int split_action_bar = 0x7f0a0217;

    public static final int spread = 0x7f0a0218;

    public static final int spread_inside = 0x7f0a0219;

    public static final int src_atop = 0x7f0a021a;

    public static final int src_in = 0x7f0a021b;

    public static final int src_over = 0x7f0a021c;

    public static final int standard = 0x7f0a021d;

    public static final int start = 0x7f0a021e;

    public static final int startAppBanner = 0x7f0a021f;

    public static final int statusTextView = 0x7f0a0222;

    public static final int stretch = 0x7f0a0224;

    public static final int submenuarrow = 0x7f0a0225;

    public static final int submit_area = 0x7f0a0226;

    public static final int summary_icon = 0x7f0a0228;

    public static final int switchWidget = 0x7f0a022a;

    public static final int tabMode = 0x7f0a022c;

    public static final int tag_accessibility_actions = 0x7f0a022d;

    public static final int tag_accessibility_clickable_spans = 0x7f0a022e;

    public static final int tag_accessibility_heading = 0x7f0a022f;

    public static final int tag_accessibility_pane_title = 0x7f0a0230;

    public static final int tag_screen_reader_focusable = 0x7f0a0231;

    public static final int tag_transition_group = 0x7f0a0232;

    public static final int tag_unhandled_key_event_manager = 0x7f0a0233;

    public static final int tag_unhandled_key_listeners = 0x7f0a0234;

    public static final int test_checkbox_android_button_tint = 0x7f0a0235;

    public static final int test_checkbox_app_button_tint = 0x7f0a0236;

    public static final int text = 0x7f0a0237;

    public static final int text2 = 0x7f0a0238;

    public static final int textEnd = 0x7f0a023a;

    public static final int textInputLayout = 0x7f0a023b;

    public static final int textSpacerNoButtons = 0x7f0a023d;

    public static final int textSpacerNoTitle = 0x7f0a023e;

    public static final int textStart = 0x7f0a023f;

    /**
     * textViewBlue at 0x0240 and textViewGreen at 0x0243 leave room for textViewBlueProgress and
     * textViewChanges. A name sorts before its extensions, so textViewBlue comes before
     * textViewBlueProgress.
     */
    public static final int textViewBlue = 0x7f0a0240;

    public static final int textViewGreen = 0x7f0a0243;

    public static final int textViewMax = 0x7f0a0245;

    public static final int textViewMin = 0x7f0a0246;

    public static final int textViewNewLabel = 0x7f0a0247;

    public static final int textViewRed = 0x7f0a0248;

    /**
     * textViewRedProgress, textViewSpeed and textViewVersion take 0x0249 to 0x024b, just before
     * textViewVersionLabel at 0x024c, which comes after textViewVersion because that name is its
     * prefix.
     */
    public static final int textViewVersionLabel = 0x7f0a024c;

    /**
     * Every textView name comes before text_input_end_icon because capital V ranks below the
     * underscore, and the text_input_ names come before textinput_counter because the underscore
     * ranks below 'i'.
     */
    public static final int text_input_end_icon = 0x7f0a024d;

    public static final int text_input_start_icon = 0x7f0a024e;

    public static final int textinput_counter = 0x7f0a024f;

    public static final int textinput_error = 0x7f0a0250;

    public static final int textinput_helper_text = 0x7f0a0251;

    public static final int textinput_placeholder = 0x7f0a0252;

    public static final int textinput_prefix_text = 0x7f0a0253;

    public static final int textinput_suffix_text = 0x7f0a0254;

    public static final int time = 0x7f0a0255;

    public static final int title = 0x7f0a0256;

    public static final int titleDividerNoCustom = 0x7f0a0257;

    public static final int title_template = 0x7f0a0259;

    public static final int top = 0x7f0a025b;

    public static final int topPanel = 0x7f0a025c;

    public static final int touch_outside = 0x7f0a025d;

    public static final int transition_current_scene = 0x7f0a025e;

    public static final int transition_layout_save = 0x7f0a025f;

    public static final int transition_position = 0x7f0a0260;

    public static final int transition_scene_layoutid_cache = 0x7f0a0261;

    public static final int transition_transform = 0x7f0a0262;

    public static final int tvText = 0x7f0a0263;

    public static final int tvTitle = 0x7f0a0264;

    public static final int typeTextView = 0x7f0a0266;

    public static final int unchecked = 0x7f0a0267;

    public static final int uniform = 0x7f0a0268;

    public static final int unlabeled = 0x7f0a0269;

    /**
     * up at 0x026a precedes updateCountTextView and updateTextView at 0x026b and 0x026c, which
     * precede upper at 0x026d because 'd' sorts before 'p' in the third letter.
     */
    public static final int up = 0x7f0a026a;

    public static final int upper = 0x7f0a026d;

    public static final int useLogo = 0x7f0a026e;

    public static final int vAlertContentContainer = 0x7f0a026f;

    public static final int vScrollView = 0x7f0a0270;

    public static final int vertical = 0x7f0a0271;

    public static final int view_offset_helper = 0x7f0a0273;

    public static final int visible = 0x7f0a0274;

    public static final int visible_removing_fragment_view_tag = 0x7f0a0275;

    public static final int wide = 0x7f0a0276;

    public static final int withText = 0x7f0a0277;

    public static final int withinBounds = 0x7f0a0278;

    public static final int wrap = 0x7f0a0279;

    /**
     * wrap_content holds 0x027a, the highest value in either run. Every value stays below
     * 0x80000000, so each is a positive int and signed comparison agrees with the hexadecimal
     * order shown.
     */
    public static final int wrap_content = 0x7f0a027a;

    /**
     * The second run starts here and begins the alphabet again. Its values are not larger than
     * those above; each falls into a gap in the first run, as 0x0086 does between
     * artistInputLayout and async, so a name's neighbours by value can be in either run.
     */
    public static final int artistTextName = 0x7f0a0086;

    public static final int authorTextName = 0x7f0a0089;

    public static final int backgroundSeriesImageView = 0x7f0a008b;

    public static final int buttonCancel = 0x7f0a009b;

    public static final int buttonUpdate = 0x7f0a009d;

    public static final int caseSensitive = 0x7f0a00a1;

    public static final int categoryTextView = 0x7f0a00a3;

    public static final int chapterTextView = 0x7f0a00a8;

    public static final int completedButton = 0x7f0a00bb;

    public static final int countTextView = 0x7f0a00c3;

    public static final int currentChapterTextView = 0x7f0a00c4;

    public static final int currentSourceTextView = 0x7f0a00c5;

    public static final int dateTextView = 0x7f0a00ca;

    public static final int deleteImageButton = 0x7f0a00cf;

    /**
     * drawerLayout comes before drawerLayoutChapter because it is a prefix of it, so they take
     * 0x00db and 0x00dc in that order.
     */
    public static final int drawerLayout = 0x7f0a00db;

    public static final int drawerLayoutChapter = 0x7f0a00dc;

    public static final int editImageButton = 0x7f0a00df;

    public static final int editTextName = 0x7f0a00e0;

    public static final int emptyListTextView = 0x7f0a00e2;

    public static final int emptyView = 0x7f0a00e3;

    /**
     * fabResume at 0x00ed falls between external at 0x00ec and fade at 0x00ee, because 'b' sorts
     * before 'd' in the second letter.
     */
    public static final int fabResume = 0x7f0a00ed;

    public static final int genreButton = 0x7f0a0100;

    public static final int genresGroup = 0x7f0a0102;

    /**
     * headerTextViewId at 0x010b falls between groups at 0x010a and hexPrefixView at 0x010c,
     * because "hea" sorts before "hex".
     */
    public static final int headerTextViewId = 0x7f0a010b;

    public static final int htmlScroll = 0x7f0a0112;

    public static final int htmlText = 0x7f0a0113;

    public static final int htmlWebview = 0x7f0a0114;

    public static final int imageView = 0x7f0a011d;

    public static final int imageViewBackground = 0x7f0a011e;

    public static final int imageViewPopup = 0x7f0a011f;

    public static final int imageViewSeries = 0x7f0a0120;

    public static final int imageViewSeriesMini = 0x7f0a0121;

    public static final int languageButton = 0x7f0a0128;

    /**
     * listHeaderTextView at 0x0131 sits between list at 0x0130 and listMode at 0x0132, because
     * capital H precedes capital M.
     */
    public static final int listHeaderTextView = 0x7f0a0131;

    /**
     * listView and listViewCategories take 0x0134 and 0x0135, after listRow at 0x0133 and before
     * list_container at 0x0136. The order is capital R, capital V, then underscore.
     */
    public static final int listView = 0x7f0a0134;

    public static final int listViewCategories = 0x7f0a0135;

    public static final int materialProgressBar = 0x7f0a0148;

    public static final int materialProgressBarIndeterminate = 0x7f0a0149;

    /**
     * metadataTextView at 0x017c falls between message and middle, because 't' follows 's' and
     * precedes 'i' never, the comparison being "met" against "mes" and "mid".
     */
    public static final int metadataTextView = 0x7f0a017c;

    public static final int navViewChapters = 0x7f0a019d;

    public static final int nav_view = 0x7f0a01b3;

    public static final int orderButton = 0x7f0a01bf;

    public static final int progressBar = 0x7f0a01d1;

    public static final int progressbarLoading = 0x7f0a01d4;

    public static final int progressionTextView = 0x7f0a01d5;

    public static final int recyclerView = 0x7f0a01d7;

    public static final int searchTypeContains = 0x7f0a01ee;

    public static final int searchTypeEnd = 0x7f0a01ef;

    public static final int searchTypeStart = 0x7f0a01f0;

    public static final int seekBarBlue = 0x7f0a01fb;

    public static final int seekBarGreen = 0x7f0a01fc;

    public static final int seekBarRed = 0x7f0a01fd;

    public static final int seekBarSize = 0x7f0a01fe;

    public static final int seekBarSpeed = 0x7f0a01ff;

    /**
     * seriesImageView and seriesTitleTextView at 0x0206 and 0x0207 follow selected at 0x0205
     * because 'r' sorts after 'l', and they precede shortcut at 0x0208.
     */
    public static final int seriesImageView = 0x7f0a0206;

    public static final int seriesTitleTextView = 0x7f0a0207;

    public static final int sourceTextView = 0x7f0a0214;

    /**
     * statusAddedImageView at 0x0220 follows startAppBanner at 0x021f because 'u' sorts after 'r'.
     * statusButton 0x0221, statusTextView 0x0222 and statusViewImageView 0x0223 then follow in the
     * order A, B, T, V.
     */
    public static final int statusAddedImageView = 0x7f0a0220;

    public static final int statusButton = 0x7f0a0221;

    public static final int statusViewImageView = 0x7f0a0223;

    public static final int summaryTextView = 0x7f0a0227;

    public static final int swipeRefreshLayout = 0x7f0a0229;

    public static final int tabFavorites = 0x7f0a022b;

    public static final int textCurrentHour = 0x7f0a0239;

    public static final int textLabel = 0x7f0a023c;

    public static final int textViewBlueProgress = 0x7f0a0241;

    public static final int textViewChanges = 0x7f0a0242;

    public static final int textViewGreenProgress = 0x7f0a0244;

    public static final int textViewRedProgress = 0x7f0a0249;

    public static final int textViewSpeed = 0x7f0a024a;

    public static final int textViewVersion = 0x7f0a024b;

    /**
     * titleTextView at 0x0258 sits between titleDividerNoCustom at 0x0257 and title_template at
     * 0x0259. The order is capital D, capital T, then underscore.
     */
    public static final int titleTextView = 0x7f0a0258;

    public static final int toolbar = 0x7f0a025a;

    public static final int typeButton = 0x7f0a0265;

    public static final int updateCountTextView = 0x7f0a026b;

    public static final int updateTextView = 0x7f0a026c;

    /**
     * viewPagerFavorites closes the second run at 0x0272, between vertical at 0x0271 and
     * view_offset_helper at 0x0273, because "vi" sorts after "ve" and capital P ranks below the
     * underscore.
     */
    public static final int viewPagerFavorites = 0x7f0a0272;
}
