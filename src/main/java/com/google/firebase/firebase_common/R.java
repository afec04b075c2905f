package com.google.firebase.firebase_common;

/** @hide */
public final class R {
  private R() {}

  /** @hide */
  public static final class styleable {
    private styleable() {}

    public static final int[] FontFamily = {
      2130903278,
      2130903279,
      2130903280,
      2130903281,
      2130903282,
      2130903283,
    };
    public static final int FontFamily_fontProviderAuthority = 0;
    public static final int FontFamily_fontProviderCerts = 1;
    public static final int FontFamily_fontProviderFetchStrategy = 2;
    public static final int FontFamily_fontProviderFetchTimeout = 3;
    public static final int FontFamily_fontProviderPackage = 4;
    public static final int FontFamily_fontProviderQuery = 5;
    public static final int[] FontFamilyFont = {
      16844082,
      16844083,
      16844095,
      16844143,
      16844144,
      2130903276,
      2130903284,
      2130903285,
      2130903286,
      2130903647,
    };
    public static final int FontFamilyFont_android_font = 0;
    public static final int FontFamilyFont_android_fontStyle = 2;
    public static final int FontFamilyFont_android_fontVariationSettings = 4;
    public static final int FontFamilyFont_android_fontWeight = 1;
    public static final int FontFamilyFont_android_ttcIndex = 3;
    public static final int FontFamilyFont_font = 5;
    public static final int FontFamilyFont_fontStyle = 6;
    public static final int FontFamilyFont_fontVariationSettings = 7;
    public static final int FontFamilyFont_fontWeight = 8;
    public static final int FontFamilyFont_ttcIndex = 9;
  }

  /** @hide */
  public static final class style {
    private style() {}

    public static final int TextAppearance_Compat_Notification = 2131689762;
    public static final int TextAppearance_Compat_Notification_Info = 2131689763;
    public static final int TextAppearance_Compat_Notification_Info_Media = 2131689764;
    public static final int TextAppearance_Compat_Notification_Line2 = 2131689765;
    public static final int TextAppearance_Compat_Notification_Line2_Media = 2131689766;
    public static final int TextAppearance_Compat_Notification_Media = 2131689767;
    public static final int TextAppearance_Compat_Notification_Time = 2131689768;
    public static final int TextAppearance_Compat_Notification_Time_Media = 2131689769;
    public static final int TextAppearance_Compat_Notification_Title = 2131689770;
    public static final int TextAppearance_Compat_Notification_Title_Media = 2131689771;
    public static final int Widget_Compat_NotificationActionContainer = 2131689942;
    public static final int Widget_Compat_NotificationActionText = 2131689943;
  }

  /** @hide */
  public static final class string {
    private string() {}

    public static final int common_google_play_services_unknown_issue = 2131623996;
    public static final int status_bar_notification_info_overflow = 2131624054;
  }

  /** @hide */
  public static final class layout {
    private layout() {}

    public static final int notification_action = 2131427445;
    public static final int notification_action_tombstone = 2131427446;
    public static final int notification_media_action = 2131427447;
    public static final int notification_media_cancel_action = 2131427448;
    public static final int notification_template_big_media = 2131427449;
    public static final int notification_template_big_media_custom = 2131427450;
    public static final int notification_template_big_media_narrow = 2131427451;
    public static final int notification_template_big_media_narrow_custom = 2131427452;
    public static final int notification_template_custom_big = 2131427453;
    public static final int notification_template_icon_group = 2131427454;
    public static final int notification_template_lines_media = 2131427455;
    public static final int notification_template_media = 2131427456;
    public static final int notification_template_media_custom = 2131427457;
    public static final int notification_template_part_chronometer = 2131427458;
    public static final int notification_template_part_time = 2131427459;
  }

  /** @hide */
  public static final class integer {
    private integer() {}

    public static final int cancel_button_image_alpha = 2131296260;
    public static final int google_play_services_version = 2131296264;
    public static final int status_bar_notification_info_maxnum = 2131296271;
  }

  /** @hide */
  public static final class id {
    private id() {}

