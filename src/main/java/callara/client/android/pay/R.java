package callara.client.android.pay;

public final class R {

	public final static class color {
		public final static int bg_color = 0x7f0c0009;

		public final static int bg_setting_right_text = 0x7f0c000a;

		public final static int black = 0x7f0c000b;

		public final static int citem_tx_color = 0x7f0c0045;

		public final static int item_left_color = 0x7f0c00a3;

		public final static int oreder_success = 0x7f0c00b2;

		public final static int possible_result_points = 0x7f0c00b7;

		public final static int red = 0x7f0c00ba;

		public final static int result_view = 0x7f0c00bb;

		public final static int setting_tx_color = 0x7f0c00be;

		public final static int transparent = 0x7f0c00e7;

		public final static int tv_color_stream = 0x7f0c00ec;

		public final static int tx_color = 0x7f0c00ed;

		public final static int viewfinder_frame = 0x7f0c00f3;

		public final static int viewfinder_mask = 0x7f0c00f4;

		public final static int white = 0x7f0c00fd;

		public final static int white_gray = 0x7f0c00fe;
	}

	public final static class drawable {
		public final static int account_number_cancel = 0x7f020007;

		public final static int addressbar_refresh = 0x7f020016;

		public final static int back = 0x7f02002b;

		public final static int back_on = 0x7f02002c;

		public final static int bg_details_down = 0x7f020033;

		public final static int bg_details_up = 0x7f020034;

		public final static int bg_edit_text = 0x7f020035;

		public final static int bg_title = 0x7f020042;

		public final static int bg_top_back = 0x7f020043;

		public final static int bg_top_back_on = 0x7f020044;

		public final static int bg_top_bar = 0x7f020045;

		public final static int bg_wallet = 0x7f020047;

		public final static int bg_wallet_up = 0x7f020048;

		public final static int bounced_black_bg = 0x7f02004f;

		public final static int btn_cancel = 0x7f020053;

		public final static int btn_top = 0x7f020059;

		public final static int btn_top_back = 0x7f02005a;

		public final static int btn_top_shared = 0x7f02005b;

		public final static int button_02_choose = 0x7f020067;

		public final static int button_02_default = 0x7f020068;

		public final static int button_rromp_bg = 0x7f02006c;

		public final static int button_rromp_press_left = 0x7f02006d;

		public final static int color_off = 0x7f02065e;

		public final static int color_on = 0x7f02065f;

		public final static int details_bg_on = 0x7f020184;

		public final static int details_bg_under = 0x7f020185;

		public final static int details_bg_white = 0x7f020186;

		public final static int ic_vouchers_arrow = 0x7f020308;

		public final static int icon = 0x7f02030b;

		public final static int icon_arrow_03 = 0x7f02030d;

		public final static int icon_back = 0x7f02030e;

		public final static int icon_buttom_scan = 0x7f020317;

		public final static int icon_cancel = 0x7f020319;

		public final static int icon_flicking_default = 0x7f020328;

		public final static int icon_input_box_delete = 0x7f02032d;

		public final static int icon_more_scan = 0x7f02033b;

		public final static int icon_pay_color = 0x7f02033f;

		public final static int icon_pay_successful = 0x7f020340;

		public final static int icon_pen = 0x7f020341;

		public final static int icon_qq_color = 0x7f02034a;

		public final static int icon_question = 0x7f02034f;

		public final static int icon_scan = 0x7f02035a;

		public final static int icon_wechat_color = 0x7f020374;

		public final static int line_rromp = 0x7f0203a4;

		public final static int micro_pay_ = 0x7f02041a;

		public final static int micropay_help_qq = 0x7f02041b;

		public final static int micropay_help_weixin = 0x7f02041c;

		public final static int micropay_help_zfb = 0x7f02041d;

		public final static int more_text_clicked_background = 0x7f020422;

		public final static int my_process_loading = 0x7f02042b;

		public final static int n_code_bg = 0x7f02042d;

