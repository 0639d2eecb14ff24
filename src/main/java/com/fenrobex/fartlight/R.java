package com.fenrobex.fartlight;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int on_pos=0x7f050001;
        public static final int switch_start=0x7f050000;
    }
    public static final class drawable {
        public static final int fartlight_background=0x7f020000;
        public static final int icon=0x7f020001;
        public static final int light_button=0x7f020002;
        public static final int light_button_glow=0x7f020003;
        public static final int light_switch=0x7f020004;
        public static final int on_light=0x7f020005;
        public static final int soundoff=0x7f020006;
        public static final int soundon=0x7f020007;
        public static final int strobeoff=0x7f020008;
        public static final int strobeon=0x7f020009;
        public static final int white_background=0x7f02000a;
    }
    public static final class id {
        public static final int mainLayout=0x7f080000;
        public static final int mainLightToggle=0x7f080004;
        public static final int mainOnLight=0x7f080002;
        public static final int mainSoundToggle=0x7f080001;
        public static final int mainStrobeToggle=0x7f080005;
        public static final int mainToggleButton=0x7f080003;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
    }
    public static final class raw {
        public static final int fart=0x7f040000;
        public static final int loop=0x7f040001;
    }
    public static final class string {
        public static final int app_name=0x7f060000;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
        public static final int BaseTheme=0x7f070002;
    }
}
