/*
 * Holds a fixed table of named int constants, named and valued like Android drawable resource
 * identifiers and laid out like the R.drawable holder; the $ in the class name is the binary form
 * Java gives a nested class. Nothing here runs: no method reads, writes or computes anything, and
 * besides the constants the class has only a private constructor. Each field is a compile-time
 * constant, so a class that reads one gets the number copied into its own bytecode when it is
 * compiled. Names run alphabetically and values rise with them, with gaps between some groups.
 */
package com.solteza.universal;

/**
 * Declared final so no subclass can extend the table; fields are reached through the class name,
 * as in R$drawable.loading_01, never through an instance.
 */
public final class R$drawable
{
    /**
     * The private, empty constructor blocks creating an instance from outside, and no code in the
     * class creates one, so the class holds only static values.
     */
    private R$drawable() {}
    
    /**
     * Every value is a positive int near 2.13 billion, below the int maximum of 2147483647, so
     * none overflows. The first is 2131165190 and the last is 2131165541, a span of 351 numbers,
     * yet only 207 names are declared.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165190;
    public static final int abc_action_bar_item_background_material = 2131165191;
    /**
     * Because each value is inlined into the classes that read it, changing a number here has no
     * effect on callers compiled earlier until they are compiled again.
     */
    public static final int abc_btn_borderless_material = 2131165192;
    public static final int abc_btn_check_material = 2131165193;
    /**
     * Values rise with alphabetical name order: abc_btn_check_material_anim sorts just before
     * abc_btn_check_to_on_mtrl_000 and holds 2131165194 against 2131165195. Adding a name in this
     * stretch, where there is no free number between neighbours, would mean moving every later
     * value.
     */
    public static final int abc_btn_check_material_anim = 2131165194;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165195;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165196;
    public static final int abc_btn_colored_material = 2131165197;
    public static final int abc_btn_default_mtrl_shape = 2131165198;
    public static final int abc_btn_radio_material = 2131165199;
    public static final int abc_btn_radio_material_anim = 2131165200;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165201;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165202;
    /**
     * The suffixes 00001 and 00012 belong to the names only; the values are the plain consecutive
     * ints 2131165203 and 2131165204.
     */
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165203;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165204;
    public static final int abc_cab_background_internal_bg = 2131165205;
    public static final int abc_cab_background_top_material = 2131165206;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165207;
    public static final int abc_control_background_material = 2131165208;
    public static final int abc_dialog_material_background = 2131165209;
    public static final int abc_edit_text_material = 2131165210;
    public static final int abc_ic_ab_back_material = 2131165211;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165212;
    public static final int abc_ic_clear_material = 2131165213;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165214;
    public static final int abc_ic_go_search_api_material = 2131165215;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165216;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165217;
    public static final int abc_ic_menu_overflow_material = 2131165218;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165219;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165220;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165221;
    public static final int abc_ic_search_api_material = 2131165222;
    public static final int abc_ic_star_black_16dp = 2131165223;
    public static final int abc_ic_star_black_36dp = 2131165224;
    public static final int abc_ic_star_black_48dp = 2131165225;
    public static final int abc_ic_star_half_black_16dp = 2131165226;
    public static final int abc_ic_star_half_black_36dp = 2131165227;
    public static final int abc_ic_star_half_black_48dp = 2131165228;
    public static final int abc_ic_voice_search_api_material = 2131165229;
    public static final int abc_item_background_holo_dark = 2131165230;
    public static final int abc_item_background_holo_light = 2131165231;
    public static final int abc_list_divider_material = 2131165232;
    public static final int abc_list_divider_mtrl_alpha = 2131165233;
    public static final int abc_list_focused_holo = 2131165234;
    public static final int abc_list_longpressed_holo = 2131165235;
    public static final int abc_list_pressed_holo_dark = 2131165236;
    public static final int abc_list_pressed_holo_light = 2131165237;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165238;
    public static final int abc_list_selector_background_transition_holo_light = 2131165239;
    public static final int abc_list_selector_disabled_holo_dark = 2131165240;
    public static final int abc_list_selector_disabled_holo_light = 2131165241;
    public static final int abc_list_selector_holo_dark = 2131165242;
    public static final int abc_list_selector_holo_light = 2131165243;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165244;
    public static final int abc_popup_background_mtrl_mult = 2131165245;
    public static final int abc_ratingbar_indicator_material = 2131165246;
    public static final int abc_ratingbar_material = 2131165247;
    public static final int abc_ratingbar_small_material = 2131165248;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165249;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165250;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165251;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165252;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165253;
    public static final int abc_seekbar_thumb_material = 2131165254;
    public static final int abc_seekbar_tick_mark_material = 2131165255;
    public static final int abc_seekbar_track_material = 2131165256;
    public static final int abc_spinner_mtrl_am_alpha = 2131165257;
    public static final int abc_spinner_textfield_background_material = 2131165258;
    public static final int abc_switch_thumb_material = 2131165259;
    public static final int abc_switch_track_mtrl_alpha = 2131165260;
    public static final int abc_tab_indicator_material = 2131165261;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165262;
    public static final int abc_text_cursor_material = 2131165263;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165264;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165265;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165266;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165267;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165268;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165269;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165270;
    public static final int abc_textfield_default_mtrl_alpha = 2131165271;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165272;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165273;
    public static final int abc_textfield_search_material = 2131165274;
    public static final int abc_vector_test = 2131165275;
    /**
     * No number is skipped from abc_ab_share_pack_mtrl_alpha at 2131165190 up to
     * bg_text_sticker_editor_easy_photos at 2131165288. That run is 99 numbers for 99 names, and
     * abc_vector_test at 2131165275 is followed directly by this entry at 2131165276.
     */
    public static final int avd_hide_password = 2131165276;
    public static final int avd_show_password = 2131165277;
    public static final int bg_dialog_album_items_background_easy_photos = 2131165278;
    public static final int bg_dialog_loading_easy_photos = 2131165279;
    public static final int bg_menu_done_easy_photos = 2131165280;
    public static final int bg_second_level_menu_easy_photos = 2131165281;
    public static final int bg_seek_bar_alpha_easy_photos = 2131165282;
    public static final int bg_select_false_easy_photos = 2131165283;
    public static final int bg_select_false_unable_easy_photos = 2131165284;
    public static final int bg_select_true_easy_photos = 2131165285;
    public static final int bg_selected_frame_easy_photos = 2131165286;
    public static final int bg_selected_frame_puzzle_easy_photos = 2131165287;
    public static final int bg_text_sticker_editor_easy_photos = 2131165288;
    /**
     * The first gap is here: the run above ends at 2131165288 and this entry takes 2131165290, so
     * 2131165289 has no name in this class. Code that maps numbers back to names must not assume
     * that each integer in the range has a field.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165290;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165291;
    public static final int btn_checkbox_unchecked_mtrl = 2131165292;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165293;
    public static final int btn_radio_off_mtrl = 2131165294;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165295;
    public static final int btn_radio_on_mtrl = 2131165296;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165297;
    /**
     * The design_ entries continue without a break from 2131165298 to 2131165303.
     */
    public static final int design_bottom_navigation_item_background = 2131165298;
    public static final int design_fab_background = 2131165299;
    public static final int design_ic_visibility = 2131165300;
    public static final int design_ic_visibility_off = 2131165301;
    public static final int design_password_eye = 2131165302;
    public static final int design_snackbar_background = 2131165303;
    /**
     * The largest gap is here. design_snackbar_background holds 2131165303 and this entry holds
     * 2131165409, which leaves 105 numbers with no name in this class.
     */
    public static final int ic_album_item_choose_easy_photos = 2131165409;
    public static final int ic_album_items_name_easy_photos = 2131165410;
    public static final int ic_arrow_back_easy_photos = 2131165411;
    public static final int ic_arrow_down_easy_photos = 2131165412;
    public static final int ic_arrow_up_easy_photos = 2131165413;
    public static final int ic_black_easy_photos = 2131165414;
    public static final int ic_blue_easy_photos = 2131165415;
    public static final int ic_camera_easy_photos = 2131165416;
    public static final int ic_clear_easy_photos = 2131165417;
    public static final int ic_cyan_easy_photos = 2131165418;
    public static final int ic_delete_easyy_photos = 2131165419;
    public static final int ic_edit_easy_photos = 2131165420;
    public static final int ic_gray_easy_photos = 2131165421;
    public static final int ic_green_easy_photos = 2131165422;
    /**
     * One number is skipped here: ic_green_easy_photos is 2131165422 and this entry is 2131165424,
     * so 2131165423 has no name.
     */
    public static final int ic_mtrl_checked_circle = 2131165424;
    public static final int ic_mtrl_chip_checked_black = 2131165425;
    public static final int ic_mtrl_chip_checked_circle = 2131165426;
    public static final int ic_mtrl_chip_close_circle = 2131165427;
    public static final int ic_notifications_easy_photos = 2131165428;
    public static final int ic_orange_easy_photos = 2131165429;
    public static final int ic_play_easy_photos = 2131165430;
    public static final int ic_purple_easy_photos = 2131165431;
    public static final int ic_puzzle_corner_easy_photos = 2131165432;
    public static final int ic_puzzle_flip_easy_photos = 2131165433;
    public static final int ic_puzzle_mirror_easy_photos = 2131165434;
    public static final int ic_puzzle_padding_easy_photos = 2131165435;
    public static final int ic_puzzle_replace_easy_photos = 2131165436;
    public static final int ic_puzzle_rotate_easy_photos = 2131165437;
    public static final int ic_red_easy_photos = 2131165438;
    public static final int ic_selector_easy_photos = 2131165439;
    public static final int ic_selector_true_easy_photos = 2131165440;
    public static final int ic_settings_easy_photos = 2131165441;
    public static final int ic_white_easy_photos = 2131165442;
    public static final int ic_yelow_easy_photos = 2131165443;
    /**
     * loading_01 to loading_12 form an unbroken run from 2131165453 to 2131165464, so loading_01 +
     * (n - 1) equals loading_n for n from 1 to 12. For example, loading_01 + 4 is 2131165457, the
     * value of loading_05. A gap of 9 separates this run from ic_yelow_easy_photos at 2131165443.
     */
    public static final int loading_01 = 2131165453;
    public static final int loading_02 = 2131165454;
    public static final int loading_03 = 2131165455;
    public static final int loading_04 = 2131165456;
    public static final int loading_05 = 2131165457;
    public static final int loading_06 = 2131165458;
    public static final int loading_07 = 2131165459;
    public static final int loading_08 = 2131165460;
    public static final int loading_09 = 2131165461;
    public static final int loading_10 = 2131165462;
    public static final int loading_11 = 2131165463;
    /**
     * loading_12 ends the run, and the next entry takes the very next number, 2131165465, so there
     * is no free slot after the last frame.
     */
    public static final int loading_12 = 2131165464;
    /**
     * The material_, mtrl_, navigation_ and notification entries form one contiguous run. It
     * covers 29 names from 2131165465 through notify_panel_notification_icon_bg at 2131165493.
     */
    public static final int material_ic_calendar_black_24dp = 2131165465;
    public static final int material_ic_clear_black_24dp = 2131165466;
    public static final int material_ic_edit_black_24dp = 2131165467;
    public static final int material_ic_keyboard_arrow_left_black_24dp = 2131165468;
    public static final int material_ic_keyboard_arrow_right_black_24dp = 2131165469;
    public static final int material_ic_menu_arrow_down_black_24dp = 2131165470;
    public static final int material_ic_menu_arrow_up_black_24dp = 2131165471;
    public static final int mtrl_dialog_background = 2131165472;
    public static final int mtrl_dropdown_arrow = 2131165473;
    public static final int mtrl_ic_arrow_drop_down = 2131165474;
    public static final int mtrl_ic_arrow_drop_up = 2131165475;
    public static final int mtrl_ic_cancel = 2131165476;
    public static final int mtrl_ic_error = 2131165477;
    public static final int mtrl_popupmenu_background = 2131165478;
    public static final int mtrl_popupmenu_background_dark = 2131165479;
    public static final int mtrl_tabs_default_indicator = 2131165480;
    public static final int navigation_empty_icon = 2131165481;
    public static final int notification_action_background = 2131165482;
    public static final int notification_bg = 2131165483;
    public static final int notification_bg_low = 2131165484;
    public static final int notification_bg_low_normal = 2131165485;
    public static final int notification_bg_low_pressed = 2131165486;
    public static final int notification_bg_normal = 2131165487;
    public static final int notification_bg_normal_pressed = 2131165488;
    public static final int notification_icon_background = 2131165489;
    public static final int notification_template_icon_bg = 2131165490;
    public static final int notification_template_icon_low_bg = 2131165491;
    public static final int notification_tile_bg = 2131165492;
    public static final int notify_panel_notification_icon_bg = 2131165493;
    /**
     * pic_all sits alone between two gaps: 2131165494 to 2131165496 are skipped before it, and
     * 2131165498 to 2131165502 after it.
     */
    public static final int pic_all = 2131165497;
    /**
     * progress_bar_easy_photos sorts before progressbar because the underscore, character code 95,
     * is lower than 'b' at 98. The values 2131165503 and 2131165504 follow that order.
     */
    public static final int progress_bar_easy_photos = 2131165503;
    public static final int progressbar = 2131165504;
    public static final int progressloading = 2131165505;
    /**
     * One number, 2131165506, is skipped before seekbar_sel; the four seekbar_ names then take
     * 2131165507 to 2131165510.
     */
    public static final int seekbar_sel = 2131165507;
    public static final int seekbar_shape1 = 2131165508;
    public static final int seekbar_shape2 = 2131165509;
    public static final int seekbar_style = 2131165510;
    /**
     * After a gap of 8 numbers, sel_tab_one through sel_tab_voice take 2131165519 to 2131165522.
     * Their order is alphabetical (one, third, two, voice), not the order the words suggest.
     */
    public static final int sel_tab_one = 2131165519;
    public static final int sel_tab_third = 2131165520;
    public static final int sel_tab_two = 2131165521;
    public static final int sel_tab_voice = 2131165522;
    /**
     * shape_netloading_bg follows a gap of 5 numbers, 2131165523 to 2131165527.
     */
    public static final int shape_netloading_bg = 2131165528;
    /**
     * A gap of 7 numbers, 2131165529 to 2131165535, comes before splash_color. From here to the
     * end the values are consecutive again.
     */
    public static final int splash_color = 2131165536;
    public static final int splash_logo_welcome = 2131165537;
    public static final int test_custom_background = 2131165538;
    public static final int thumb_seek_bar_alpha_easy_photos = 2131165539;
    public static final int tooltip_frame_dark = 2131165540;
    /**
     * This is the largest value in the class. Since the values rise strictly, no two fields share
     * a number, so an int compared with == against these constants matches at most one name.
     */
    public static final int tooltip_frame_light = 2131165541;
}
