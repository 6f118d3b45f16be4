/*
 * Holds int resource ids for named strings, one public static final field per name, with values
 * rising in declaration order and gaps between some neighbours.
 */
package unnamed;

public final class StringResourceIds {
    /**
     * Fields with an initializer here are compile-time constants, so the compiler copies their
     * values into any class that reads them, and changing one requires recompiling those readers.
     */
    public static final int abc_action_bar_home_description = 2131820544;
    public static final int abc_action_bar_up_description = 2131820545;
    public static final int abc_action_menu_overflow_description = 2131820546;
    public static final int abc_action_mode_done = 2131820547;
    public static final int abc_activity_chooser_view_see_all = 2131820548;
    public static final int abc_activitychooserview_choose_application = 2131820549;
    public static final int abc_capital_off = 2131820550;
    public static final int abc_capital_on = 2131820551;
    /**
     * The ids jump between abc_capital_on and abc_search_hint, so neighbouring names need not have
     * consecutive values.
     */
    public static final int abc_search_hint = 2131820562;
    public static final int abc_searchview_description_clear = 2131820563;
    public static final int abc_searchview_description_query = 2131820564;
    public static final int abc_searchview_description_search = 2131820565;
    public static final int abc_searchview_description_submit = 2131820566;
    public static final int abc_searchview_description_voice = 2131820567;
    public static final int abc_shareactionprovider_share_with = 2131820568;
    public static final int abc_shareactionprovider_share_with_application = 2131820569;
    public static final int abc_toolbar_collapse_description = 2131820570;
    public static final int action_settings = 2131820588;
    public static final int app_name = 2131820599;
    public static final int app_name_paused = 2131820600;
    public static final int app_prefs = 2131820601;
    public static final int apply_as_regexp = 2131820603;
    public static final int black_title = 2131820604;
    /**
     * Blank finals like this one get their value only in the static block below, so they are not
     * constant expressions and readers fetch the value from this class at run time.
     */
    public static final int brief_title;
    public static final int cancel;
    public static final int clear;
    public static final int clear_menu = 2131820616;
    public static final int debug_title;
    public static final int error_title;
    public static final int events_title;
    public static final int fatal_title;
    public static final int filter_dialog_text = 2131820657;
    /**
     * Each blank final must be assigned exactly once in the static block or the class fails to
     * compile, so adding a field here means adding its assignment there.
     */
    public static final int filter_dialog_title;
    public static final int filter_menu;
    public static final int filter_menu_empty;
    public static final int format_title = 2131820662;
    public static final int gray_title = 2131820668;
    public static final int hello_world = 2131820669;
    public static final int info_title;
    public static final int jump_end_menu;
    public static final int jump_start_menu;
    public static final int large_title = 2131820747;
    public static final int level_title = 2131820748;
    public static final int long_title;
    public static final int main_title;
    public static final int medium_title = 2131820801;
    /**
     * ok is a blank final too; its value comes from the static block when the class is
     * initialized.
     */
    public static final int ok;
    public static final int pattern_error_text = 2131820869;
    public static final int pause_menu;
    public static final int play_menu;
    public static final int prefs_menu = 2131820876;
    public static final int process_title;
    public static final int radio_title;
    public static final int raw_title;
    public static final int reading_logs = 2131820881;
    public static final int save_menu = 2131820889;
    public static final int saving_log = 2131820890;
    public static final int search_menu_title = 2131820891;
    public static final int share_menu = 2131820938;
    public static final int small_title = 2131820939;
    public static final int status_bar_notification_info_overflow = 2131820940;
    public static final int tag_title;
    public static final int thread_title;
    public static final int threadtime_title;
    public static final int time_title;
    public static final int verbose_title;
    public static final int warn_title;
    /**
     * The last declared id holds the largest value in this class.
     */
    public static final int white_title = 2131820950;

    static {
        // Assignments run in order during class initialization, and each sets one blank final
        // declared above.
        brief_title = 2131820606;
        cancel = 2131820609;
        clear = 2131820615;
        debug_title = 2131820639;
        error_title = 2131820642;
        events_title = 2131820643;
        fatal_title = 2131820651;
        filter_dialog_title = 2131820658;
        filter_menu = 2131820659;
        filter_menu_empty = 2131820660;
        info_title = 2131820672;
        jump_end_menu = 2131820673;
        jump_start_menu = 2131820674;
        long_title = 2131820754;
        main_title = 2131820755;
        // The value assigned here keeps the ascending order, falling between medium_title and
        // pattern_error_text.
        ok = 2131820862;
        pause_menu = 2131820870;
        play_menu = 2131820872;
        process_title = 2131820877;
        radio_title = 2131820879;
        raw_title = 2131820880;
        tag_title = 2131820942;
        thread_title = 2131820943;
        threadtime_title = 2131820944;
        time_title = 2131820945;
        verbose_title = 2131820948;
        // Once this block finishes, every field in the class holds its id and none can change.
        warn_title = 2131820949;
    }
}
