package com.jl.qm.huawei;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int x_appear_to_left = 0x7f010000;
        public static int x_appear_to_right = 0x7f010001;
        public static int x_disappear_to_left = 0x7f010002;
        public static int x_disappear_to_right = 0x7f010003;

        private anim() {
        }
    }

    public static final class color {
        public static int blue_grey_500 = 0x7f040003;
        public static int blue_grey_600 = 0x7f040004;
        public static int blue_grey_700 = 0x7f040005;
        public static int blue_grey_800 = 0x7f040006;
        public static int blue_grey_900 = 0x7f040007;
        public static int colorAccent = 0x7f040008;
        public static int colorPrimary = 0x7f040009;
        public static int colorPrimaryDark = 0x7f04000a;
        public static int colorPrimaryVariant = 0x7f04000b;
        public static int x_appDarkGrey = 0x7f040027;
        public static int x_backbtn = 0x7f040028;
        public static int x_background_gray = 0x7f040029;
        public static int x_btn_blue = 0x7f04002a;
        public static int x_con_dialogblack = 0x7f04002b;
        public static int x_cut_line_gray = 0x7f04002c;
        public static int x_exit_bg = 0x7f04002d;
        public static int x_exit_btn_gray = 0x7f04002e;
        public static int x_line_gray = 0x7f04002f;
        public static int x_login_findpwd = 0x7f040030;
        public static int x_login_namepwd = 0x7f040031;
        public static int x_login_register_faststart = 0x7f040032;
        public static int x_red = 0x7f040033;
        public static int x_red_text = 0x7f040034;
        public static int x_theme_color = 0x7f040035;
        public static int x_tip_yellow = 0x7f040036;
        public static int x_title_blue = 0x7f040037;
        public static int x_txt_gray = 0x7f040038;
        public static int x_txt_gray2 = 0x7f040039;
        public static int x_txt_gray3 = 0x7f04003a;
        public static int x_userlist_hint = 0x7f04003b;
        public static int x_white = 0x7f04003c;

        private color() {
        }
    }

    public static final class dimen {
        public static int fragment_horizontal_margin = 0x7f05002d;
        public static int fragment_vertical_margin = 0x7f05002e;
        public static int x_autologin_textsize = 0x7f050041;
        public static int x_common_textsize_l = 0x7f050042;
        public static int x_common_textsize_m = 0x7f050043;
        public static int x_common_textsize_s = 0x7f050044;
        public static int x_common_title_height = 0x7f050045;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int ageicon = 0x7f060001;
        public static int bg = 0x7f060002;
        public static int checkbox_01 = 0x7f060003;
        public static int denglu = 0x7f060004;
        public static int ditu_01 = 0x7f060009;
        public static int ditu_02 = 0x7f06000a;
        public static int ditu_03 = 0x7f06000b;
        public static int eu_screen_background = 0x7f06000d;
        public static int ic_launcher = 0x7f06005f;
        public static int iugsdk_icon = 0x7f060060;
        public static int qk_game_load01 = 0x7f06006d;
        public static int qk_game_load02 = 0x7f06006e;
        public static int qk_game_load03 = 0x7f06006f;
        public static int qk_game_load04 = 0x7f060070;
        public static int qk_game_load05 = 0x7f060071;
        public static int qk_game_load06 = 0x7f060072;
        public static int qk_game_load07 = 0x7f060073;
        public static int qk_game_load08 = 0x7f060074;
        public static int qk_game_loadbg = 0x7f060075;
        public static int qk_game_loading = 0x7f060076;
        public static int sekuai = 0x7f060077;
        public static int splash = 0x7f060078;
        public static int splash_p = 0x7f060079;
        public static int textview_border = 0x7f06007a;
        public static int x_c_payco = 0x7f06007c;
        public static int x_c_weixin = 0x7f06007d;
        public static int x_c_xmpay = 0x7f06007e;
        public static int x_c_zfb = 0x7f06007f;
        public static int x_common_corners_bg = 0x7f060080;
        public static int x_common_input_clear = 0x7f060081;
        public static int x_common_inputbox = 0x7f060082;
        public static int x_common_password = 0x7f060083;
        public static int x_common_vertical_divider = 0x7f060084;
        public static int x_corner_button = 0x7f060085;
        public static int x_corner_login_bg = 0x7f060086;
        public static int x_corner_title = 0x7f060087;
        public static int x_login_hidepwd = 0x7f060088;
        public static int x_login_showpwd = 0x7f060089;
        public static int x_login_user = 0x7f06008a;
        public static int x_pay_slt = 0x7f06008b;
        public static int x_r_close = 0x7f06008c;
        public static int x_register_iphone = 0x7f06008d;
        public static int x_s_corner_white_gray = 0x7f06008e;

        private drawable() {
        }
    }

    public static final class id {
        public static int fragmeLayout = 0x7f080075;
        public static int img_age = 0x7f08007a;
        public static int img_back = 0x7f08007d;
        public static int loginBtn = 0x7f080085;
        public static int mylayout = 0x7f08008f;
        public static int qk_img_loading = 0x7f08009e;
        public static int txUpdate = 0x7f0800cf;
        public static int updateProgress = 0x7f0800dc;
        public static int videoView = 0x7f0800dd;
        public static int x_login_faststart = 0x7f0800e0;
        public static int x_login_findpwd = 0x7f0800e1;
        public static int x_login_go = 0x7f0800e2;
        public static int x_login_register = 0x7f0800e3;
        public static int x_login_showpwd = 0x7f0800e4;
        public static int x_login_showpwdImg = 0x7f0800e5;
        public static int x_login_username = 0x7f0800e6;
        public static int x_login_userpwd = 0x7f0800e7;
        public static int x_login_view = 0x7f0800e8;
        public static int x_pay_back = 0x7f0800e9;
        public static int x_pay_c_name = 0x7f0800ea;
        public static int x_pay_gv_rl_bg = 0x7f0800eb;
        public static int x_pay_img = 0x7f0800ec;
        public static int x_pay_main = 0x7f0800ed;
        public static int x_pay_slt = 0x7f0800ee;
        public static int x_pay_view = 0x7f0800ef;
        public static int x_paybtn = 0x7f0800f0;
        public static int x_paygridview = 0x7f0800f1;
        public static int x_payhelpabout = 0x7f0800f2;
        public static int x_paymaintitle = 0x7f0800f3;
        public static int x_payorderinfo = 0x7f0800f4;
        public static int x_payorderinfomsg = 0x7f0800f5;
        public static int x_register_name = 0x7f0800f6;
        public static int x_register_pwd = 0x7f0800f7;
        public static int x_register_user_back = 0x7f0800f8;
        public static int x_register_user_go = 0x7f0800f9;
        public static int x_register_user_jump = 0x7f0800fa;
        public static int x_register_user_view = 0x7f0800fb;
        public static int x_regu_showpwd = 0x7f0800fc;
        public static int x_regu_showpwdImg = 0x7f0800fd;
        public static int x_rl_iv = 0x7f0800fe;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0a0001;
        public static int activity_splash = 0x7f0a0002;
        public static int qk_game_view_loading = 0x7f0a0026;
        public static int x_login_view = 0x7f0a0028;
        public static int x_pay = 0x7f0a0029;
        public static int x_pay_grid_item = 0x7f0a002a;
        public static int x_pay_gridview = 0x7f0a002b;
        public static int x_pay_main_layout = 0x7f0a002c;
        public static int x_register_user_view = 0x7f0a002d;
        public static int x_user_login = 0x7f0a002e;

        private layout() {
        }
    }

    public static final class string {
        public static int action_sign_in = 0x7f0c0000;
        public static int action_sign_in_short = 0x7f0c0001;
        public static int apk_login_tips_1 = 0x7f0c0025;
        public static int apk_login_verifyTip = 0x7f0c0027;
        public static int app_name = 0x7f0c0053;
        public static int invalid_password = 0x7f0c0099;
        public static int invalid_username = 0x7f0c009a;
        public static int kilobytes_per_second = 0x7f0c009b;
        public static int login_bg_content = 0x7f0c009c;
        public static int login_failed = 0x7f0c009d;
        public static int logo_pic = 0x7f0c009e;
        public static int notification_download_complete = 0x7f0c00a0;
        public static int notification_download_failed = 0x7f0c00a1;
        public static int prompt_email = 0x7f0c00a7;
        public static int prompt_password = 0x7f0c00a8;
        public static int quick_product_code = 0x7f0c00a9;
        public static int quick_product_key = 0x7f0c00aa;
        public static int state_completed = 0x7f0c00af;
        public static int state_connecting = 0x7f0c00b0;
        public static int state_downloading = 0x7f0c00b1;
        public static int state_failed = 0x7f0c00b2;
        public static int state_failed_cancelled = 0x7f0c00b3;
        public static int state_failed_fetching_url = 0x7f0c00b4;
        public static int state_failed_sdcard_full = 0x7f0c00b5;
        public static int state_failed_unlicensed = 0x7f0c00b6;
        public static int state_fetching_url = 0x7f0c00b7;
        public static int state_idle = 0x7f0c00b8;
        public static int state_paused_by_request = 0x7f0c00b9;
        public static int state_paused_network_setup_failure = 0x7f0c00ba;
        public static int state_paused_network_unavailable = 0x7f0c00bb;
        public static int state_paused_roaming = 0x7f0c00bc;
        public static int state_paused_sdcard_unavailable = 0x7f0c00bd;
        public static int state_paused_wifi_disabled = 0x7f0c00be;
        public static int state_paused_wifi_unavailable = 0x7f0c00bf;
        public static int state_unknown = 0x7f0c00c0;
        public static int time_remaining = 0x7f0c00c2;
        public static int time_remaining_notification = 0x7f0c00c3;
        public static int tx_game_id = 0x7f0c00c5;
        public static int tx_qudao_id = 0x7f0c00c6;
        public static int welcome = 0x7f0c00c7;
        public static int x_auto_login_failed = 0x7f0c00c8;
        public static int x_autologin_changeuser = 0x7f0c00c9;
        public static int x_autologin_useer = 0x7f0c00ca;
        public static int x_backto = 0x7f0c00cb;
        public static int x_backto_login = 0x7f0c00cc;
        public static int x_bind_fail = 0x7f0c00cd;
        public static int x_bind_suc = 0x7f0c00ce;
        public static int x_bindphone_des = 0x7f0c00cf;
        public static int x_bindphone_go = 0x7f0c00d0;
        public static int x_common_hint_phonenumber = 0x7f0c00d1;
        public static int x_confirm_cancel = 0x7f0c00d2;
        public static int x_confirm_ok = 0x7f0c00d3;
        public static int x_confirm_title = 0x7f0c00d4;
        public static int x_exit_cancel = 0x7f0c00d5;
        public static int x_exit_tip = 0x7f0c00d6;
        public static int x_exit_title = 0x7f0c00d7;
        public static int x_f_center = 0x7f0c00d8;
        public static int x_f_libao = 0x7f0c00d9;
        public static int x_f_switch = 0x7f0c00da;
        public static int x_fastlogin_accout = 0x7f0c00db;
        public static int x_fastlogin_accout_fail = 0x7f0c00dc;
        public static int x_fastlogin_pwd = 0x7f0c00dd;
        public static int x_findpwd_des = 0x7f0c00de;
        public static int x_findpwd_help_phone = 0x7f0c00df;
        public static int x_findpwd_help_qq = 0x7f0c00e0;
        public static int x_findpwd_help_title = 0x7f0c00e1;
        public static int x_findpwd_help_website = 0x7f0c00e2;
        public static int x_findpwd_helpfind = 0x7f0c00e3;
        public static int x_findpwd_phone_getcode_go = 0x7f0c00e4;
        public static int x_findpwd_phone_setpwd_go = 0x7f0c00e5;
        public static int x_findpwd_phone_setpwd_pwd = 0x7f0c00e6;
        public static int x_findpwd_phone_setpwd_title = 0x7f0c00e7;
        public static int x_findpwd_phone_setpwd_verify = 0x7f0c00e8;
        public static int x_findpwd_phone_title = 0x7f0c00e9;
        public static int x_findpwd_phonefind = 0x7f0c00ea;
        public static int x_function_not_impl = 0x7f0c00eb;
        public static int x_get_smscode_suc = 0x7f0c00ec;
        public static int x_jump_register_phone = 0x7f0c00ed;
        public static int x_jump_register_user = 0x7f0c00ee;
        public static int x_loading = 0x7f0c00ef;
        public static int x_login_des = 0x7f0c00f0;
        public static int x_login_fail = 0x7f0c00f1;
        public static int x_login_findpwd = 0x7f0c00f2;
        public static int x_login_firststart = 0x7f0c00f3;
        public static int x_login_go = 0x7f0c00f4;
        public static int x_login_register = 0x7f0c00f5;
        public static int x_login_suc = 0x7f0c00f6;
        public static int x_login_username = 0x7f0c00f7;
        public static int x_login_userpwd = 0x7f0c00f8;
        public static int x_need_login = 0x7f0c00f9;
        public static int x_pay_fail = 0x7f0c00fa;
        public static int x_pay_login_tip = 0x7f0c00fb;
        public static int x_pay_method_tip = 0x7f0c00fc;
        public static int x_pay_no_login = 0x7f0c00fd;
        public static int x_pay_select_tip = 0x7f0c00fe;
        public static int x_pay_suc = 0x7f0c00ff;
        public static int x_pay_t_alipay = 0x7f0c0100;
        public static int x_pay_t_union = 0x7f0c0101;
        public static int x_pay_t_weixin = 0x7f0c0102;
        public static int x_pay_t_xcoin = 0x7f0c0103;
        public static int x_pay_t_xcoin_tip = 0x7f0c0104;
        public static int x_paybtn = 0x7f0c0105;
        public static int x_payhelp = 0x7f0c0106;
        public static int x_paynum = 0x7f0c0107;
        public static int x_payordertype = 0x7f0c0108;
        public static int x_paytitle = 0x7f0c0109;
        public static int x_phonecode = 0x7f0c010a;
        public static int x_phonenumber = 0x7f0c010b;
        public static int x_plugin_install = 0x7f0c010c;
        public static int x_real_id_hint = 0x7f0c010d;
        public static int x_real_name_hint = 0x7f0c010e;
        public static int x_realname_auth_fail = 0x7f0c010f;
        public static int x_realname_auth_suc = 0x7f0c0110;
        public static int x_realname_des = 0x7f0c0111;
        public static int x_realname_go = 0x7f0c0112;
        public static int x_register_fail = 0x7f0c0113;
        public static int x_register_go = 0x7f0c0114;
        public static int x_register_invalid_name_tip = 0x7f0c0115;
        public static int x_register_nametip = 0x7f0c0116;
        public static int x_register_phone_des = 0x7f0c0117;
        public static int x_register_phone_send = 0x7f0c0118;
        public static int x_register_pwdtip = 0x7f0c0119;
        public static int x_register_suc = 0x7f0c011a;
        public static int x_register_user_des = 0x7f0c011b;
        public static int x_resetpwd_fail = 0x7f0c011c;
        public static int x_resetpwd_suc = 0x7f0c011d;
        public static int x_send_smscode_fail = 0x7f0c011e;
        public static int x_updatast = 0x7f0c011f;
        public static int x_user_list_title = 0x7f0c0120;
        public static int x_usercenter = 0x7f0c0121;
        public static int x_verify_fail = 0x7f0c0122;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f0d0000;
        public static int TxFullScreenTheme = 0x7f0d002f;
        public static int X_AlertDialog_Exit = 0x7f0d0032;
        public static int eu_button_common_orange = 0x7f0d0033;
        public static int qk_game_style_loading = 0x7f0d0034;
        public static int x_account_list = 0x7f0d0035;
        public static int x_account_list_Divider = 0x7f0d0036;
        public static int x_account_list_Divider_Horizontal = 0x7f0d0037;
        public static int x_autologin_dialog_anim = 0x7f0d0038;
        public static int x_but_common = 0x7f0d0039;
        public static int x_common_divide = 0x7f0d003a;
        public static int x_common_horizontal_view = 0x7f0d003b;
        public static int x_common_title = 0x7f0d003c;
        public static int x_common_vertical_view = 0x7f0d003d;
        public static int x_eighteensp = 0x7f0d003e;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 0x7f0f0000;
        public static int data_extraction_rules = 0x7f0f0001;
        public static int file_paths = 0x7f0f0002;
        public static int network_security_config = 0x7f0f0003;

        private xml() {
        }
    }
}
