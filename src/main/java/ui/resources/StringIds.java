/*
 * Gives each string resource an int id through public static final fields set from int literals.
 * Each field is therefore a compile-time constant inlined into the classes that read it, so a
 * changed value needs those classes recompiled.
 */
package ui.resources;

/**
 * String resource ids.
 */
final public class StringIds {

    /**
     * The first 27 fields are consecutive, 2131820544 through 2131820570, and every value here
     * sits above those of the layout and drawable id classes.
     */
    static public final int abc_action_bar_home_description = 2131820544;
    static public final int abc_action_bar_up_description = 2131820545;
    static public final int abc_action_menu_overflow_description = 2131820546;
    static public final int abc_action_mode_done = 2131820547;
    static public final int abc_activity_chooser_view_see_all = 2131820548;
    static public final int abc_activitychooserview_choose_application = 2131820549;
    static public final int abc_capital_off = 2131820550;
    static public final int abc_capital_on = 2131820551;
    static public final int abc_menu_alt_shortcut_label = 2131820552;
    static public final int abc_menu_ctrl_shortcut_label = 2131820553;
    static public final int abc_menu_delete_shortcut_label = 2131820554;
    static public final int abc_menu_enter_shortcut_label = 2131820555;
    static public final int abc_menu_function_shortcut_label = 2131820556;
    static public final int abc_menu_meta_shortcut_label = 2131820557;
    static public final int abc_menu_shift_shortcut_label = 2131820558;
    static public final int abc_menu_space_shortcut_label = 2131820559;
    static public final int abc_menu_sym_shortcut_label = 2131820560;
    static public final int abc_prepend_shortcut_label = 2131820561;
    static public final int abc_search_hint = 2131820562;
    static public final int abc_searchview_description_clear = 2131820563;
    static public final int abc_searchview_description_query = 2131820564;
    static public final int abc_searchview_description_search = 2131820565;
    static public final int abc_searchview_description_submit = 2131820566;
    static public final int abc_searchview_description_voice = 2131820567;
    static public final int abc_shareactionprovider_share_with = 2131820568;
    static public final int abc_shareactionprovider_share_with_application = 2131820569;
    static public final int abc_toolbar_collapse_description = 2131820570;
    /**
     * The last two values jump far past 2131820570 and skip 2131820757 between them, so the ids
     * here are unique and ascending but not contiguous.
     */
    static public final int search_menu_title = 2131820756;
    static public final int status_bar_notification_info_overflow = 2131820758;

}