    public static final int action0 = 2131230745;
    public static final int action_container = 2131230753;
    public static final int action_divider = 2131230755;
    public static final int action_image = 2131230756;
    public static final int action_text = 2131230764;
    public static final int actions = 2131230765;
    public static final int async = 2131230775;
    public static final int blocking = 2131230782;
    public static final int cancel_action = 2131230795;
    public static final int chronometer = 2131230803;
    public static final int end_padder = 2131230851;
    public static final int forever = 2131230864;
    public static final int icon = 2131230875;
    public static final int icon_group = 2131230876;
    public static final int info = 2131230902;
    public static final int italic = 2131230904;
    public static final int line1 = 2131230926;
    public static final int line3 = 2131230927;
    public static final int media_actions = 2131230964;
    public static final int normal = 2131230985;
    public static final int notification_background = 2131230986;
    public static final int notification_main_column = 2131230988;
    public static final int notification_main_column_container = 2131230989;
    public static final int right_icon = 2131231022;
    public static final int right_side = 2131231023;
    public static final int status_bar_latest_event_content = 2131231093;
    public static final int text = 2131231106;
    public static final int text2 = 2131231107;
    public static final int time = 2131231242;
    public static final int title = 2131231244;
  }

  /** @hide */
  public static final class drawable {
    private drawable() {}

    public static final int notification_action_background = 2131165431;
    public static final int notification_bg = 2131165432;
    public static final int notification_bg_low = 2131165433;
    public static final int notification_bg_low_normal = 2131165434;
    public static final int notification_bg_low_pressed = 2131165435;
    public static final int notification_bg_normal = 2131165436;
    public static final int notification_bg_normal_pressed = 2131165437;
    public static final int notification_icon_background = 2131165438;
    public static final int notification_template_icon_bg = 2131165439;
    public static final int notification_template_icon_low_bg = 2131165440;
    public static final int notification_tile_bg = 2131165441;
    public static final int notify_panel_notification_icon_bg = 2131165442;
  }

  /** @hide */
  public static final class dimen {
    private dimen() {}

    public static final int compat_button_inset_horizontal_material = 2131099728;
    public static final int compat_button_inset_vertical_material = 2131099729;
    public static final int compat_button_padding_horizontal_material = 2131099730;
    public static final int compat_button_padding_vertical_material = 2131099731;
    public static final int compat_control_corner_material = 2131099732;
    public static final int notification_action_icon_size = 2131099866;
    public static final int notification_action_text_size = 2131099867;
    public static final int notification_big_circle_margin = 2131099868;
    public static final int notification_content_margin_start = 2131099869;
    public static final int notification_large_icon_height = 2131099870;
    public static final int notification_large_icon_width = 2131099871;
    public static final int notification_main_column_padding_top = 2131099872;
    public static final int notification_media_narrow_margin = 2131099873;
    public static final int notification_right_icon_size = 2131099874;
    public static final int notification_right_side_padding_top = 2131099875;
    public static final int notification_small_icon_background_padding = 2131099876;
    public static final int notification_small_icon_size_as_large = 2131099877;
    public static final int notification_subtext_size = 2131099878;
    public static final int notification_top_pad = 2131099879;
    public static final int notification_top_pad_large_text = 2131099880;
  }

  /** @hide */
  public static final class color {
    private color() {}

    public static final int notification_action_color_filter = 2131034248;
    public static final int notification_icon_bg_color = 2131034249;
    public static final int notification_material_background_media_default_color = 2131034250;
    public static final int primary_text_default_material_dark = 2131034255;
    public static final int ripple_material_light = 2131034261;
    public static final int secondary_text_default_material_dark = 2131034262;
    public static final int secondary_text_default_material_light = 2131034263;
  }

  /** @hide */
  public static final class bool {
    private bool() {}

    public static final int abc_action_bar_embed_tabs = 2130968576;
  }

  /** @hide */
  public static final class attr {
    private attr() {}

    public static final int font = 2130903276;
    public static final int fontProviderAuthority = 2130903278;
    public static final int fontProviderCerts = 2130903279;
    public static final int fontProviderFetchStrategy = 2130903280;
    public static final int fontProviderFetchTimeout = 2130903281;
    public static final int fontProviderPackage = 2130903282;
    public static final int fontProviderQuery = 2130903283;
    public static final int fontStyle = 2130903284;
    public static final int fontWeight = 2130903286;
  }
}
