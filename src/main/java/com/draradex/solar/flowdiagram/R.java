package com.draradex.solar.flowdiagram;

public final class R {
    private R() {
    }

    public static final class attr {
        public static int limit_maxHeight = 2130969409;
        public static int limit_maxWidth = 2130969410;

        private attr() {
        }
    }

    public static final class color {
        public static int black = 2131099729;
        public static int flow_diagram_mask_bg = 2131099874;
        public static int purple_200 = 2131100767;
        public static int purple_500 = 2131100768;
        public static int purple_700 = 2131100769;
        public static int teal_200 = 2131100810;
        public static int teal_700 = 2131100811;
        public static int white = 2131100898;

        private color() {
        }
    }

    public static final class dimen {
        public static int flow_diagram_legend_mask_arrow_margin = 2131165485;
        public static int flow_diagram_legend_mask_arrow_size = 2131165486;
        public static int flow_diagram_legend_mask_item_height = 2131165487;
        public static int flow_diagram_legend_mask_text_size = 2131165488;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int flow_diagram_bg_mask = 2131231058;
        public static int flow_diagram_ic_close = 2131231059;
        public static int flow_diagram_ic_triangle = 2131231060;
        public static int ic_launcher_background = 2131231086;
        public static int ic_launcher_foreground = 2131231087;
        public static int icon_flowgroup_ct = 2131231130;

        private drawable() {
        }
    }

    public static final class id {
        public static int flow_diagram = 2131362152;
        public static int flow_diagram_arrow_bottom = 2131362153;
        public static int flow_diagram_arrow_left = 2131362154;
        public static int flow_diagram_arrow_right = 2131362155;
        public static int flow_diagram_arrow_top = 2131362156;
        public static int flow_diagram_legend_mask = 2131362157;
        public static int flow_diagram_ll_horizontal_group = 2131362158;
        public static int iv_bg = 2131362251;
        public static int iv_fd_close = 2131362253;
        public static int rv_data = 2131362517;
        public static int tv_item_detail = 2131362734;

        private id() {
        }
    }

    public static final class layout {
        public static int flow_diagram_item_legend_mask = 2131558500;
        public static int flow_diagram_layout_group = 2131558501;
        public static int flow_diagram_layout_legend_mask = 2131558502;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131951950;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_FlowDiagram = 2132017916;

        private style() {
        }
    }

    public static final class styleable {
        public static int MaxLimitRecyclerView_limit_maxHeight;
        public static int MaxLimitRecyclerView_limit_maxWidth = 1;
        public static int[] MaxLimitRecyclerView = {2130969409, 2130969410};

        private styleable() {
        }
    }
}
