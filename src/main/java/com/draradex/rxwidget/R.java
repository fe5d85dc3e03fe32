package com.draradex.rxwidget;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099729;
        public static int text_blue = 2131100814;
        public static int white = 2131100898;
        public static int window_bg_gray = 2131100904;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int selector_btn_choose_or_not_bottom = 2131231714;
        public static int selector_btn_choose_or_not_left = 2131231715;
        public static int selector_btn_choose_or_not_right = 2131231716;
        public static int shape_btn_chooseed_gray_bg_bottom = 2131231733;
        public static int shape_btn_chooseed_gray_bg_left = 2131231734;
        public static int shape_btn_chooseed_gray_bg_right = 2131231735;
        public static int shape_btn_not_choose_white_bottom = 2131231736;
        public static int shape_btn_not_choose_white_left = 2131231737;
        public static int shape_btn_not_choose_white_right = 2131231738;
        public static int shape_custom_alert_dialog = 2131231741;
    }

    public static final class id {
        private id() {
        }

        public static int btnNegative = 2131361944;
        public static int btnPositive = 2131361950;
        public static int line = 2131362280;
        public static int lyContent = 2131362320;
        public static int tvMessage = 2131362684;
        public static int tvTitle = 2131362716;
    }

    public static final class layout {
        private layout() {
        }

        public static int custom_alert_dialog = 2131558464;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951950;
    }

    public static final class style {
        private style() {
        }

        public static int AlertActivity_AlertStyle = 2132017152;
    }
}
