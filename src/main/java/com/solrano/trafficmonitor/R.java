package com.solrano.trafficmonitor;

public final class R {

    public static final class array {
        public static final int notification_type_name = 2131099650;
        public static final int notification_type_value = 2131099651;
        public static final int type_name = 2131099648;
        public static final int type_value = 2131099649;
    }

    public static final class attr {
    }

    public static final class color {
        public static final int background = 2131165193;
        public static final int dialog_bottom = 2131165189;
        public static final int item_stas = 2131165191;
        public static final int line_color = 2131165186;
        public static final int line_text = 2131165188;
        public static final int monitor_back = 2131165187;
        public static final int tab_menu = 2131165184;
        public static final int text_Line = 2131165192;
        public static final int title_green = 2131165185;
        public static final int transparent = 2131165190;
    }

    public static final class drawable {
        public static final int a_next = 2130837504;
        public static final int a_next_02 = 2130837505;
        public static final int a_next_list = 2130837506;
        public static final int a_on_01 = 2130837507;
        public static final int a_on_02 = 2130837508;
        public static final int a_on_list = 2130837509;
        public static final int back_01 = 2130837510;
        public static final int background = 2130837511;
        public static final int bg_bottom_tran = 2130837512;
        public static final int bg_button_down = 2130837513;
        public static final int bg_button_h = 2130837514;
        public static final int bg_button_h1 = 2130837515;
        public static final int bg_button_h2 = 2130837516;
        public static final int bg_button_h3 = 2130837517;
        public static final int bg_button_j = 2130837518;
        public static final int bg_button_j1 = 2130837519;
        public static final int bg_button_j2 = 2130837520;
        public static final int bg_button_k = 2130837521;
        public static final int bg_button_k1 = 2130837522;
        public static final int bg_button_k2 = 2130837523;
        public static final int bg_button_l = 2130837524;
        public static final int bg_button_l1 = 2130837525;
        public static final int bg_button_l2 = 2130837526;
        public static final int bg_child_selected = 2130837527;
        public static final int bg_img_ad = 2130837528;
        public static final int bg_item_default = 2130837529;
        public static final int bg_item_selecte = 2130837530;
        public static final int bg_list_button = 2130837531;
        public static final int bg_menu_bar = 2130837532;
        public static final int bg_more = 2130837533;
        public static final int bg_mydialog_top = 2130837534;
        public static final int bg_titlebar = 2130837535;
        public static final int border_left_bottom = 2130837536;
        public static final int border_left_top = 2130837537;
        public static final int border_right_bottom = 2130837538;
        public static final int border_right_top = 2130837539;
        public static final int border_tab = 2130837540;
        public static final int border_text = 2130837541;
        public static final int btn_close = 2130837542;
        public static final int btn_close1 = 2130837543;
        public static final int btn_close2 = 2130837544;
        public static final int btn_toggle = 2130837545;
        public static final int btn_toggle_bg = 2130837546;
        public static final int button_dialog = 2130837547;
        public static final int button_return = 2130837548;
        public static final int check_03 = 2130837549;
        public static final int dialog_bottom = 2130837550;
        public static final int dialog_icon = 2130837551;
        public static final int dialog_top = 2130837552;
        public static final int doc = 2130837553;
        public static final int down_group_close = 2130837554;
        public static final int down_group_expand = 2130837555;
        public static final int down_group_finish = 2130837556;
        public static final int down_group_ing = 2130837557;
        public static final int down_progess = 2130837558;
        public static final int down_state_error = 2130837559;
        public static final int down_state_finish = 2130837560;
        public static final int down_state_ing = 2130837561;
        public static final int down_state_stop = 2130837562;
        public static final int g_bar = 2130837563;
        public static final int hao_text = 2130837564;
        public static final int hit_bg = 2130837565;
        public static final int hit_bg1 = 2130837566;
        public static final int i_close = 2130837567;
        public static final int i_close1 = 2130837568;
        public static final int i_open = 2130837569;
        public static final int i_open1 = 2130837570;
        public static final int i_slide = 2130837571;
        public static final int ic_launcher = 2130837572;
        public static final int ico_3g = 2130837573;
        public static final int ico_3g_01 = 2130837574;
        public static final int ico_wifi = 2130837575;
        public static final int ico_wifi_01 = 2130837576;
        public static final int ld_01 = 2130837577;
        public static final int ld_02 = 2130837578;
        public static final int ld_03 = 2130837579;
        public static final int ld_04 = 2130837580;
        public static final int ld_05 = 2130837581;
        public static final int ld_06 = 2130837582;
        public static final int ld_07 = 2130837583;
        public static final int ld_08 = 2130837584;
        public static final int ld_09 = 2130837585;
        public static final int ld_10 = 2130837586;
        public static final int ld_11 = 2130837587;
        public static final int ld_12 = 2130837588;
        public static final int ld_13 = 2130837589;
        public static final int ld_14 = 2130837590;
        public static final int ld_15 = 2130837591;
        public static final int ld_16 = 2130837592;
        public static final int line = 2130837593;
        public static final int list_group_bg = 2130837594;
        public static final int list_group_bg1 = 2130837595;
        public static final int list_group_bg2 = 2130837596;
        public static final int m_icon01 = 2130837597;
        public static final int m_icon02 = 2130837598;
        public static final int m_icon03 = 2130837599;
        public static final int m_icon04 = 2130837600;
        public static final int m_icon05 = 2130837601;
        public static final int m_icon07 = 2130837602;
        public static final int m_icon08 = 2130837603;
        public static final int mb_text = 2130837604;
        public static final int menu_back = 2130837605;
        public static final int more_go = 2130837606;
        public static final int more_listitem_selector = 2130837607;
        public static final int more_opinion = 2130837608;
        public static final int more_software = 2130837609;
        public static final int more_upgrade = 2130837610;
        public static final int pic_01 = 2130837611;
        public static final int pic_02 = 2130837612;
        public static final int pic_03 = 2130837613;
        public static final int pic_04 = 2130837614;
        public static final int pic_default = 2130837615;
        public static final int propose_button = 2130837616;
        public static final int propose_button1 = 2130837617;
        public static final int propose_button2 = 2130837618;
        public static final int rating_a_select = 2130837619;
        public static final int rating_a_unselect = 2130837620;
        public static final int refresh_btn01 = 2130837621;
        public static final int refresh_btn02 = 2130837622;
        public static final int returnbtn_01 = 2130837623;
        public static final int returnbtn_02 = 2130837624;
        public static final int round_1 = 2130837625;
        public static final int round_2 = 2130837626;
        public static final int s_down = 2130837627;
        public static final int s_up = 2130837628;
        public static final int search_box = 2130837629;
        public static final int switchbtn_01 = 2130837630;
        public static final int switchbtn_02 = 2130837631;
        public static final int switchbtn_03 = 2130837632;
        public static final int switchbtn_04 = 2130837633;
        public static final int tab_menu_monitor = 2130837634;
        public static final int tab_menu_network = 2130837635;
        public static final int tab_text_selector = 2130837636;
        public static final int timer_list_selector = 2130837637;
        public static final int title = 2130837638;
        public static final int title_back = 2130837639;
        public static final int traffic_icon = 2130837640;
        public static final int w_box = 2130837641;
        public static final int wifi = 2130837642;
    }

