package com.dorvolio.umeng;

public final class R {
    public static final class styleable {
        public static final int[] ActionBar = {
                2130771969, 2130771971, 2130771972, 2130771973,
                2130771974, 2130771975, 2130771976, 2130771977,
                2130771978, 2130771979, 2130771980, 2130771981,
                2130771982, 2130771983, 2130771984, 2130771985,
                2130771986, 2130771987, 2130771988, 2130771989,
                2130771990, 2130771991, 2130771992, 2130771993,
                2130771994, 2130771995, 2130772052
        };
        /**
         * <p/>
         * This symbol is the offset where the {@link attr#title}
         * attribute's value can be found in the {@link #ActionBar} array.
         */
        public static final int ActionBar_title = 1;
        public static final int[] board_column = {
                2130772255
        };
        /**
         * Offset of the {@link attr#column} attribute's value in the {@link #board_column} array.
         */
        public static final int board_column_column = 0;
    }

    public static final class style {
        public static final int ACPLDialog = 2131427463;
        public static final int Theme_UMDefault = 2131427581;
        public static final int Theme_UMDialog = 2131427582;
        public static final int umeng_socialize_action_bar_item_im = 2131427674;
        public static final int umeng_socialize_action_bar_item_tv = 2131427675;
        public static final int umeng_socialize_action_bar_itemlayout = 2131427676;
        public static final int umeng_socialize_divider = 2131427677;
        public static final int umeng_socialize_edit_padding = 2131427678;
        public static final int umeng_socialize_list_item = 2131427679;
        public static final int umeng_socialize_popup_dialog = 2131427680;
    }

    public static final class string {
        public static final int app_name = 2131165346;
        public static final int facebook_app_id = 2131165397;
        public static final int umeng_auth_title = 2131165545;
        public static final int umeng_check_alipay = 2131165546;
        public static final int umeng_check_fb = 2131165547;
        public static final int umeng_check_qq = 2131165548;
        public static final int umeng_check_sign = 2131165549;
        public static final int umeng_check_sina = 2131165550;
        public static final int umeng_check_title = 2131165551;
        public static final int umeng_check_vk = 2131165552;
        public static final int umeng_check_wx = 2131165553;
        public static final int umeng_choose_style = 2131165554;
        public static final int umeng_delauth_title = 2131165555;
        public static final int umeng_example_home_btn_plus = 2131165556;
        public static final int umeng_getinfo_title = 2131165557;
        public static final int umeng_home_title = 2131165558;
        public static final int umeng_home_update = 2131165559;
        public static final int umeng_menu_title = 2131165560;
        public static final int umeng_share_title = 2131165561;
        public static final int umeng_sharebutton_copy = 2131165562;
        public static final int umeng_sharebutton_copyurl = 2131165563;
        public static final int umeng_socialize_cancel_btn_str = 2131165564;
        public static final int umeng_socialize_content_hint = 2131165565;
        public static final int umeng_socialize_female = 2131165566;
        public static final int umeng_socialize_mail = 2131165567;
        public static final int umeng_socialize_male = 2131165568;
        public static final int umeng_socialize_send_btn_str = 2131165569;
        public static final int umeng_socialize_share = 2131165570;
        public static final int umeng_socialize_sharetodouban = 2131165571;
        public static final int umeng_socialize_sharetolinkin = 2131165572;
        public static final int umeng_socialize_sharetorenren = 2131165573;
        public static final int umeng_socialize_sharetosina = 2131165574;
        public static final int umeng_socialize_sharetotencent = 2131165575;
        public static final int umeng_socialize_sharetotwitter = 2131165576;
        public static final int umeng_socialize_sina = 2131165577;
        public static final int umeng_socialize_sms = 2131165578;
        public static final int umeng_socialize_text_add_custom_platform = 2131165579;
        public static final int umeng_socialize_text_alipay_key = 2131165580;
        public static final int umeng_socialize_text_dingding_key = 2131165581;
        public static final int umeng_socialize_text_douban_key = 2131165582;
        public static final int umeng_socialize_text_dropbox_key = 2131165583;
        public static final int umeng_socialize_text_evernote_key = 2131165584;
        public static final int umeng_socialize_text_facebook_key = 2131165585;
        public static final int umeng_socialize_text_facebookmessager_key = 2131165586;
        public static final int umeng_socialize_text_flickr_key = 2131165587;
        public static final int umeng_socialize_text_foursquare_key = 2131165588;
        public static final int umeng_socialize_text_googleplus_key = 2131165589;
        public static final int umeng_socialize_text_instagram_key = 2131165590;
        public static final int umeng_socialize_text_kakao_key = 2131165591;
        public static final int umeng_socialize_text_laiwangdynamic_key = 2131165592;
        public static final int umeng_socialize_text_line_key = 2131165593;
        public static final int umeng_socialize_text_linkedin_key = 2131165594;
        public static final int umeng_socialize_text_more_key = 2131165595;
        public static final int umeng_socialize_text_pinterest_key = 2131165596;
        public static final int umeng_socialize_text_pocket_key = 2131165597;
        public static final int umeng_socialize_text_qq_key = 2131165598;
        public static final int umeng_socialize_text_qq_zone_key = 2131165599;
        public static final int umeng_socialize_text_renren_key = 2131165600;
        public static final int umeng_socialize_text_sina_key = 2131165601;
        public static final int umeng_socialize_text_tencent_key = 2131165602;
        public static final int umeng_socialize_text_tumblr_key = 2131165603;
        public static final int umeng_socialize_text_twitter_key = 2131165604;
        public static final int umeng_socialize_text_vkontakte_key = 2131165605;
        public static final int umeng_socialize_text_waitting_share = 2131165606;
        public static final int umeng_socialize_text_weixin_circle_key = 2131165607;
        public static final int umeng_socialize_text_weixin_fav_key = 2131165608;
        public static final int umeng_socialize_text_weixin_key = 2131165609;
        public static final int umeng_socialize_text_wenxin_fav = 2131165610;
        public static final int umeng_socialize_text_whatsapp_key = 2131165611;
        public static final int umeng_socialize_text_ydnote_key = 2131165612;
        public static final int umeng_socialize_text_yixin_key = 2131165613;
        public static final int umeng_socialize_text_yixincircle_key = 2131165614;
        public static final int umeng_update_content = 2131165615;
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2130903168;
        public static final int umeng_socialize_oauth_dialog = 2130903173;
        public static final int umeng_socialize_share = 2130903174;
    }