		public final static int n_code_blue_bg = 0x7f02042e;

		public final static int n_code_green_bg = 0x7f02042f;

		public final static int n_icon_rotating = 0x7f020430;

		public final static int n_icon_share = 0x7f020431;

		public final static int n_icon_share_on = 0x7f020432;

		public final static int n_info_bottom_bg = 0x7f020433;

		public final static int n_info_bottom_bg_up = 0x7f020434;

		public final static int n_line = 0x7f020435;

		public final static int n_pay_right = 0x7f020436;

		public final static int n_pay_weixin = 0x7f020437;

		public final static int n_right_select = 0x7f020438;

		public final static int n_top_buttom = 0x7f020439;

		public final static int n_top_buttom_on = 0x7f02043a;

		public final static int pay_bar_bg = 0x7f02045d;

		public final static int pay_bar_choose = 0x7f02045e;

		public final static int pay_text_color = 0x7f02045f;

		public final static int process_loading = 0x7f0204ee;

		public final static int qq = 0x7f020505;

		public final static int qq_logo = 0x7f020506;

		public final static int qq_scan_logo = 0x7f020508;

		public final static int sm_qq = 0x7f0205df;

		public final static int sm_wx = 0x7f0205e0;

		public final static int sm_zfb = 0x7f0205e1;

		public final static int text_clicked_background = 0x7f02060b;

		public final static int title_bg = 0x7f020617;

		public final static int wx = 0x7f020653;

		public final static int wx_logo = 0x7f020654;

		public final static int wx_scan_logo = 0x7f020655;

		public final static int zfb = 0x7f020656;

		public final static int zfb_logo = 0x7f020657;

		public final static int zfb_scan_logo = 0x7f020658;

		public final static int zx_code_line = 0x7f020659;
	}

	public final static class dimen {
		public final static int about_top_height = 0x7f08001b;

		public final static int activity_add_coupon_iv_img = 0x7f080000;

		public final static int activity_horizontal_margin = 0x7f08004f;

		public final static int activity_order_details_item_height = 0x7f08001c;

		public final static int activity_order_details_item_height_1 = 0x7f08001d;

		public final static int activity_order_suceess_height = 0x7f08001e;

		public final static int activity_pay_margin_top = 0x7f08003d;

		public final static int activity_pindding_bottom = 0x7f08001f;

		public final static int activity_pindding_top = 0x7f080020;

		public final static int activity_vertical_margin = 0x7f08005b;

		public final static int bottom_qrcode_width = 0x7f08003e;

		public final static int bottom_size = 0x7f080001;

		public final static int bottom_text_size_small = 0x7f080002;

		public final static int bottombar_height = 0x7f080003;

		public final static int bottombar_text_size = 0x7f08003f;

		public final static int button_height = 0x7f080004;

		public final static int button_login_height = 0x7f080021;

		public final static int button_pay_height = 0x7f080005;

		public final static int button_pay_result_bottom = 0x7f080022;

		public final static int button_pay_result_height = 0x7f080023;

		public final static int button_textsize = 0x7f080006;

		public final static int coupon_detail_text_size = 0x7f080024;

		public final static int coupon_listview_height = 0x7f080055;

		public final static int coupon_listview_item_bottom = 0x7f080025;

		public final static int coupon_listview_item_img_hight = 0x7f080026;

		public final static int coupon_listview_item_img_margin = 0x7f080027;

		public final static int coupon_listview_item_img_width = 0x7f080028;

		public final static int coupon_listview_item_iv_coupon_check_hight = 0x7f080029;

		public final static int coupon_listview_item_iv_coupon_check_width = 0x7f08002a;

		public final static int coupon_listview_item_top = 0x7f08002b;

		public final static int coupon_listview_item_tv_money = 0x7f080007;

		public final static int coupon_listview_item_tv_size = 0x7f08002c;

		public final static int framelayout_height = 0x7f080008;

		public final static int gap_small = 0x7f080056;

		public final static int guide_height = 0x7f080040;

