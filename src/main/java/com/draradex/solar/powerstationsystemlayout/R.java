package com.draradex.solar.powerstationsystemlayout;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static int black = 2131099729;
        public static int purple_200 = 2131100767;
        public static int purple_500 = 2131100768;
        public static int purple_700 = 2131100769;
        public static int teal_200 = 2131100810;
        public static int teal_700 = 2131100811;
        public static int white = 2131100898;
    }

    public static final class drawable {
        private drawable() {
        }

        public static int bg_gradient = 2131230849;
        public static int boat = 2131230857;
        public static int ic_launcher_background = 2131231086;
        public static int ic_launcher_foreground = 2131231087;
    }

    public static final class id {
        private id() {
        }

        public static int electrical_layout_view = 2131362054;
        public static int physical_layout_view = 2131362469;
        public static int zoom_layout = 2131362790;
    }

    public static final class layout {
        private layout() {
        }

        public static int systemlayout_layout_electrical_group = 2131558761;
        public static int systemlayout_layout_physical_group = 2131558762;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public static int ic_launcher = 2131755046;
        public static int ic_launcher_round = 2131755047;
        public static int icon_sytem_layout_optimizer = 2131755098;
    }

    public static final class string {
        private string() {
        }

        public static int app_name = 2131951950;
    }

    public static final class style {
        private style() {
        }

        public static int Theme_PowerStationSystemLayout = 2132017994;
    }
}
