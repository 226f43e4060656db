/*
 * Maps layout resource names to int ids through public static final fields holding int literals,
 * so each is a compile-time constant that the compiler copies into any class that reads it. The
 * class carries no methods or state. Its values run from 2131492864 to 2131492968, above every
 * value in the drawable id class, so no layout id equals a drawable id.
 */
package ui.resources;

/**
 * Layout resource ids.
 */
final public class LayoutIds {

    /**
     * Twenty-eight consecutive values run from here, 2131492864, to 2131492891, and each field
     * adds one to the one before.
     */
    static public final int abc_action_bar_title_item = 2131492864;
    static public final int abc_action_bar_up_container = 2131492865;
    static public final int abc_action_menu_item_layout = 2131492866;
    static public final int abc_action_menu_layout = 2131492867;
    static public final int abc_action_mode_bar = 2131492868;
    static public final int abc_action_mode_close_item_material = 2131492869;
    static public final int abc_activity_chooser_view = 2131492870;
    static public final int abc_activity_chooser_view_list_item = 2131492871;
    static public final int abc_alert_dialog_button_bar_material = 2131492872;
    static public final int abc_alert_dialog_material = 2131492873;
    static public final int abc_alert_dialog_title_material = 2131492874;
    static public final int abc_cascading_menu_item_layout = 2131492875;
    static public final int abc_dialog_title_material = 2131492876;
    static public final int abc_expanded_menu_layout = 2131492877;
    static public final int abc_list_menu_item_checkbox = 2131492878;
    static public final int abc_list_menu_item_icon = 2131492879;
    static public final int abc_list_menu_item_layout = 2131492880;
    static public final int abc_list_menu_item_radio = 2131492881;
    static public final int abc_popup_menu_header_item_layout = 2131492882;
    static public final int abc_popup_menu_item_layout = 2131492883;
    static public final int abc_screen_content_include = 2131492884;
    static public final int abc_screen_simple = 2131492885;
    static public final int abc_screen_simple_overlay_action_mode = 2131492886;
    static public final int abc_screen_toolbar = 2131492887;
    static public final int abc_search_dropdown_item_icons_2line = 2131492888;
    static public final int abc_search_view = 2131492889;
    static public final int abc_select_dialog_material = 2131492890;
    static public final int abc_tooltip = 2131492891;
    /**
     * The values skip 2131492892 to 2131492894 before this field and jump to 2131492950 after it,
     * so this id stands alone between two gaps.
     */
    static public final int custom_dialog = 2131492895;
    static public final int notification_action = 2131492950;
    static public final int notification_action_tombstone = 2131492951;
    static public final int notification_template_custom_big = 2131492958;
    static public final int notification_template_icon_group = 2131492959;
    /**
     * Values resume at 2131492963 after a gap from 2131492959, then stay consecutive through the
     * last field, 2131492968.
     */
    static public final int notification_template_part_chronometer = 2131492963;
    static public final int notification_template_part_time = 2131492964;
    static public final int select_dialog_item_material = 2131492965;
    static public final int select_dialog_multichoice_material = 2131492966;
    static public final int select_dialog_singlechoice_material = 2131492967;
    static public final int support_simple_spinner_dropdown_item = 2131492968;

}
