package com.example.lib_yuchen;

public final class R {

    public static final class anim {
        public static final int dialog_enter = 2130968588;
        public static final int dialog_exit = 2130968589;
        public static final int pop_exit = 2130968599;
        public static final int pop_in = 2130968600;
        public static final int slide_in_from_bottom = 2130968612;
        public static final int slide_in_from_top = 2130968615;
        public static final int slide_out_to_bottom = 2130968619;
        public static final int slide_out_to_top = 2130968622;
    }

    public static final class attr {
        public static final int num = 2130771987;
        public static final int ptrAdapterViewBackground = 2130771984;
        public static final int ptrAnimationStyle = 2130771980;
        public static final int ptrDrawable = 2130771974;
        public static final int ptrDrawableBottom = 2130771986;
        public static final int ptrDrawableEnd = 2130771976;
        public static final int ptrDrawableStart = 2130771975;
        public static final int ptrDrawableTop = 2130771985;
        public static final int ptrHeaderBackground = 2130771969;
        public static final int ptrHeaderSubTextColor = 2130771971;
        public static final int ptrHeaderTextAppearance = 2130771978;
        public static final int ptrHeaderTextColor = 2130771970;
        public static final int ptrListViewExtrasEnabled = 2130771982;
        public static final int ptrMode = 2130771972;
        public static final int ptrOverScroll = 2130771977;
        public static final int ptrRefreshableViewBackground = 2130771968;
        public static final int ptrRotateDrawableWhilePulling = 2130771983;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130771981;
        public static final int ptrShowIndicator = 2130771973;
        public static final int ptrSubHeaderTextAppearance = 2130771979;
    }

    public static final class dimen {
        public static final int header_footer_left_right_padding = 2131165187;
        public static final int header_footer_top_bottom_padding = 2131165188;
        public static final int indicator_corner_radius = 2131165185;
        public static final int indicator_internal_padding = 2131165186;
        public static final int indicator_right_padding = 2131165184;
    }

    public static final class drawable {
        public static final int alphablack = 2130839241;
        public static final int bg_gray = 2130837523;
        public static final int custom_dialog_bg = 2130839239;
        public static final int default_ptr_flip = 2130837559;
        public static final int default_ptr_rotate = 2130837560;
        public static final int ic_launcher = 2130838763;
        public static final int ic_logo = 2130838795;
        public static final int indicator_arrow = 2130838907;
        public static final int indicator_bg_bottom = 2130838908;
        public static final int indicator_bg_top = 2130838909;
        public static final int white = 2130839240;
    }

    public static final class id {
        public static final int btn_cancel = 2131100127;
        public static final int btn_confirm = 2131100128;
        public static final int both = 2131099651;
        public static final int disabled = 2131099648;
        public static final int fl_inner = 2131100421;
        public static final int flip = 2131099656;
        public static final int gridview = 2131099657;
        public static final int imageView1 = 2131099829;
        public static final int manualOnly = 2131099652;
        public static final int progressBar1 = 2131100129;
        public static final int pullDownFromTop = 2131099653;
        public static final int pullFromEnd = 2131099650;
        public static final int pullFromStart = 2131099649;
        public static final int pullUpFromBottom = 2131099654;
        public static final int pull_to_refresh_image = 2131100422;
        public static final int pull_to_refresh_progress = 2131100423;
        public static final int pull_to_refresh_sub_text = 2131100425;
        public static final int pull_to_refresh_text = 2131100424;
        public static final int rotate = 2131099655;
        public static final int scrollview = 2131099659;
        public static final int textView1 = 2131099686;
        public static final int tv_message = 2131100126;
        public static final int tv_title = 2131099700;
        public static final int webview = 2131099658;
    }

    public static final class layout {
        public static final int custom_dialog = 2130903110;
        public static final int custom_notify = 2130903111;
        public static final int custom_toast = 2130903112;
        public static final int pull_to_refresh_header_horizontal = 2130903239;
        public static final int pull_to_refresh_header_vertical = 2130903240;
    }

    public static final class string {
        public static final int app_name = 2131230726;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131230723;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131230725;
        public static final int pull_to_refresh_from_bottom_release_label = 2131230724;
        public static final int pull_to_refresh_pull_label = 2131230720;
        public static final int pull_to_refresh_refreshing_label = 2131230722;
        public static final int pull_to_refresh_release_label = 2131230721;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131296259;
        public static final int AppTheme = 2131296261;
        public static final int CustomDialog = 2131296257;
        public static final int CustomDialog2 = 2131296258;
        public static final int CustomDialogAnim = 2131296256;
        public static final int PopupAnimation = 2131296260;
    }

    public static final class styleable {
        public static final int[] PullToRefresh = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986};
        public static final int PullToRefresh_ptrAdapterViewBackground = 16;
        public static final int PullToRefresh_ptrAnimationStyle = 12;
        public static final int PullToRefresh_ptrDrawable = 6;
        public static final int PullToRefresh_ptrDrawableBottom = 18;
        public static final int PullToRefresh_ptrDrawableEnd = 8;
        public static final int PullToRefresh_ptrDrawableStart = 7;
        public static final int PullToRefresh_ptrDrawableTop = 17;
        public static final int PullToRefresh_ptrHeaderBackground = 1;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 3;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
        public static final int PullToRefresh_ptrHeaderTextColor = 2;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 14;
        public static final int PullToRefresh_ptrMode = 4;
        public static final int PullToRefresh_ptrOverScroll = 9;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 0;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
        public static final int PullToRefresh_ptrShowIndicator = 5;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 11;
        public static final int[] ViewPagerIndicator = {2130771987};
        public static final int ViewPagerIndicator_num = 0;
    }
}
