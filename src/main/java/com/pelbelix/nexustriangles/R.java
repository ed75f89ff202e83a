package com.pelbelix.nexustriangles;

public final class R {
    public static final class array {
        public static final int profile_dummy=0x7f050002;
        public static final int themeOptions=0x7f050000;
        public static final int themeValues=0x7f050001;
    }
    public static final class bool {
        public static final int default_battery=0x7f070000;
        public static final int default_battery_fade=0x7f070001;
        public static final int default_gestureAnim=0x7f070004;
        public static final int default_idleAnim=0x7f070003;
        public static final int default_useAA=0x7f070005;
        public static final int default_useGradients=0x7f070002;
        public static final int isPaid=0x7f070006;
    }
    public static final class color {
        public static final int default_colorA=0x7f090000;
        public static final int default_colorB=0x7f090001;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f0a0000;
        public static final int activity_vertical_margin=0x7f0a0001;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020000;
        public static final int icon_hires=0x7f020001;
    }
    public static final class id {
        public static final int action_settings=0x7f0d000e;
        public static final int blue_panel=0x7f0d0002;
        public static final int color_picker_holo_view=0x7f0d0001;
        public static final int color_picker_view=0x7f0d0000;
        public static final int green_panel=0x7f0d0004;
        public static final int new_color_panel=0x7f0d0008;
        public static final int old_color_panel=0x7f0d0007;
        public static final int purple_panel=0x7f0d0003;
        public static final int red_panel=0x7f0d0006;
        public static final int seekBar=0x7f0d000d;
        public static final int seekBarPrefBarContainer=0x7f0d000c;
        public static final int seekBarPrefUnitsLeft=0x7f0d000b;
        public static final int seekBarPrefUnitsRight=0x7f0d0009;
        public static final int seekBarPrefValue=0x7f0d000a;
        public static final int yellow_panel=0x7f0d0005;
    }
    public static final class integer {
        public static final int COLOR_BLACK=0x7f060000;
        public static final int COLOR_GREEN=0x7f060001;
        public static final int default_battery_switch=0x7f060002;
        public static final int default_size=0x7f060004;
        public static final int default_speed=0x7f060003;
    }
    public static final class layout {
        public static final int activity_nexus_triangles_launcher=0x7f030000;
        public static final int dialog_color_picker=0x7f030001;
        public static final int main=0x7f030002;
        public static final int seek_bar_preference=0x7f030003;
    }
    public static final class menu {
        public static final int nexus_triangles_launcher=0x7f0c0000;
    }
    public static final class string {
        public static final int action_settings=0x7f080019;
        public static final int allow=0x7f080004;
        public static final int application_error=0x7f080005;
        public static final int buy_button=0x7f08000e;
        public static final int check_license=0x7f080001;
        public static final int checking_license=0x7f080002;
        public static final int default_theme=0x7f080000;
        public static final int dialog_color_picker=0x7f080010;
        public static final int dont_allow=0x7f080003;
        public static final int edition=0x7f080012;
        public static final int error_dialog_body=0x7f080009;
        public static final int error_dialog_title=0x7f080008;
        public static final int free_dialog_body=0x7f080007;
        public static final int free_dialog_title=0x7f080006;
        public static final int hello_world=0x7f08001a;
        public static final int nthnx_button=0x7f08000d;
        public static final int press_color_to_apply=0x7f080011;
        public static final int purchase_message=0x7f080015;
        public static final int quit_button=0x7f08000f;
        public static final int settings_label=0x7f080014;
        public static final int store_button=0x7f08000c;
        public static final int title_activity_nexus_triangles_launcher=0x7f080018;
        public static final int unlicensed_dialog_body=0x7f08000b;
        public static final int unlicensed_dialog_title=0x7f08000a;
        public static final int url_free=0x7f080017;
        public static final int url_paid=0x7f080016;
        public static final int wallpaper_description=0x7f080013;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0000;
        public static final int AppTheme=0x7f0b0001;
    }
    public static final class xml {
        public static final int preferences=0x7f040000;
        public static final int wallpaper=0x7f040001;
    }
}
