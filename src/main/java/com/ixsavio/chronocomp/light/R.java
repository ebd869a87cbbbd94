package com.ixsavio.chronocomp.light;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int axes_off=0x7f020000;
        public static final int axes_on=0x7f020001;
        public static final int clock=0x7f020002;
        public static final int expand=0x7f020003;
        public static final int fit_off=0x7f020004;
        public static final int fit_on=0x7f020005;
        public static final int icon=0x7f020006;
        public static final int icon_old=0x7f020007;
        public static final int play=0x7f020008;
        public static final int rec_menu=0x7f020009;
        public static final int regression_off=0x7f02000a;
        public static final int regression_on=0x7f02000b;
        public static final int stop=0x7f02000c;
        public static final int stop_menu=0x7f02000d;
        public static final int ta_off=0x7f02000e;
        public static final int ta_on=0x7f02000f;
        public static final int tc_off=0x7f020010;
        public static final int tc_on=0x7f020011;
        public static final int warning=0x7f020012;
        public static final int zoomx1=0x7f020013;
    }
    public static final class string {
        public static final int app_name=0x7f030000;
    }
    public static final class style {
        public static final int Theme_Chronocomp=0x7f040000;
        public static final int Theme_Chronocomp_Dialog_Alert=0x7f040001;
        public static final int Theme_Chronocomp_Dialog_Alert_Ponderation=0x7f040002;
    }
}
