package com.didichuxing.bigdata.dp.locsdk;

public final class R {
    public static final class string {
        public static final int common_signin_button_text = 2131689575;
        public static final int common_signin_button_text_long = 2131689576;
        public static final int common_google_play_services_notification_ticker = 2131689566;
        public static final int common_google_play_services_unknown_issue = 2131689567;
        public static final int common_google_play_services_unsupported_text = 2131689568;
        public static final int common_google_play_services_update_text = 2131689570;
        public static final int common_google_play_services_update_button = 2131689569;
        public static final int common_google_play_services_updating_text = 2131689572;
        public static final int common_google_play_services_wear_update_text = 2131689573;
        public static final int common_google_play_services_enable_button = 2131689560;
        public static final int common_google_play_services_enable_text = 2131689561;
        public static final int common_google_play_services_enable_title = 2131689562;
        public static final int common_google_play_services_install_button = 2131689563;
        public static final int common_google_play_services_install_title = 2131689565;
        public static final int common_google_play_services_install_text = 2131689564;
        public static final int common_google_play_services_update_title = 2131689571;
        public static final int common_open_on_phone = 2131689574;
        public static final int app_name = 2131689540;
        public static final int omegasdk_name = 2131689864;

        public static final int location_err_app_permission = 2131689634;
        public static final int location_err_module_permission = 2131689643;
        public static final int location_err_http_request_exception = 2131689635;
        public static final int location_err_http_request_exception_instruction = 2131689636;
        public static final int location_err_http_request_normal_err = 2131689637;
        public static final int location_err_http_request_response_null = 2131689638;
        public static final int location_err_http_request_return_empty = 2131689639;
        public static final int location_err_http_request_return_empty_boy_null = 2131689640;
        public static final int location_err_http_request_return_empty_parse_null = 2131689641;
        public static final int location_err_location_permission = 2131689642;
        public static final int location_err_network_connection = 2131689644;
        public static final int location_err_others = 2131689646;
        public static final int location_err_no_element = 2131689645;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131361799;
    }

    public static final class color {
        public static final int common_google_signin_btn_text_dark = 2131099704;
        public static final int common_google_signin_btn_text_light = 2131099709;
        public static final int common_google_signin_btn_text_dark_default = 2131099705;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099708;
        public static final int common_google_signin_btn_text_dark_focused = 2131099707;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099706;
        public static final int common_google_signin_btn_text_light_default = 2131099710;
        public static final int common_google_signin_btn_text_light_pressed = 2131099713;
        public static final int common_google_signin_btn_text_light_focused = 2131099712;
        public static final int common_google_signin_btn_text_light_disabled = 2131099711;
        public static final int common_google_signin_btn_tint = 2131099714;
    }

    public static final class attr {
        public static final int buttonSize = 2130968655;
        public static final int colorScheme = 2130968696;
        public static final int scopeUris = 2130968895;
        public static final int circleCrop = 2130968675;
        public static final int imageAspectRatio = 2130968774;
        public static final int imageAspectRatioAdjust = 2130968775;
    }

    public static final class drawable {
        public static final int googleg_disabled_color_18 = 2131230975;
        public static final int googleg_standard_color_18 = 2131230976;
        public static final int common_full_open_on_phone = 2131230903;
        public static final int common_google_signin_btn_icon_dark = 2131230904;
        public static final int common_google_signin_btn_icon_light = 2131230909;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230906;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230905;
        public static final int common_google_signin_btn_icon_disabled = 2131230908;
        public static final int common_google_signin_btn_icon_light_normal = 2131230911;
        public static final int common_google_signin_btn_icon_light_focused = 2131230910;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230907;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230912;
        public static final int common_google_signin_btn_text_light_focused = 2131230919;
        public static final int common_google_signin_btn_text_light = 2131230918;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230921;
        public static final int common_google_signin_btn_text_light_normal = 2131230920;
        public static final int common_google_signin_btn_text_dark = 2131230913;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230916;
        public static final int common_google_signin_btn_text_dark_normal = 2131230915;
        public static final int common_google_signin_btn_text_dark_focused = 2131230914;
        public static final int common_google_signin_btn_text_disabled = 2131230917;
    }

    public static final class id {
        public static final int wide = 2131296922;
        public static final int light = 2131296576;
        public static final int dark = 2131296376;
        public static final int none = 2131296656;
        public static final int standard = 2131296771;
        public static final int adjust_height = 2131296293;
        public static final int auto = 2131296300;
        public static final int adjust_width = 2131296294;
        public static final int icon_only = 2131296510;
    }

    public static final class styleable {
        public static final int[] LoadingImageView = new int[]{2130968675, 2130968774, 2130968775};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130968655, 2130968696, 2130968895};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }
}
