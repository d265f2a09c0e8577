/*
 * Holds the int identifiers of the app's string resources, one public static final constant per
 * resource, for code that passes them to Android calls such as Context.getString(int) or
 * TextView.setText(int). The class has no methods or state, so callers only read its fields.
 * Fields are ordered by name, and their values rise by exactly one per field from 2131820544 to
 * 2131820739, so no two of the 196 constants share a value.
 */
package net.prinelin.www;

/**
 * Every field is a compile-time constant, so classes compiled against this one copy the numbers
 * into their own code, and a changed value only reaches them once they are recompiled as well.
 */
public final class R$string {
  /**
   * Lowest value in the class; each field's value is this number plus its zero-based position, so
   * abc_capital_off, the seventh field, is 2131820544 + 6 = 2131820550.
   */
  public static final int abc_action_bar_home_description = 2131820544;
  
  public static final int abc_action_bar_up_description = 2131820545;
  
  public static final int abc_action_menu_overflow_description = 2131820546;
  
  public static final int abc_action_mode_done = 2131820547;
  
  public static final int abc_activity_chooser_view_see_all = 2131820548;
  
  public static final int abc_activitychooserview_choose_application = 2131820549;
  
  public static final int abc_capital_off = 2131820550;
  
  public static final int abc_capital_on = 2131820551;
  
  public static final int abc_menu_alt_shortcut_label = 2131820552;
  
  public static final int abc_menu_ctrl_shortcut_label = 2131820553;
  
  public static final int abc_menu_delete_shortcut_label = 2131820554;
  
  public static final int abc_menu_enter_shortcut_label = 2131820555;
  
  public static final int abc_menu_function_shortcut_label = 2131820556;
  
  public static final int abc_menu_meta_shortcut_label = 2131820557;
  
  public static final int abc_menu_shift_shortcut_label = 2131820558;
  
  public static final int abc_menu_space_shortcut_label = 2131820559;
  
  public static final int abc_menu_sym_shortcut_label = 2131820560;
  
  public static final int abc_prepend_shortcut_label = 2131820561;
  
  /**
   * abc_search_hint (2131820562) comes before abc_searchview_description_clear (2131820563)
   * because the sort is by character code and an underscore ranks below any lowercase letter.
   */
  public static final int abc_search_hint = 2131820562;
  
  public static final int abc_searchview_description_clear = 2131820563;
  
  public static final int abc_searchview_description_query = 2131820564;
  
  public static final int abc_searchview_description_search = 2131820565;
  
  public static final int abc_searchview_description_submit = 2131820566;
  
  public static final int abc_searchview_description_voice = 2131820567;
  
  public static final int abc_shareactionprovider_share_with = 2131820568;
  
  public static final int abc_shareactionprovider_share_with_application = 2131820569;
  
  /**
   * Last of the 27 abc_ constants, which run without a gap from 2131820544 to 2131820570; sorting
   * by name keeps each shared prefix in one contiguous block.
   */
  public static final int abc_toolbar_collapse_description = 2131820570;
  
  public static final int addcomment = 2131820571;
  
  public static final int all_media = 2131820572;
  
  public static final int all_video = 2131820573;
  
  /**
   * app_name (2131820574) precedes appbar_scrolling_view_behavior (2131820575) for the same
   * underscore-before-letter reason; as the 31st field its value is 2131820544 + 30.
   */
  public static final int app_name = 2131820574;
  
  public static final int appbar_scrolling_view_behavior = 2131820575;
  
  public static final int au = 2131820576;
  
  public static final int audio_and_write_info = 2131820577;
  
  public static final int bottom_sheet_behavior = 2131820578;
  
  public static final int camera_and_write_info = 2131820579;
  
  public static final int camera_write_audio_info = 2131820580;
  
  public static final int cancel = 2131820581;
  
  public static final int cancel_collection_news = 2131820582;
  
  public static final int channel_change = 2131820583;
  
  public static final int character_counter_content_description = 2131820584;
  
  public static final int character_counter_overflowed_content_description = 2131820585;
  
  public static final int character_counter_pattern = 2131820586;
  
  public static final int chip_text = 2131820587;
  
  public static final int clear_text_end_icon_content_description = 2131820588;
  
  public static final int click_search = 2131820589;
  
  public static final int click_service = 2131820590;
  
  public static final int click_to_restart = 2131820591;
  
  public static final int collection_news = 2131820592;
  
  public static final int comments_page = 2131820593;
  
  /**
   * Because every value here is a distinct compile-time constant, any set of these fields can
   * serve as case labels in one switch statement without a duplicate-label compile error.
   */
  public static final int confirm = 2131820594;
  
  public static final int confirm_msg = 2131820595;
  
  public static final int default_filedownloader_notification_content = 2131820596;
  
  public static final int default_filedownloader_notification_title = 2131820597;
  
  public static final int ding = 2131820598;
  
  public static final int download_cpm = 2131820599;
  
  public static final int download_error = 2131820600;
  
  public static final int download_tip = 2131820601;
  