		public final static int guide_size = 0x7f080041;

		public final static int guide_size_input = 0x7f080042;

		public final static int guide_top = 0x7f080043;

		public final static int guide_top_height = 0x7f080009;

		public final static int image_marginBottom = 0x7f080053;

		public final static int image_margin_top = 0x7f08002d;

		public final static int introd_botm_height = 0x7f08000a;

		public final static int introd_title = 0x7f08000b;

		public final static int introd_title1 = 0x7f08000c;

		public final static int introd_top_height = 0x7f08000d;

		public final static int item_size = 0x7f08000e;

		public final static int keyborad_height = 0x7f08000f;

		public final static int layout_left = 0x7f08002e;

		public final static int layout_n_line_margin_left = 0x7f08002f;

		public final static int layout_n_line_margin_right = 0x7f080030;

		public final static int layout_right = 0x7f080031;

		public final static int list_head_textsize = 0x7f080010;

		public final static int login_margin_height = 0x7f080044;

		public final static int money_text_size = 0x7f080011;

		public final static int money_uppercase_text_size = 0x7f080032;

		public final static int order_item_height = 0x7f080012;

		public final static int order_item_width = 0x7f080045;

		public final static int order_money_height = 0x7f080013;

		public final static int pay_bottom = 0x7f080033;

		public final static int pay_displaymoney_height = 0x7f080014;

		public final static int pay_keyboard_view = 0x7f080034;

		public final static int pay_order_stream_ll_height = 0x7f080015;

		public final static int pay_titlebar_height = 0x7f080046;

		public final static int pay_type_height = 0x7f080050;

		public final static int person_detail_gridlayout_height = 0x7f080051;

		public final static int setting_ll_height = 0x7f080035;

		public final static int shop_keeper_popwindow_height = 0x7f080052;

		public final static int tap_heght = 0x7f080016;

		public final static int text_paint_marginBottom = 0x7f080054;

		public final static int textsize_content = 0x7f080017;

		public final static int textsize_title = 0x7f080047;

		public final static int title_centre_textsize = 0x7f080036;

		public final static int title_text_size = 0x7f080048;

		public final static int title_textsize = 0x7f080018;

		public final static int top_qrcode_width = 0x7f080037;

		public final static int tv_money_uppercase_top = 0x7f080038;

		public final static int tv_order_details_size = 0x7f080049;

		public final static int tv_order_success_title_paddingLeft = 0x7f08010a;

		public final static int tv_pay_state_marginTop = 0x7f08010b;

		public final static int view_qrcode_height = 0x7f080039;

		public final static int view_qrcode_titlebar_height = 0x7f08003a;

		public final static int view_qrcode_width = 0x7f08003b;

		public final static int view_titlear_left_height = 0x7f08004a;

		public final static int view_titlear_left_width = 0x7f08004b;

		public final static int view_titlear_right = 0x7f08004c;

		public final static int view_titlear_right_height = 0x7f08004d;

		public final static int view_titlear_right_width = 0x7f08004e;

		public final static int weblcome_image_height = 0x7f080019;

		public final static int welcome_forget_pwd = 0x7f08003c;

		public final static int welcome_margin_height = 0x7f08001a;
	}

	public final static class layout {
		public final static int dialog_info = 0x7f030150;

		public final static int dialog_progressinfo = 0x7f030151;

		public final static int micropay_help_layout = 0x7f03023f;

		public final static int pay_activity_capture = 0x7f03028a;

		public final static int pay_dialog_check = 0x7f03028b;

		public final static int pay_main = 0x7f03028c;

		public final static int pay_result = 0x7f03028d;

		public final static int pay_show_qrcode = 0x7f03028e;

		public final static int pay_view_toast = 0x7f03028f;
	}

	public final static class id {
		public final static int appId = 0x7f0d070e;

		public final static int auto_focus = 0x7f0d0002;

		public final static int body = 0x7f0d0709;

		public final static int btnCancel = 0x7f0d0446;