    public static final class id {
        public static final int app_name = 2131296280;
        public static final int begin_monitor = 2131296305;
        public static final int begin_monitor_layout = 2131296304;
        public static final int can_use_stats = 2131296299;
        public static final int can_use_stats_layout = 2131296298;
        public static final int checkupdate = 2131296259;
        public static final int custom_dialog_cancel = 2131296290;
        public static final int custom_dialog_icon = 2131296269;
        public static final int custom_dialog_input1 = 2131296287;
        public static final int custom_dialog_input1_linear = 2131296271;
        public static final int custom_dialog_input2 = 2131296288;
        public static final int custom_dialog_ok = 2131296289;
        public static final int custom_dialog_title = 2131296270;
        public static final int custom_dialog_title_layout = 2131296268;
        public static final int dialog_cancel = 2131296275;
        public static final int dialog_min = 2131296273;
        public static final int dialog_ok = 2131296274;
        public static final int divider = 2131296258;
        public static final int exit_des = 2131296272;
        public static final int feedback = 2131296260;
        public static final int gprs_button = 2131296282;
        public static final int gridView = 2131296286;
        public static final int has_use_stats = 2131296303;
        public static final int has_use_stats_layout = 2131296302;
        public static final int icon_image = 2131296279;
        public static final int image = 2131296276;
        public static final int item_hint_more_ll = 2131296278;
        public static final int listview = 2131296291;
        public static final int main = 2131296256;
        public static final int month_gprs = 2131296295;
        public static final int month_wifi = 2131296296;
        public static final int more = 2131296257;
        public static final int progress = 2131296267;
        public static final int proposal_edittext = 2131296263;
        public static final int proposal_text = 2131296264;
        public static final int skip_button = 2131296292;
        public static final int tab_text = 2131296285;
        public static final int tabsLayout = 2131296284;
        public static final int text = 2131296277;
        public static final int text1 = 2131296266;
        public static final int text5 = 2131296306;
        public static final int text_info = 2131296261;
        public static final int text_title = 2131296265;
        public static final int titlebarc = 2131296262;
        public static final int today_gprs = 2131296293;
        public static final int today_wifi = 2131296294;
        public static final int toggle_button = 2131296307;
        public static final int traffic_stats = 2131296281;
        public static final int warn_image = 2131296297;
        public static final int warn_stats = 2131296301;
        public static final int warn_stats_layout = 2131296300;
        public static final int wifi_button = 2131296283;
    }

