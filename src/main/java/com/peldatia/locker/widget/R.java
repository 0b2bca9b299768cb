package com.peldatia.locker.widget;

public final class R {
    public static final class string {
        public static int clear = 2131099648;
        public static int clouds = 2131099649;
        public static int drizzle = 2131099650;
        public static int few_clouds = 2131099651;
        public static int freezing_rain = 2131099652;
        public static int heavy_rain = 2131099653;
        public static int light_rain = 2131099654;
        public static int light_snow = 2131099655;
        public static int mist = 2131099656;
        public static int thunderstorm = 2131099657;
    }

    public static final class layout {
        public static int horizontal_slide_unlock_icon = 2130903045;
        public static int drag_unlock_icon = 2130903043;
        public static int pattern_input_layout = 2130903042;
        public static int pin_input_layout = 2130903041;
        public static int theme_layout = 2130903040;
        public static int simple_icon = 2130903046;
        public static int vertical_slide_unlock_icon = 2130903047;
        public static int horizontal_screen_slide_icon = 2130903044;
    }

    public static final class id {
        public static int action_quick_app = 2131034131;
        public static int action_quick_browser = 2131034137;
        public static int action_quick_camera = 2131034133;
        public static int action_quick_contacts = 2131034138;
        public static int action_quick_dialer = 2131034132;
        public static int action_quick_dummy4 = 2131034135;
        public static int action_quick_dummy5 = 2131034139;
        public static int action_quick_dummy6 = 2131034140;
        public static int action_quick_dummy7 = 2131034141;
        public static int action_quick_dummy8 = 2131034142;
        public static int action_quick_dummy9 = 2131034143;
        public static int action_quick_sms_inbox = 2131034136;
        public static int action_quick_unlock = 2131034134;
        public static int password_keypad = 2131034112;
        public static int password_pattern = 2131034114;
        public static int password_pin_box = 2131034113;
        public static int pattern_input_title = 2131034115;
        public static int pin_input_title = 2131034116;
        public static int text_clock_am_pm = 2131034146;
        public static int text_clock_divider = 2131034147;
        public static int text_clock_hour = 2131034148;
        public static int text_clock_minute = 2131034149;
        public static int text_date_day = 2131034150;
        public static int text_date_month = 2131034151;
        public static int text_date_week = 2131034152;
        public static int text_date_year = 2131034153;
        public static int battery_status_ratio_text = 2131034144;
        public static int unlock_background = 2131034154;
        public static int unlock_contents_group = 2131034155;
        public static int unlock_controller = 2131034156;
        public static int unlock_controller_bg = 2131034157;
        public static int unlock_group = 2131034158;
        public static int unlock_security = 2131034159;
        public static int unlock_shortcut_group = 2131034160;
        public static int unlock_target_bg = 2131034161;
        public static int unlock_whole_bg = 2131034162;
        public static int weather_address = 2131034163;
        public static int weather_desc = 2131034164;
        public static int weather_icon = 2131034165;
        public static int weather_temp = 2131034166;
        public static int widget_date_clock_format = 2131034117;
        public static int widget_text_digit_clock_format = 2131034118;
        public static int widget_image_digit_clock_format = 2131034119;
        public static int widget_dummy7 = 2131034128;
        public static int widget_dummy9 = 2131034130;
        public static int widget_weather_type = 2131034121;
        public static int widget_dummy3 = 2131034124;
        public static int widget_wallpaper_source = 2131034120;
        public static int widget_dummy1 = 2131034122;
        public static int widget_dummy6 = 2131034127;
        public static int quick_icon = 2131034145;
        public static int widget_dummy5 = 2131034126;
        public static int widget_dummy4 = 2131034125;
        public static int widget_dummy8 = 2131034129;
        public static int widget_dummy2 = 2131034123;
    }

    public static final class drawable {
        public static int bg_pattern_direction_wrong = 2130837518;
        public static int bg_clock_digit_8 = 2130837514;
        public static int bg_clock_digit_9 = 2130837515;
        public static int bg_clock_digit_0 = 2130837506;
        public static int bg_clock_digit_1 = 2130837507;
        public static int bg_clock_digit_2 = 2130837508;
        public static int bg_clock_digit_3 = 2130837509;
        public static int btn_pattern_dot_default = 2130837520;
        public static int weather_icons = 2130837524;
        public static int btn_pattern_icon_error = 2130837521;
        public static int bg_clock_pm = 2130837516;
        public static int bg_clock_colon = 2130837505;
        public static int btn_pattern_icon_press = 2130837523;
        public static int bg_clock_am = 2130837504;
        public static int bg_clock_digit_7 = 2130837513;
        public static int bg_clock_digit_4 = 2130837510;
        public static int btn_pattern_dot_correct = 2130837519;
        public static int bg_pattern_direction_correct = 2130837517;
        public static int bg_clock_digit_5 = 2130837511;
        public static int btn_pattern_icon_normal = 2130837522;
        public static int bg_clock_digit_6 = 2130837512;
    }

    public static final class attr {
    }

    public static final class array {
        public static int quick_icons = 2130968576;
        public static int custom_icon_set = 2130968577;
        public static int weather_code = 2130968578;
        public static int weather_string = 2130968579;
    }
}