		public final static int btnOk = 0x7f0d0448;

		public final static int content = 0x7f0d00ab;

		public final static int decode = 0x7f0d0003;

		public final static int decode_failed = 0x7f0d0004;

		public final static int decode_succeeded = 0x7f0d0005;

		public final static int dialog = 0x7f0d044a;

		public final static int dialog_prompt = 0x7f0d0708;

		public final static int encode_failed = 0x7f0d0006;

		public final static int encode_succeeded = 0x7f0d0007;

		public final static int hand_move_sub = 0x7f0d06f4;

		public final static int imageView1 = 0x7f0d06f8;

		public final static int imageView10 = 0x7f0d0706;

		public final static int imageView2 = 0x7f0d06fa;

		public final static int imageView3 = 0x7f0d06fd;

		public final static int imageView4 = 0x7f0d06fc;

		public final static int imageView5 = 0x7f0d06ff;

		public final static int imageView6 = 0x7f0d0702;

		public final static int imageView7 = 0x7f0d0701;

		public final static int imageView8 = 0x7f0d0704;

		public final static int imageView9 = 0x7f0d0707;

		public final static int img = 0x7f0d00c4;

		public final static int img_txt = 0x7f0d06f0;

		public final static int iv_imgstate = 0x7f0d072d;

		public final static int iv_payType = 0x7f0d0727;

		public final static int iv_pay_image = 0x7f0d0714;

		public final static int launch_product_query = 0x7f0d000b;

		public final static int layBack = 0x7f0d0711;

		public final static int line_img = 0x7f0d0447;

		public final static int ll_bottom = 0x7f0d0445;

		public final static int ll_state = 0x7f0d072c;

		public final static int ll_title = 0x7f0d043b;

		public final static int ly_money = 0x7f0d0441;

		public final static int ly_order = 0x7f0d043e;

		public final static int mchId = 0x7f0d070a;

		public final static int micropay_help_img = 0x7f0d0693;

		public final static int money = 0x7f0d059c;

		public final static int notifyUrl = 0x7f0d070b;

		public final static int orderNo = 0x7f0d070c;

		public final static int pay_complete = 0x7f0d0729;

		public final static int pay_et_content = 0x7f0d043c;

		public final static int pay_finsh = 0x7f0d0712;

		public final static int pay_help_ico = 0x7f0d072a;

		public final static int pay_img = 0x7f0d0444;

		public final static int pay_img_lay = 0x7f0d0713;

		public final static int pay_lay_back = 0x7f0d06ef;

		public final static int pay_lay_revers = 0x7f0d043d;

		public final static int pay_lay_titlebar = 0x7f0d06ee;

		public final static int pay_logo_lay = 0x7f0d0716;

		public final static int pay_logo_title = 0x7f0d0717;

		public final static int pay_money = 0x7f0d0443;

		public final static int pay_order_no = 0x7f0d0440;

		public final static int pay_scan = 0x7f0d0705;

		public final static int pay_stop = 0x7f0d0449;

		public final static int pay_title = 0x7f0d06f1;

		public final static int pay_tv_dialog = 0x7f0d044b;

		public final static int pay_tv_info = 0x7f0d0731;

		public final static int pay_wx_str = 0x7f0d072e;

		public final static int preview_top_view = 0x7f0d06f2;

		public final static int preview_view = 0x7f0d0147;

		public final static int qq_scan = 0x7f0d06fb;

		public final static int quit = 0x7f0d000c;

		public final static int restart_preview = 0x7f0d000d;

		public final static int return_scan_result = 0x7f0d000e;

		public final static int rl_pay_mch = 0x7f0d071c;

		public final static int rl_pay_success_orderNo = 0x7f0d0718;

		public final static int rl_pay_success_state = 0x7f0d0720;

		public final static int rl_pay_success_time = 0x7f0d0724;

		public final static int search_book_contents_failed = 0x7f0d0010;

		public final static int search_book_contents_succeeded = 0x7f0d0011;