    public static final class layout {
        public static final int act_more = 2130903040;
        public static final int act_proposal = 2130903041;
        public static final int down_notify = 2130903042;
        public static final int exit_dialog = 2130903043;
        public static final int grid_item = 2130903044;
        public static final int listitem = 2130903045;
        public static final int main = 2130903046;
        public static final int main_tab = 2130903047;
        public static final int main_tab_tabs = 2130903048;
        public static final int menu_layout = 2130903049;
        public static final int my_dialog = 2130903050;
        public static final int network_control = 2130903051;
        public static final int traffic_monitor = 2130903052;
    }

    public static final class string {
        public static final int app_name = 2131230721;
        public static final int applying_rules = 2131230741;
        public static final int applyrules = 2131230725;
        public static final int clear_log = 2131230740;
        public static final int close = 2131230730;
        public static final int deleting_rules = 2131230743;
        public static final int enternewpass = 2131230750;
        public static final int enterpass = 2131230749;
        public static final int exit = 2131230731;
        public static final int fw_disabled = 2131230733;
        public static final int fw_enabled = 2131230732;
        public static final int hello = 2131230720;
        public static final int help = 2131230729;
        public static final int help_dialog_text = 2131230766;
        public static final int log_cleared = 2131230738;
        public static final int log_disabled = 2131230735;
        public static final int log_enabled = 2131230734;
        public static final int log_was_disabled = 2131230737;
        public static final int log_was_enabled = 2131230736;
        public static final int menu_download = 2131230767;
        public static final int menu_exit = 2131230769;
        public static final int menu_more = 2131230768;
        public static final int mode_blacklist = 2131230759;
        public static final int mode_header = 2131230757;
        public static final int mode_whitelist = 2131230758;
        public static final int nullstr = 2131230770;
        public static final int pass_titleget = 2131230748;
        public static final int pass_titleset = 2131230747;
        public static final int passdefined = 2131230751;
        public static final int passerror = 2131230753;
        public static final int passremoved = 2131230752;
        public static final int please_wait = 2131230756;
        public static final int purgerules = 2131230727;
        public static final int reading_apps = 2131230755;
        public static final int rules_applied = 2131230744;
        public static final int rules_deleted = 2131230746;
        public static final int rules_saved = 2131230745;
        public static final int saverules = 2131230726;
        public static final int saving_rules = 2131230742;
        public static final int setpwd = 2131230728;
        public static final int show_log = 2131230739;
        public static final int showrules = 2131230724;
        public static final int title_disabled = 2131230723;
        public static final int title_enabled = 2131230722;
        public static final int toast_bin_installed = 2131230760;
        public static final int toast_disabled = 2131230763;
        public static final int toast_enabled = 2131230761;
        public static final int toast_error_disabling = 2131230764;
        public static final int toast_error_enabling = 2131230762;
        public static final int traffic = 2131230765;
        public static final int working = 2131230754;
    }

    public static final class xml {
        public static final int set = 2130968576;
    }

    public static final class raw {
        public static final int busybox_g1 = 2131034112;
        public static final int iptables_armv5 = 2131034113;
    }
}
