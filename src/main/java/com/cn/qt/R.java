package com.cn.qt;

public final class R {

    public static final class anim {
        public static final int in_from_left = 2131034125;
        public static final int in_from_right = 2131034126;
        public static final int out_from_left = 2131034130;
        public static final int out_from_right = 2131034131;
    }

    public static final class array {
        public static final int spingarr1 = 2131558411;
    }

    public static final class attr {
        public static final int gif = 2130772214;
        public static final int gifMoviewViewStyle = 2130772183;
        public static final int max = 2130772271;
        public static final int paused = 2130772215;
        public static final int roundColor = 2130772266;
        public static final int roundProgressColor = 2130772267;
        public static final int roundWidth = 2130772268;
        public static final int style = 2130772273;
        public static final int textColor = 2130772269;
        public static final int textIsDisplayable = 2130772272;
        public static final int textSize = 2130772270;
    }

    public static final class color {
        public static final int black = 2131492885;
        public static final int black_ = 2131492886;
        public static final int blue = 2131492888;
        public static final int color1F8724 = 2131492909;
        public static final int colorF85417 = 2131493014;
        public static final int gray = 2131493038;
        public static final int red = 2131493117;
        public static final int transparent = 2131493133;
        public static final int white = 2131493147;
        public static final int xnull = 2131493148;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296277;
        public static final int activity_vertical_margin = 2131296335;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130838313;
        public static final int shape_rect_24 = 2130838814;
    }

    public static final class id {
        public static final int FILL = 2131624049;
        public static final int STROKE = 2131624050;
        public static final int headView = 2131624586;
        public static final int ivLogo = 2131624583;
        public static final int leftImg = 2131624587;
        public static final int leftText = 2131624588;
        public static final int midlleImg = 2131624589;
        public static final int midlleText = 2131624590;
        public static final int pbDownload = 2131624584;
        public static final int rightImg1 = 2131624591;
        public static final int rightImg2 = 2131624592;
        public static final int rightText1 = 2131624593;
        public static final int rightText2 = 2131624594;
        public static final int tvProcess = 2131624585;
        public static final int tvText = 2131624930;
    }

    public static final class layout {
        public static final int activity_main = 2130968758;
        public static final int common_dialog_loading = 2130968762;
        public static final int common_service_download = 2130968763;
        public static final int commont_view_head = 2130968764;
        public static final int view_toast_tip = 2130969247;
    }

    public static final class string {
        public static final int app_name = 2131231056;
        public static final int action_settings = 2131231055;
        public static final int hello_world = 2131231062;
        public static final int loosen_to_load = 2131231064;
        public static final int loosen_to_refresh = 2131231065;
        public static final int pulldown_to_refresh = 2131231070;
        public static final int pullup_to_load = 2131231071;
        public static final int release_to_load = 2131231090;
        public static final int release_to_refresh = 2131231091;
        public static final int schedule_tip = 2131231092;
    }

    public static final class style {
        public static final int Widget_GifMoviewView = 2131362178;
        public static final int dialog_view_style = 2131362181;
        public static final int dialog_view_style2 = 2131362182;
        public static final int home_guide = 2131362190;
        public static final int list_view_style = 2131362192;
        public static final int translucent = 2131362201;
        public static final int translucent_seekbar = 2131362202;
    }

    public static final class styleable {
        public static final int CustomTheme_gifMoviewViewStyle = 0;
        public static final int FlowLayout_Layout_android_layout_gravity = 0;
        public static final int FlowLayout_android_gravity = 0;
        public static final int GifMoviewView_gif = 0;
        public static final int GifMoviewView_paused = 1;
        public static final int RoundProgressBar_max = 5;
        public static final int RoundProgressBar_roundColor = 0;
        public static final int RoundProgressBar_roundProgressColor = 1;
        public static final int RoundProgressBar_roundWidth = 2;
        public static final int RoundProgressBar_style = 7;
        public static final int RoundProgressBar_textColor = 3;
        public static final int RoundProgressBar_textIsDisplayable = 6;
        public static final int RoundProgressBar_textSize = 4;
        public static final int[] CustomTheme = {R.attr.gifMoviewViewStyle};
        public static final int[] FlowLayout = {android.R.attr.gravity};
        public static final int[] FlowLayout_Layout = {android.R.attr.layout_gravity};
        public static final int[] GifMoviewView = {R.attr.gif, R.attr.paused};
        public static final int[] RoundProgressBar = {R.attr.roundColor, R.attr.roundProgressColor, R.attr.roundWidth, R.attr.textColor, R.attr.textSize, R.attr.max, R.attr.textIsDisplayable, R.attr.style};
    }
}