		public final static int seller_id = 0x7f0d070f;

		public final static int signKey = 0x7f0d070d;

		public final static int submitPay = 0x7f0d0710;

		public final static int title = 0x7f0d014d;

		public final static int tv_bank = 0x7f0d0728;

		public final static int tv_content = 0x7f0d0627;

		public final static int tv_info = 0x7f0d0715;

		public final static int tv_money = 0x7f0d06f6;

		public final static int tv_money_tx = 0x7f0d0442;

		public final static int tv_orderNo = 0x7f0d071e;

		public final static int tv_order_state = 0x7f0d0723;

		public final static int tv_order_success_time_title = 0x7f0d0725;

		public final static int tv_order_success_title = 0x7f0d0719;

		public final static int tv_order_time = 0x7f0d0726;

		public final static int tv_order_tx = 0x7f0d043f;

		public final static int tv_payMoney = 0x7f0d072b;

		public final static int tv_pay_body = 0x7f0d071a;

		public final static int tv_pay_info = 0x7f0d072f;

		public final static int tv_pay_mch = 0x7f0d071b;

		public final static int tv_pay_mch_order = 0x7f0d071d;

		public final static int tv_pay_tel = 0x7f0d0730;

		public final static int tv_pay_transNo = 0x7f0d071f;

		public final static int tv_pay_wx_order = 0x7f0d0722;

		public final static int tx_pay_wx_title = 0x7f0d0721;

		public final static int txtResult = 0x7f0d06f5;

		public final static int viewfinder_view = 0x7f0d06f3;

		public final static int wx_app = 0x7f0d0700;

		public final static int wx_scan = 0x7f0d06f7;

		public final static int wxpay = 0x7f0d06f9;

		public final static int zfb_app = 0x7f0d0703;

		public final static int zfb_scan = 0x7f0d06fe;
	}

	public final static class string {
		public final static int action_cancel = 0x7f070022;

		public final static int action_sourch_null = 0x7f070024;

		public final static int dialog_title_prompt = 0x7f07009d;

		public final static int et_input_money = 0x7f0700ac;

		public final static int et_input_order_des = 0x7f0700ad;

		public final static int get_access_token_fail = 0x7f0700c6;

		public final static int get_access_token_succ = 0x7f0700c7;

		public final static int get_prepayid_fail = 0x7f0700c9;

		public final static int get_prepayid_succ = 0x7f0700ca;

		public final static int getting_access_token = 0x7f0700cb;

		public final static int getting_prepayid = 0x7f0700cc;

		public final static int order_success = 0x7f070149;

		public final static int pay_code_info = 0x7f070166;

		public final static int pay_dialog_cancel = 0x7f070167;

		public final static int pay_dialog_ok = 0x7f070168;

		public final static int pay_qq_order_no = 0x7f070170;

		public final static int pay_rcode_info = 0x7f070171;

		public final static int pay_spay_info = 0x7f070172;

		public final static int pay_str_btnOk = 0x7f070173;

		public final static int pay_str_txtCancel = 0x7f070174;

		public final static int pay_success_prompt = 0x7f070175;

		public final static int pay_title = 0x7f070176;

		public final static int pay_title_qq = 0x7f070177;

		public final static int pay_title_zfb = 0x7f070178;

		public final static int pay_unFinished = 0x7f070179;

		public final static int pay_wx_state_info = 0x7f07017b;

		public final static int pay_zfb_order_no = 0x7f07017c;

		public final static int pay_zfb_rcode_info = 0x7f07017d;

		public final static int pay_zfb_scan_state_info = 0x7f07017e;

		public final static int paying = 0x7f07017f;

		public final static int wft_title = 0x7f0708aa;
	}

	public final static class style {
		public final static int AllText_simple = 0x7f0a0005;

		public final static int my_dialog = 0x7f0a002a;

		public final static int pay_SettingMoreText = 0x7f0a002b;
	}

	public final static class raw {
		public final static int beep = 0x7f060001;
	}
}