    public static final class id {
        public static final int progress_bar_parent = 2131624375;
        public static final int root = 2131624376;
        public static final int socialize_image_view = 2131624362;
        public static final int socialize_text_view = 2131624363;
        public static final int umeng_back = 2131624370;
        public static final int umeng_del = 2131624384;
        public static final int umeng_image_edge = 2131624381;
        public static final int umeng_share_btn = 2131624371;
        public static final int umeng_share_icon = 2131624382;
        public static final int umeng_socialize_follow = 2131624372;
        public static final int umeng_socialize_follow_check = 2131624373;
        public static final int umeng_socialize_share_bottom_area = 2131624380;
        public static final int umeng_socialize_share_edittext = 2131624378;
        public static final int umeng_socialize_share_titlebar = 2131624377;
        public static final int umeng_socialize_share_word_num = 2131624379;
        public static final int umeng_socialize_titlebar = 2131624368;
        public static final int umeng_title = 2131624369;
        public static final int umeng_web_title = 2131624383;
        public static final int webView = 2131624374;
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2130837959;
        public static final int umeng_socialize_btn_bg = 2130837960;
        public static final int umeng_socialize_copy = 2130837961;
        public static final int umeng_socialize_copyurl = 2130837962;
        public static final int umeng_socialize_delete = 2130837963;
        public static final int umeng_socialize_edit_bg = 2130837964;
        public static final int umeng_socialize_fav = 2130837965;
        public static final int umeng_socialize_menu_default = 2130837966;
        public static final int umeng_socialize_more = 2130837967;
        public static final int umeng_socialize_qq = 2130837968;
        public static final int umeng_socialize_qzone = 2130837969;
        public static final int umeng_socialize_share_music = 2130837970;
        public static final int umeng_socialize_share_video = 2130837971;
        public static final int umeng_socialize_share_web = 2130837972;
        public static final int umeng_socialize_sina = 2130837973;
        public static final int umeng_socialize_sms = 2130837974;
        public static final int umeng_socialize_wechat = 2130837975;
        public static final int umeng_socialize_wxcircle = 2130837976;
    }

    public static final class dimen {
        public static final int actionbar_height = 2131361861;
        public static final int actionbar_item_height = 2131361862;
        public static final int actionbar_item_width = 2131361863;
        public static final int alphabet_size = 2131361865;
        public static final int body_padding_large = 2131361874;
        public static final int body_padding_medium = 2131361875;
        public static final int speaker_image_padding = 2131362046;
        public static final int speaker_image_size = 2131362047;
        public static final int text_size_large = 2131362058;
        public static final int text_size_medium = 2131362059;
        public static final int text_size_small = 2131362060;
        public static final int text_size_xlarge = 2131362061;
        public static final int titlebar = 2131362062;
        public static final int umeng_socialize_pad_window_height = 2131362066;
        public static final int umeng_socialize_pad_window_width = 2131362067;
        public static final int vendor_image_size = 2131362068;
    }

    public static final class color {
        public static final int umeng_background = 2131558557;
        public static final int umeng_black = 2131558558;
        public static final int umeng_blue = 2131558559;
        public static final int umeng_divide = 2131558560;
        public static final int umeng_socialize_color_group = 2131558561;
        public static final int umeng_socialize_comments_bg = 2131558562;
        public static final int umeng_socialize_divider = 2131558563;
        public static final int umeng_socialize_edit_bg = 2131558564;
        public static final int umeng_socialize_grid_divider_line = 2131558565;
        public static final int umeng_socialize_list_item_bgcolor = 2131558566;
        public static final int umeng_socialize_list_item_textcolor = 2131558567;
        public static final int umeng_socialize_shareactivity = 2131558568;
        public static final int umeng_socialize_shareactivitydefault = 2131558569;
        public static final int umeng_socialize_text_friends_list = 2131558570;
        public static final int umeng_socialize_text_share_content = 2131558571;
        public static final int umeng_socialize_text_time = 2131558572;
        public static final int umeng_socialize_text_title = 2131558573;
        public static final int umeng_socialize_text_ucenter = 2131558574;
        public static final int umeng_socialize_ucenter_bg = 2131558575;
        public static final int umeng_socialize_web_bg = 2131558576;
        public static final int umeng_text_color = 2131558577;
        public static final int umeng_white = 2131558578;
    }

    public static final class attr {
        public static final int column = 2130772255;
        public static final int title = 2130771971;
    }
}
