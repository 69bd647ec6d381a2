package ixlevel.play;

public final class R {

    public static final class array {
        public static final int premium_benefits_details = 2130903065;
        public static final int premium_benefits_titles = 2130903066;
    }

    public static final class attr {
        public static final int adSize = 2130968614;
        public static final int adSizes = 2130968615;
        public static final int adUnitId = 2130968616;
        public static final int buttonSize = 2130968659;
        public static final int circleCrop = 2130968673;
        public static final int colorScheme = 2130968690;
        public static final int coordinatorLayoutStyle = 2130968711;
        public static final int font = 2130968767;
        public static final int fontProviderAuthority = 2130968769;
        public static final int fontProviderCerts = 2130968770;
        public static final int fontProviderFetchStrategy = 2130968771;
        public static final int fontProviderFetchTimeout = 2130968772;
        public static final int fontProviderPackage = 2130968773;
        public static final int fontProviderQuery = 2130968774;
        public static final int fontStyle = 2130968775;
        public static final int fontWeight = 2130968776;
        public static final int imageAspectRatio = 2130968793;
        public static final int imageAspectRatioAdjust = 2130968794;
        public static final int keylines = 2130968806;
        public static final int layout_anchor = 2130968809;
        public static final int layout_anchorGravity = 2130968810;
        public static final int layout_behavior = 2130968811;
        public static final int layout_dodgeInsetEdges = 2130968817;
        public static final int layout_insetEdge = 2130968819;
        public static final int layout_keyline = 2130968820;
        public static final int scopeUris = 2130968896;
        public static final int statusBarBackground = 2130968922;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2131034112;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099692;
        public static final int common_google_signin_btn_text_dark_default = 2131099693;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099694;
        public static final int common_google_signin_btn_text_dark_focused = 2131099695;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099696;
        public static final int common_google_signin_btn_text_light = 2131099697;
        public static final int common_google_signin_btn_text_light_default = 2131099698;
        public static final int common_google_signin_btn_text_light_disabled = 2131099699;
        public static final int common_google_signin_btn_text_light_focused = 2131099700;
        public static final int common_google_signin_btn_text_light_pressed = 2131099701;
        public static final int common_google_signin_btn_tint = 2131099702;
        public static final int material_blue_grey_800 = 2131099728;
        public static final int notification_action_color_filter = 2131099741;
        public static final int notification_icon_bg_color = 2131099742;
        public static final int notification_material_background_media_default_color = 2131099743;
        public static final int primary_text_default_material_dark = 2131099751;
        public static final int ripple_material_light = 2131099757;
        public static final int secondary_text_default_material_dark = 2131099759;
        public static final int secondary_text_default_material_light = 2131099760;
    }

    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 2131165263;
        public static final int compat_button_inset_vertical_material = 2131165264;
        public static final int compat_button_padding_horizontal_material = 2131165265;
        public static final int compat_button_padding_vertical_material = 2131165266;
        public static final int compat_control_corner_material = 2131165267;
        public static final int notification_action_icon_size = 2131165338;
        public static final int notification_action_text_size = 2131165339;
        public static final int notification_big_circle_margin = 2131165340;
        public static final int notification_content_margin_start = 2131165341;
        public static final int notification_large_icon_height = 2131165342;
        public static final int notification_large_icon_width = 2131165343;
        public static final int notification_main_column_padding_top = 2131165344;
        public static final int notification_media_narrow_margin = 2131165345;
        public static final int notification_right_icon_size = 2131165346;
        public static final int notification_right_side_padding_top = 2131165347;
        public static final int notification_small_icon_background_padding = 2131165348;
        public static final int notification_small_icon_size_as_large = 2131165349;
        public static final int notification_subtext_size = 2131165350;
        public static final int notification_top_pad = 2131165351;
        public static final int notification_top_pad_large_text = 2131165352;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230829;
        public static final int common_google_signin_btn_icon_dark = 2131230830;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230831;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230832;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230833;
        public static final int common_google_signin_btn_icon_disabled = 2131230834;
        public static final int common_google_signin_btn_icon_light = 2131230835;
        public static final int common_google_signin_btn_icon_light_focused = 2131230836;
        public static final int common_google_signin_btn_icon_light_normal = 2131230837;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230838;
        public static final int common_google_signin_btn_text_dark = 2131230839;
        public static final int common_google_signin_btn_text_dark_focused = 2131230840;
        public static final int common_google_signin_btn_text_dark_normal = 2131230841;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230842;
        public static final int common_google_signin_btn_text_disabled = 2131230843;
        public static final int common_google_signin_btn_text_light = 2131230844;
        public static final int common_google_signin_btn_text_light_focused = 2131230845;
        public static final int common_google_signin_btn_text_light_normal = 2131230846;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230847;
        public static final int googleg_disabled_color_18 = 2131230862;
        public static final int googleg_standard_color_18 = 2131230863;
        public static final int ic_stat_av_pause = 2131230881;
        public static final int ic_stat_av_play = 2131230882;
        public static final int ic_stat_av_previous = 2131230883;
        public static final int ic_stat_av_stop = 2131230884;
        public static final int ic_stat_navigation_cancel = 2131230886;
        public static final int notification_action_background = 2131230889;
        public static final int notification_bg = 2131230890;
        public static final int notification_bg_low = 2131230891;
        public static final int notification_bg_low_normal = 2131230892;
        public static final int notification_bg_low_pressed = 2131230893;
        public static final int notification_bg_normal = 2131230894;
        public static final int notification_bg_normal_pressed = 2131230895;
        public static final int notification_icon_background = 2131230896;
        public static final int notification_template_icon_bg = 2131230897;
        public static final int notification_template_icon_low_bg = 2131230898;
        public static final int notification_tile_bg = 2131230899;
        public static final int notify_panel_notification_icon_bg = 2131230900;
    }

    public static final class id {
        public static final int action0 = 2131296262;
        public static final int action_container = 2131296270;
        public static final int action_divider = 2131296274;
        public static final int action_image = 2131296275;
        public static final int action_text = 2131296283;
        public static final int actions = 2131296284;
        public static final int ad_view_layout = 2131296287;
        public static final int adjust_height = 2131296289;
        public static final int adjust_width = 2131296290;
        public static final int async = 2131296297;
        public static final int auto = 2131296307;
        public static final int blocking = 2131296310;
        public static final int bottom = 2131296311;
        public static final int cancel_action = 2131296315;
        public static final int chronometer = 2131296327;
        public static final int dark = 2131296391;
        public static final int end = 2131296421;
        public static final int end_padder = 2131296422;
        public static final int filename = 2131296431;
        public static final int filename_ext = 2131296432;
        public static final int forever = 2131296439;
        public static final int icon = 2131296452;
        public static final int icon_group = 2131296453;
        public static final int icon_only = 2131296454;
        public static final int info = 2131296457;
        public static final int italic = 2131296458;
        public static final int left = 2131296461;
        public static final int light = 2131296462;
        public static final int line1 = 2131296463;
        public static final int line3 = 2131296464;
        public static final int media_actions = 2131296470;
        public static final int none = 2131296496;
        public static final int normal = 2131296497;
        public static final int notification_background = 2131296498;
        public static final int notification_main_column = 2131296499;
        public static final int notification_main_column_container = 2131296500;
        public static final int premium_row_benefit_description = 2131296513;
        public static final int premium_row_benefit_title = 2131296514;
        public static final int premium_row_message = 2131296515;
        public static final int premium_row_title_text = 2131296516;
        public static final int right = 2131296528;
        public static final int right_icon = 2131296529;
        public static final int right_side = 2131296530;
        public static final int standard = 2131296577;
        public static final int start = 2131296578;
        public static final int status_bar_latest_event_content = 2131296579;
        public static final int tag_transition_group = 2131296585;
        public static final int text = 2131296586;
        public static final int text2 = 2131296587;
        public static final int time = 2131296594;
        public static final int title = 2131296599;
        public static final int top = 2131296606;
        public static final int wide = 2131296628;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131361796;
        public static final int google_play_services_version = 2131361799;
        public static final int status_bar_notification_info_maxnum = 2131361802;
    }

    public static final class layout {
        public static final int dialog_rename = 2131427387;
        public static final int notification_action = 2131427407;
        public static final int notification_action_tombstone = 2131427408;
        public static final int notification_media_action = 2131427409;
        public static final int notification_media_cancel_action = 2131427410;
        public static final int notification_template_big_media = 2131427411;
        public static final int notification_template_big_media_custom = 2131427412;
        public static final int notification_template_big_media_narrow = 2131427413;
        public static final int notification_template_big_media_narrow_custom = 2131427414;
        public static final int notification_template_custom_big = 2131427415;
        public static final int notification_template_icon_group = 2131427416;
        public static final int notification_template_lines_media = 2131427417;
        public static final int notification_template_media = 2131427418;
        public static final int notification_template_media_custom = 2131427419;
        public static final int notification_template_part_chronometer = 2131427420;
        public static final int notification_template_part_time = 2131427421;
        public static final int premium_row_benefit = 2131427423;
        public static final int premium_row_message = 2131427424;
        public static final int premium_row_title = 2131427425;
    }

    public static final class string {
        public static final int app_name = 2131689524;
        public static final int beg_rating_message = 2131689537;
        public static final int beg_rating_no_button = 2131689538;
        public static final int beg_rating_title = 2131689539;
        public static final int beg_rating_yes_button = 2131689540;
        public static final int button_cancel = 2131689544;
        public static final int button_create = 2131689545;
        public static final int button_later = 2131689546;
        public static final int button_no = 2131689547;
        public static final int button_ok = 2131689548;
        public static final int button_save = 2131689549;
        public static final int button_update = 2131689550;
        public static final int button_yes = 2131689551;
        public static final int common_google_play_services_enable_button = 2131689566;
        public static final int common_google_play_services_enable_text = 2131689567;
        public static final int common_google_play_services_enable_title = 2131689568;
        public static final int common_google_play_services_install_button = 2131689569;
        public static final int common_google_play_services_install_text = 2131689570;
        public static final int common_google_play_services_install_title = 2131689571;
        public static final int common_google_play_services_notification_channel_name = 2131689572;
        public static final int common_google_play_services_notification_ticker = 2131689573;
        public static final int common_google_play_services_unknown_issue = 2131689574;
        public static final int common_google_play_services_unsupported_text = 2131689575;
        public static final int common_google_play_services_update_button = 2131689576;
        public static final int common_google_play_services_update_text = 2131689577;
        public static final int common_google_play_services_update_title = 2131689578;
        public static final int common_google_play_services_updating_text = 2131689579;
        public static final int common_google_play_services_wear_update_text = 2131689580;
        public static final int common_open_on_phone = 2131689581;
        public static final int common_signin_button_text = 2131689582;
        public static final int common_signin_button_text_long = 2131689583;
        public static final int dialog_enter_name_empty = 2131689648;
        public static final int dialog_enter_name_file_exists = 2131689649;
        public static final int dialog_enter_name_name_label = 2131689650;
        public static final int dialog_enter_name_title = 2131689651;
        public static final int dialog_rename_file_exists = 2131689655;
        public static final int dialog_rename_title = 2131689656;
        public static final int dialog_satisfaction_happy_button = 2131689657;
        public static final int dialog_satisfaction_message = 2131689658;
        public static final int dialog_satisfaction_title = 2131689659;
        public static final int dialog_satisfaction_unhappy_button = 2131689660;
        public static final int dialog_premium_needed = 2131689653;
        public static final int dialog_premium_needed_message = 2131689654;
        public static final int error_in_app_purchase = 2131689669;
        public static final int error_invalid_float = 2131689670;
        public static final int error_invalid_integer = 2131689672;
        public static final int error_title = 2131689682;
        public static final int got_it = 2131689693;
        public static final int in_app_sku = 2131689696;
        public static final int no_app_for_intent = 2131689717;
        public static final int premium_features = 2131689765;
        public static final int premium_trial = 2131689766;
        public static final int premium_trial_expired = 2131689767;
        public static final int s1 = 2131689780;
        public static final int s2 = 2131689781;
        public static final int s3 = 2131689782;
        public static final int s4 = 2131689783;
        public static final int s5 = 2131689784;
        public static final int s6 = 2131689785;
        public static final int s7 = 2131689786;
        public static final int status_bar_notification_info_overflow = 2131689794;
        public static final int unknown = 2131689801;
        public static final int upgrade = 2131689802;
        public static final int upgrade_with_price = 2131689803;
    }

    public static final class style {
        public static final int AppTheme = 2131755015;
        public static final int TextAppearance_Compat_Notification = 2131755264;
        public static final int TextAppearance_Compat_Notification_Info = 2131755265;
        public static final int TextAppearance_Compat_Notification_Info_Media = 2131755266;
        public static final int TextAppearance_Compat_Notification_Line2 = 2131755267;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 2131755268;
        public static final int TextAppearance_Compat_Notification_Media = 2131755269;
        public static final int TextAppearance_Compat_Notification_Time = 2131755270;
        public static final int TextAppearance_Compat_Notification_Time_Media = 2131755271;
        public static final int TextAppearance_Compat_Notification_Title = 2131755272;
        public static final int TextAppearance_Compat_Notification_Title_Media = 2131755273;
        public static final int Theme_IAPTheme = 2131755313;
        public static final int Widget_Compat_NotificationActionContainer = 2131755398;
        public static final int Widget_Compat_NotificationActionText = 2131755399;
        public static final int Widget_Support_CoordinatorLayout = 2131755411;
    }

    public static final class styleable {
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int FontFamilyFont_android_font = 0;
        public static final int FontFamilyFont_android_fontStyle = 2;
        public static final int FontFamilyFont_android_fontWeight = 1;
        public static final int FontFamilyFont_font = 3;
        public static final int FontFamilyFont_fontStyle = 4;
        public static final int FontFamilyFont_fontWeight = 5;
        public static final int FontFamily_fontProviderAuthority = 0;
        public static final int FontFamily_fontProviderCerts = 1;
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        public static final int FontFamily_fontProviderPackage = 4;
        public static final int FontFamily_fontProviderQuery = 5;
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int[] AdsAttrs = {2130968614, 2130968615, 2130968616};
        public static final int[] CoordinatorLayout = {2130968806, 2130968922};
        public static final int[] CoordinatorLayout_Layout = {16842931,
            2130968809, 2130968810, 2130968811, 2130968817, 2130968819, 2130968820};
        public static final int[] FontFamily = {2130968769,
            2130968770, 2130968771, 2130968772, 2130968773, 2130968774};
        public static final int[] FontFamilyFont = {16844082,
            16844083, 16844095, 2130968767, 2130968775, 2130968776};
        public static final int[] LoadingImageView = {2130968673,
            2130968793, 2130968794};
        public static final int[] SignInButton = {2130968659,
            2130968690, 2130968896};
    }

    public static final class anim {
        public static final int abc_slide_in_bottom = 2130771974;
        public static final int abc_slide_in_top = 2130771975;
        public static final int abc_slide_out_bottom = 2130771976;
        public static final int abc_slide_out_top = 2130771977;
    }
}