  public static final int durtion_channel = 2131820602;
  
  public static final int durtion_news = 2131820603;
  
  public static final int durtion_service = 2131820604;
  
  public static final int error_icon_content_description = 2131820605;
  
  public static final int exposed_dropdown_menu_content_description = 2131820606;
  
  public static final int fab_transformation_scrim_behavior = 2131820607;
  
  public static final int fab_transformation_sheet_behavior = 2131820608;
  
  public static final int gove = 2131820609;
  
  public static final int hide_bottom_view_on_scroll_behavior = 2131820610;
  
  public static final int home = 2131820611;
  
  public static final int icon_content_description = 2131820612;
  
  public static final int image_num = 2131820613;
  
  public static final int image_picker = 2131820614;
  
  public static final int image_select = 2131820615;
  
  public static final int image_view_describe = 2131820616;
  
  public static final int item_view_role_description = 2131820617;
  
  /**
   * The four jg_channel_name_p_ constants sort by their final word (default, high, low, min) and
   * take 2131820618 through 2131820621.
   */
  public static final int jg_channel_name_p_default = 2131820618;
  
  public static final int jg_channel_name_p_high = 2131820619;
  
  public static final int jg_channel_name_p_low = 2131820620;
  
  public static final int jg_channel_name_p_min = 2131820621;
  
  public static final int launch_app = 2131820622;
  
  public static final int location_info = 2131820623;
  
  public static final int login_tip = 2131820624;
  
  /**
   * login_tip (2131820624) sorts ahead of loginout_tip (2131820625) because the underscore after
   * login ranks below the letter o.
   */
  public static final int loginout_tip = 2131820625;
  
  public static final int material_slider_range_end = 2131820626;
  
  public static final int material_slider_range_start = 2131820627;
  
  public static final int mine = 2131820628;
  
  public static final int mtrl_badge_numberless_content_description = 2131820629;
  
  public static final int mtrl_chip_close_icon_content_description = 2131820630;
  
  public static final int mtrl_exceed_max_badge_number_content_description = 2131820631;
  
  public static final int mtrl_exceed_max_badge_number_suffix = 2131820632;
  
  /**
   * Start of the mtrl_picker_ block, 31 constants from 2131820633 to 2131820663; the digit in a11y
   * sorts below the n of announce, which puts the two a11y entries first.
   */
  public static final int mtrl_picker_a11y_next_month = 2131820633;
  
  public static final int mtrl_picker_a11y_prev_month = 2131820634;
  
  public static final int mtrl_picker_announce_current_selection = 2131820635;
  
  public static final int mtrl_picker_cancel = 2131820636;
  
  public static final int mtrl_picker_confirm = 2131820637;
  
  public static final int mtrl_picker_date_header_selected = 2131820638;
  
  public static final int mtrl_picker_date_header_title = 2131820639;
  
  public static final int mtrl_picker_date_header_unselected = 2131820640;
  
  public static final int mtrl_picker_day_of_week_column_header = 2131820641;
  
  public static final int mtrl_picker_invalid_format = 2131820642;
  
  public static final int mtrl_picker_invalid_format_example = 2131820643;
  
  public static final int mtrl_picker_invalid_format_use = 2131820644;
  
  public static final int mtrl_picker_invalid_range = 2131820645;
  
  public static final int mtrl_picker_navigate_to_year_description = 2131820646;
  
  public static final int mtrl_picker_out_of_range = 2131820647;
  
  public static final int mtrl_picker_range_header_only_end_selected = 2131820648;
  
  public static final int mtrl_picker_range_header_only_start_selected = 2131820649;
  
  public static final int mtrl_picker_range_header_selected = 2131820650;
  
  public static final int mtrl_picker_range_header_title = 2131820651;
  
  public static final int mtrl_picker_range_header_unselected = 2131820652;
  
  public static final int mtrl_picker_save = 2131820653;
  
  public static final int mtrl_picker_text_input_date_hint = 2131820654;
  
  /**
   * Sorting continues past a shared prefix: date_hint (2131820654) precedes date_range_end_hint
   * (2131820655), which precedes date_range_start_hint (2131820656), since h sorts before r and e
   * before s.
   */
  public static final int mtrl_picker_text_input_date_range_end_hint = 2131820655;
  
  public static final int mtrl_picker_text_input_date_range_start_hint = 2131820656;
  
  public static final int mtrl_picker_text_input_day_abbr = 2131820657;
  
  public static final int mtrl_picker_text_input_month_abbr = 2131820658;
  
  public static final int mtrl_picker_text_input_year_abbr = 2131820659;
  
  public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131820660;
  
  public static final int mtrl_picker_toggle_to_day_selection = 2131820661;
  
  public static final int mtrl_picker_toggle_to_text_input_mode = 2131820662;
  
  public static final int mtrl_picker_toggle_to_year_selection = 2131820663;
  
  public static final int need_agree = 2131820664;
  
  public static final int need_agree_user = 2131820665;
  
