package com.pelrofen.serialization;

public final class R {
    public static final class anim {
        public static final int abc_slide_in_bottom = 0x7f010006;
        public static final int abc_slide_in_top = 0x7f010007;
        public static final int abc_slide_out_bottom = 0x7f010008;
        public static final int abc_slide_out_top = 0x7f010009;
    }
    public static final class array {
        public static final int premium_benefits_details = 0x7f030019;
        public static final int premium_benefits_titles = 0x7f03001a;
    }
    public static final class attr {
        public static final int coordinatorLayoutStyle = 0x7f040087;
        public static final int font = 0x7f0400bf;
        public static final int fontProviderAuthority = 0x7f0400c1;
        public static final int fontProviderCerts = 0x7f0400c2;
        public static final int fontProviderFetchStrategy = 0x7f0400c3;
        public static final int fontProviderFetchTimeout = 0x7f0400c4;
        public static final int fontProviderPackage = 0x7f0400c5;
        public static final int fontProviderQuery = 0x7f0400c6;
        public static final int fontStyle = 0x7f0400c7;
        public static final int fontWeight = 0x7f0400c8;
        public static final int keylines = 0x7f0400e6;
        public static final int layout_anchor = 0x7f0400e9;
        public static final int layout_anchorGravity = 0x7f0400ea;
        public static final int layout_behavior = 0x7f0400eb;
        public static final int layout_dodgeInsetEdges = 0x7f0400f1;
        public static final int layout_insetEdge = 0x7f0400f3;
        public static final int layout_keyline = 0x7f0400f4;
        public static final int statusBarBackground = 0x7f04015a;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f050000;
    }
    public static final class color {
        public static final int material_blue_grey_800 = 0x7f060050;
        public static final int notification_action_color_filter = 0x7f06005d;
        public static final int notification_icon_bg_color = 0x7f06005e;
        public static final int notification_material_background_media_default_color = 0x7f06005f;
        public static final int primary_text_default_material_dark = 0x7f060067;
        public static final int ripple_material_light = 0x7f06006d;
        public static final int secondary_text_default_material_dark = 0x7f06006f;
        public static final int secondary_text_default_material_light = 0x7f060070;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f07004f;
        public static final int compat_button_inset_vertical_material = 0x7f070050;
        public static final int compat_button_padding_horizontal_material = 0x7f070051;
        public static final int compat_button_padding_vertical_material = 0x7f070052;
        public static final int compat_control_corner_material = 0x7f070053;
        public static final int notification_action_icon_size = 0x7f07009a;
        public static final int notification_action_text_size = 0x7f07009b;
        public static final int notification_big_circle_margin = 0x7f07009c;
        public static final int notification_content_margin_start = 0x7f07009d;
        public static final int notification_large_icon_height = 0x7f07009e;
        public static final int notification_large_icon_width = 0x7f07009f;
        public static final int notification_main_column_padding_top = 0x7f0700a0;
        public static final int notification_media_narrow_margin = 0x7f0700a1;
        public static final int notification_right_icon_size = 0x7f0700a2;
        public static final int notification_right_side_padding_top = 0x7f0700a3;
        public static final int notification_small_icon_background_padding = 0x7f0700a4;
        public static final int notification_small_icon_size_as_large = 0x7f0700a5;
        public static final int notification_subtext_size = 0x7f0700a6;
        public static final int notification_top_pad = 0x7f0700a7;
        public static final int notification_top_pad_large_text = 0x7f0700a8;
    }
    public static final class drawable {
        public static final int ic_stat_av_pause = 0x7f0800a1;
        public static final int ic_stat_av_play = 0x7f0800a2;
        public static final int ic_stat_av_previous = 0x7f0800a3;
        public static final int ic_stat_av_stop = 0x7f0800a4;
        public static final int ic_stat_navigation_cancel = 0x7f0800a6;
        public static final int notification_action_background = 0x7f0800a9;
        public static final int notification_bg = 0x7f0800aa;
        public static final int notification_bg_low = 0x7f0800ab;
        public static final int notification_bg_low_normal = 0x7f0800ac;
        public static final int notification_bg_low_pressed = 0x7f0800ad;
        public static final int notification_bg_normal = 0x7f0800ae;
        public static final int notification_bg_normal_pressed = 0x7f0800af;
        public static final int notification_icon_background = 0x7f0800b0;
        public static final int notification_template_icon_bg = 0x7f0800b1;
        public static final int notification_template_icon_low_bg = 0x7f0800b2;
        public static final int notification_tile_bg = 0x7f0800b3;
        public static final int notify_panel_notification_icon_bg = 0x7f0800b4;
    }
    public static final class id {
        public static final int action0 = 0x7f090006;
        public static final int action_container = 0x7f09000e;
        public static final int action_divider = 0x7f090012;
        public static final int action_image = 0x7f090013;
        public static final int action_text = 0x7f09001b;
        public static final int actions = 0x7f09001c;
        public static final int async = 0x7f090029;
        public static final int blocking = 0x7f090036;
        public static final int bottom = 0x7f090037;
        public static final int cancel_action = 0x7f09003b;
        public static final int chronometer = 0x7f090047;
        public static final int end = 0x7f0900a5;
        public static final int end_padder = 0x7f0900a6;
        public static final int filename = 0x7f0900af;
        public static final int filename_ext = 0x7f0900b0;
        public static final int forever = 0x7f0900b7;
        public static final int icon = 0x7f0900c4;
        public static final int icon_group = 0x7f0900c5;
        public static final int info = 0x7f0900c9;
        public static final int italic = 0x7f0900ca;
        public static final int left = 0x7f0900cd;
        public static final int line1 = 0x7f0900cf;
        public static final int line3 = 0x7f0900d0;
        public static final int media_actions = 0x7f0900d6;
        public static final int none = 0x7f0900f0;
        public static final int normal = 0x7f0900f1;
        public static final int notification_background = 0x7f0900f2;
        public static final int notification_main_column = 0x7f0900f3;
        public static final int notification_main_column_container = 0x7f0900f4;
        public static final int premium_row_benefit_description = 0x7f090101;
        public static final int premium_row_benefit_title = 0x7f090102;
        public static final int premium_row_message = 0x7f090103;
        public static final int premium_row_title_text = 0x7f090104;
        public static final int right = 0x7f090110;
        public static final int right_icon = 0x7f090111;
        public static final int right_side = 0x7f090112;
        public static final int start = 0x7f090142;
        public static final int status_bar_latest_event_content = 0x7f090143;
        public static final int tag_transition_group = 0x7f090149;
        public static final int text = 0x7f09014a;
        public static final int text2 = 0x7f09014b;
        public static final int time = 0x7f090152;
        public static final int title = 0x7f090157;
        public static final int top = 0x7f09015e;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f0a0004;
        public static final int status_bar_notification_info_maxnum = 0x7f0a000a;
    }
    public static final class layout {
        public static final int dialog_rename = 0x7f0b003b;
        public static final int notification_action = 0x7f0b004f;
        public static final int notification_action_tombstone = 0x7f0b0050;
        public static final int notification_media_action = 0x7f0b0051;
        public static final int notification_media_cancel_action = 0x7f0b0052;
        public static final int notification_template_big_media = 0x7f0b0053;
        public static final int notification_template_big_media_custom = 0x7f0b0054;
        public static final int notification_template_big_media_narrow = 0x7f0b0055;
        public static final int notification_template_big_media_narrow_custom = 0x7f0b0056;
        public static final int notification_template_custom_big = 0x7f0b0057;
        public static final int notification_template_icon_group = 0x7f0b0058;
        public static final int notification_template_lines_media = 0x7f0b0059;
        public static final int notification_template_media = 0x7f0b005a;
        public static final int notification_template_media_custom = 0x7f0b005b;
        public static final int notification_template_part_chronometer = 0x7f0b005c;
        public static final int notification_template_part_time = 0x7f0b005d;
        public static final int premium_row_benefit = 0x7f0b005f;
        public static final int premium_row_message = 0x7f0b0060;
        public static final int premium_row_title = 0x7f0b0061;
    }
    public static final class string {
        public static final int app_name = 0x7f0f0034;
        public static final int beg_rating_message = 0x7f0f0041;
        public static final int beg_rating_no_button = 0x7f0f0042;
        public static final int beg_rating_title = 0x7f0f0043;
        public static final int beg_rating_yes_button = 0x7f0f0044;
        public static final int button_cancel = 0x7f0f0048;
        public static final int button_create = 0x7f0f0049;
        public static final int button_later = 0x7f0f004a;
        public static final int button_no = 0x7f0f004b;
        public static final int button_ok = 0x7f0f004c;
        public static final int button_save = 0x7f0f004d;
        public static final int button_update = 0x7f0f004e;
        public static final int button_yes = 0x7f0f004f;
        public static final int dialog_enter_name_empty = 0x7f0f00b0;
        public static final int dialog_enter_name_file_exists = 0x7f0f00b1;
        public static final int dialog_enter_name_name_label = 0x7f0f00b2;
        public static final int dialog_enter_name_title = 0x7f0f00b3;
        public static final int dialog_rename_file_exists = 0x7f0f00b7;
        public static final int dialog_rename_title = 0x7f0f00b8;
        public static final int dialog_satisfaction_happy_button = 0x7f0f00b9;
        public static final int dialog_satisfaction_message = 0x7f0f00ba;
        public static final int dialog_satisfaction_title = 0x7f0f00bb;
        public static final int dialog_satisfaction_unhappy_button = 0x7f0f00bc;
        public static final int error_invalid_float = 0x7f0f00c6;
        public static final int error_invalid_integer = 0x7f0f00c8;
        public static final int got_it = 0x7f0f00dd;
        public static final int no_app_for_intent = 0x7f0f00f5;
        public static final int premium_features = 0x7f0f0125;
        public static final int premium_trial = 0x7f0f0126;
        public static final int premium_trial_expired = 0x7f0f0127;
        public static final int status_bar_notification_info_overflow = 0x7f0f0142;
        public static final int unknown = 0x7f0f0149;
        public static final int upgrade = 0x7f0f014a;
        public static final int upgrade_with_price = 0x7f0f014b;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f100006;
        public static final int AppTheme = 0x7f100007;
        public static final int TextAppearance_Compat_Notification = 0x7f100100;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f100101;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f100102;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f100103;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f100104;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f100105;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f100106;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f100107;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f100108;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f100109;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f100186;
        public static final int Widget_Compat_NotificationActionText = 0x7f100187;
        public static final int Widget_Support_CoordinatorLayout = 0x7f100193;
    }
    public static final class styleable {
        public static final int[] CoordinatorLayout = { 0x7f0400e6, 0x7f04015a };
        public static final int[] CoordinatorLayout_Layout = { 0x010100b3, 0x7f0400e9, 0x7f0400ea
        , 0x7f0400eb, 0x7f0400f1, 0x7f0400f3
        , 0x7f0400f4 };
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        public static final int CoordinatorLayout_keylines = 0;
        public static final int CoordinatorLayout_statusBarBackground = 1;
        public static final int[] FontFamily = { 0x7f0400c1, 0x7f0400c2, 0x7f0400c3
        , 0x7f0400c4, 0x7f0400c5, 0x7f0400c6 };
        public static final int[] FontFamilyFont = { 0x01010532, 0x01010533, 0x0101053f
        , 0x7f0400bf, 0x7f0400c7, 0x7f0400c8 };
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
    }
}
