package com.peldatia.locker.theme.core;

public final class R {
    public static final class style {
        public static final int TransparentDialog = 2131361792;
        public static final int applyButton = 2131361793;
        public static final int lockerGuideButton = 2131361794;
        public static final int lockerGuideMessage = 2131361795;
    }

    public static final class string {
        public static final int apply_theme_confirm_message = 2131296257;
        public static final int button_cancel = 2131296259;
        public static final int button_confirm = 2131296260;
        public static final int guide_install = 2131296266;
        public static final int guide_update = 2131296267;
        public static final int locker_install = 2131296271;
        public static final int locker_update = 2131296272;
    }

    public static final class layout {
        public static final int alert_dialog = 2130903043;
        public static final int main = 2130903044;
    }

    public static final class id {
        public static final int install_guide_layout = 2131034183;
        public static final int update_guide_layout = 2131034185;
        public static final int theme_icon_launcher = 2131034177;
        public static final int theme_title = 2131034178;
        public static final int bg_screenshot = 2131034182;
        public static final int dialog_message = 2131034179;
        public static final int dialog_negative_button = 2131034181;
        public static final int dialog_positive_button = 2131034180;
        public static final int update_guide_text = 2131034186;
        public static final int install_guide_text = 2131034184;
    }

    public static final class drawable {
        public static final int bg_install_logo = 2130837516;
        public static final int bg_layer_normal = 2130837518;
        public static final int btn_bg_black_normal = 2130837526;
        public static final int btn_bg_press = 2130837527;
        public static final int btn_install_playstore_normal = 2130837528;
        public static final int btn_install_playstore_press = 2130837529;
        public static final int ic_install_playstore = 2130837561;
        public static final int selector_button_bg_black = 2130837600;
        public static final int selector_google_play_btn = 2130837601;
    }
}