  /**
   * A bare prefix sorts ahead of its longer forms: news is 2131820666, and news_click and
   * news_detail follow at 2131820667 and 2131820668.
   */
  public static final int news = 2131820666;
  
  public static final int news_click = 2131820667;
  
  public static final int news_detail = 2131820668;
  
  public static final int no_url = 2131820669;
  
  public static final int nofication_bar = 2131820670;
  
  public static final int nov_click = 2131820671;
  
  public static final int ok = 2131820672;
  
  public static final int only_audio_info = 2131820673;
  
  public static final int only_camera_info = 2131820674;
  
  public static final int password_toggle_content_description = 2131820675;
  
  public static final int path_password_eye = 2131820676;
  
  public static final int path_password_eye_mask_strike_through = 2131820677;
  
  public static final int path_password_eye_mask_visible = 2131820678;
  
  public static final int path_password_strike_through = 2131820679;
  
  public static final int permission_tip = 2131820680;
  
  public static final int prise_conments = 2131820681;
  
  public static final int prise_news = 2131820682;
  
  public static final int private_tip = 2131820683;
  
  public static final int publish = 2131820684;
  
  public static final int publish_commit = 2131820685;
  
  public static final int publish_success = 2131820686;
  
  public static final int push_open = 2131820687;
  
  /**
   * push_open and push_open2 are separate constants, 2131820687 and 2131820688; a name always
   * sorts before the same name with a digit appended, as with service and service2 further down.
   */
  public static final int push_open2 = 2131820688;
  
  public static final int qq = 2131820689;
  
  public static final int rationale_ask = 2131820690;
  
  public static final int rationale_ask_again = 2131820691;
  
  public static final int record_cancel = 2131820692;
  
  public static final int record_short = 2131820693;
  
  public static final int record_timeout = 2131820694;
  
  /**
   * recording (2131820695) lands after record_timeout (2131820694) because the underscore in
   * record_ ranks below the i.
   */
  public static final int recording = 2131820695;
  
  public static final int replay = 2131820696;
  
  public static final int save_fail = 2131820697;
  
  public static final int scanner_image = 2131820698;
  
  public static final int scanner_image_no_found = 2131820699;
  
  public static final int search_menu_title = 2131820700;
  
  public static final int select_image_max = 2131820701;
  
  public static final int service = 2131820702;
  
  public static final int service2 = 2131820703;
  
  public static final int share_ding = 2131820704;
  
  public static final int share_qq = 2131820705;
  
  public static final int share_weixin = 2131820706;
  
  public static final int share_weixin_circle = 2131820707;
  
  public static final int single_type_choose = 2131820708;
  
  public static final int single_video_choose = 2131820709;
  
  public static final int start_dialog = 2131820710;
  
  public static final int status_bar_notification_info_overflow = 2131820711;
  
  public static final int take_photo = 2131820712;
  
  /**
   * The three tips_not_wifi constants hold 2131820713 to 2131820715, the bare name first and then
   * cancel before confirm.
   */
  public static final int tips_not_wifi = 2131820713;
  
  public static final int tips_not_wifi_cancel = 2131820714;
  
  public static final int tips_not_wifi_confirm = 2131820715;
  
  public static final int title_settings_dialog = 2131820716;
  
  /**
   * The eight ucrop_ constants occupy 2131820717 through 2131820724.
   */
  public static final int ucrop_crop = 2131820717;
  
  public static final int ucrop_error_input_data_is_absent = 2131820718;
  
  public static final int ucrop_label_edit_photo = 2131820719;
  
  public static final int ucrop_label_original = 2131820720;
  
  public static final int ucrop_menu_crop = 2131820721;
  
  public static final int ucrop_mutate_exception_hint = 2131820722;
  
  public static final int ucrop_rotate = 2131820723;
  
  public static final int ucrop_scale = 2131820724;
  
  /**
   * The six umeng_socialize_shareto constants occupy 2131820725 through 2131820730, ordered by the
   * text after shareto.
   */
  public static final int umeng_socialize_sharetodouban = 2131820725;
  
  public static final int umeng_socialize_sharetolinkin = 2131820726;
  
  public static final int umeng_socialize_sharetorenren = 2131820727;
  
  public static final int umeng_socialize_sharetosina = 2131820728;
  
  public static final int umeng_socialize_sharetotencent = 2131820729;
  
  public static final int umeng_socialize_sharetotwitter = 2131820730;
  
  public static final int update = 2131820731;
  
  public static final int update_detail = 2131820732;
  
  public static final int update_tip = 2131820733;
  
  public static final int user_protocol = 2131820734;
  
  public static final int video_loading_faild = 2131820735;
  
  public static final int wait_check = 2131820736;
  
  public static final int weixin = 2131820737;
  
  public static final int weixin_circle = 2131820738;
  
  /**
   * Highest value and last field: 2131820739 - 2131820544 = 195, which matches 196 fields counted
   * from zero and shows that no value is skipped or reused.
   */
  public static final int write_info = 2131820739;
}
