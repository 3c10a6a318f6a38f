package com.belrovex.umeng;

public final class R {

    public static final class color {
        public static int actionbar_background_end = 0x7f050013;
        public static int actionbar_background_start = 0x7f050012;
        public static int background_selected = 0x7f050022;
        public static int bootstrap_divider_bottom = 0x7f050015;
        public static int bootstrap_divider_top = 0x7f050014;
        public static int button_background_disabled_end = 0x7f05001f;
        public static int button_background_disabled_start = 0x7f05001e;
        public static int button_background_enabled_end = 0x7f050019;
        public static int button_background_enabled_start = 0x7f050018;
        public static int button_background_pressed_end = 0x7f05001b;
        public static int button_background_pressed_start = 0x7f05001a;
        public static int edit_text_background_end = 0x7f05001d;
        public static int edit_text_background_start = 0x7f05001c;
        public static int header_background_bottom = 0x7f050011;
        public static int header_background_end = 0x7f05000f;
        public static int header_background_start = 0x7f05000e;
        public static int header_background_top = 0x7f050010;
        public static int main_background_end = 0x7f050017;
        public static int main_background_start = 0x7f050016;
        public static int md__defaultBackground = 0x7f050000;
        public static int nav_background = 0x7f050027;
        public static int nav_button_disabled = 0x7f050025;
        public static int nav_button_pressed = 0x7f050024;
        public static int nav_button_text_disabled = 0x7f050026;
        public static int nav_button_text_light = 0x7f050023;
        public static int nav_text_selector = 0x7f050028;
        public static int pager_background = 0x7f050007;
        public static int pager_background_alternate = 0x7f050008;
        public static int pager_footer = 0x7f050005;
        public static int pager_selected_text = 0x7f050006;
        public static int table_text = 0x7f05000a;
        public static int table_text_header = 0x7f05000d;
        public static int table_text_inverted = 0x7f05000b;
        public static int table_text_light = 0x7f05000c;
        public static int table_text_light_selector = 0x7f050029;
        public static int table_text_selector = 0x7f05002a;
        public static int text = 0x7f050001;
        public static int text_inverted = 0x7f050003;
        public static int text_light = 0x7f050002;
        public static int text_light_selector = 0x7f05002b;
        public static int text_link = 0x7f050009;
        public static int text_selector = 0x7f05002c;
        public static int text_shadow = 0x7f050020;
        public static int text_title = 0x7f050004;
        public static int text_title_selector = 0x7f05002d;
        public static int vert_sep_color = 0x7f050021;
    }

    public static final class drawable {
        public static int actionbar_background = 0x7f020000;
        public static int av_shuffle = 0x7f020001;
        public static int bootstrap_divider = 0x7f020002;
        public static int button_background_disabled = 0x7f020003;
        public static int button_background_enabled = 0x7f020004;
        public static int button_background_pressed = 0x7f020005;
        public static int button_background_states = 0x7f020006;
        public static int chatfrom_bg = 0x7f020007;
        public static int chatfrom_bg_normal = 0x7f020008;
        public static int chatfrom_bg_pressed = 0x7f020009;
        public static int chatto_bg = 0x7f02000a;
        public static int chatto_bg_normal = 0x7f02000b;
        public static int chatto_bg_pressed = 0x7f02000c;
        public static int edit_text_background = 0x7f02000d;
        public static int edit_text_cursor = 0x7f02000e;
        public static int gravatar_icon = 0x7f02000f;
        public static int ic_action_overflow = 0x7f020010;
        public static int ic_action_refresh = 0x7f020011;
        public static int ic_action_timer = 0x7f020012;
        public static int ic_drawer = 0x7f020013;
        public static int ic_home = 0x7f020014;
        public static int ic_launcher = 0x7f020015;
        public static int ic_stat_ab_notification = 0x7f020016;
        public static int ic_timer = 0x7f020017;
        public static int icon = 0x7f020018;
        public static int list_item_background = 0x7f020019;
        public static int main_background = 0x7f02001a;
        public static int map_header_background = 0x7f02001b;
        public static int nav_menu_button_background_disabled = 0x7f02001c;
        public static int nav_menu_button_background_enabled = 0x7f02001d;
        public static int nav_menu_button_background_pressed = 0x7f02001e;
        public static int nav_menu_button_background_selector = 0x7f02001f;
        public static int navigation_back = 0x7f020020;
        public static int round_boy = 0x7f020021;
        public static int round_girl = 0x7f020022;
        public static int spinner = 0x7f020023;
        public static int spinner_inner = 0x7f020024;
        public static int spinner_outer = 0x7f020025;
        public static int stripe = 0x7f020026;
        public static int stripe_repeat = 0x7f020027;
        public static int table_background_alternate_selector = 0x7f020028;
        public static int table_background_selector = 0x7f020029;
        public static int umeng_common_gradient_green = 0x7f02002a;
        public static int umeng_common_gradient_orange = 0x7f02002b;
        public static int umeng_common_gradient_red = 0x7f02002c;
        public static int umeng_update_button_cancel_bg_focused = 0x7f02002d;
        public static int umeng_update_button_cancel_bg_normal = 0x7f02002e;
        public static int umeng_update_button_cancel_bg_selector = 0x7f02002f;
        public static int umeng_update_button_cancel_bg_tap = 0x7f020030;
        public static int umeng_update_button_close_bg_selector = 0x7f020031;
        public static int umeng_update_button_ok_bg_focused = 0x7f020032;
        public static int umeng_update_button_ok_bg_normal = 0x7f020033;
        public static int umeng_update_button_ok_bg_selector = 0x7f020034;
        public static int umeng_update_button_ok_bg_tap = 0x7f020035;
        public static int umeng_update_close_bg_normal = 0x7f020036;
        public static int umeng_update_close_bg_tap = 0x7f020037;
        public static int umeng_update_dialog_bg = 0x7f020038;
        public static int umeng_update_title_bg = 0x7f020039;
        public static int umeng_update_wifi_disable = 0x7f02003a;
    }

    public static final class id {
        public static int adsMogoView = 0x7f04001b;
        public static int bottom = 0x7f040003;
        public static int btnRefreshRoomList = 0x7f040027;
        public static int btn_back = 0x7f04001e;
        public static int btn_home = 0x7f040016;
        public static int btn_next = 0x7f04001f;
        public static int btn_send = 0x7f040021;
        public static int cellTitle = 0x7f04000f;
        public static int end = 0x7f040005;
        public static int et_content = 0x7f040022;
        public static int gallery = 0x7f04002a;
        public static int gv_image_list = 0x7f04001d;
        public static int gy_image_list = 0x7f040019;
        public static int image1 = 0x7f04000e;
        public static int ivListItem = 0x7f040024;
        public static int iv_user_image = 0x7f040011;
        public static int left = 0x7f040000;
        public static int listView = 0x7f040020;
        public static int ll_ads_mogo = 0x7f04001a;
        public static int ll_image = 0x7f040017;
        public static int lvLeftMenu = 0x7f04001c;
        public static int lv_room_list = 0x7f040028;
        public static int mdActiveViewPosition = 0x7f04000b;
        public static int mdContent = 0x7f040006;
        public static int mdMenu = 0x7f040007;
        public static int md__content = 0x7f040008;
        public static int md__drawer = 0x7f04000a;
        public static int md__menu = 0x7f040009;
        public static int md__translationX = 0x7f04000c;
        public static int md__translationY = 0x7f04000d;
        public static int right = 0x7f040002;
        public static int rl_top = 0x7f040014;
        public static int rvListItem = 0x7f040026;
        public static int start = 0x7f040004;
        public static int switcher = 0x7f040029;
        public static int top = 0x7f040001;
        public static int tvListItem = 0x7f040025;
        public static int tvTitle = 0x7f040015;
        public static int tv_content = 0x7f040012;
        public static int tv_desc = 0x7f040018;
        public static int tv_room_title = 0x7f040023;
        public static int tv_time = 0x7f040010;
        public static int tv_username = 0x7f040013;
        public static int umeng_common_notification = 0x7f04002f;
        public static int umeng_common_notification_controller = 0x7f04002c;
        public static int umeng_common_progress_bar = 0x7f040031;
        public static int umeng_common_progress_text = 0x7f04002b;
        public static int umeng_common_rich_notification_cancel = 0x7f04002e;
        public static int umeng_common_rich_notification_continue = 0x7f04002d;
        public static int umeng_common_title = 0x7f040030;
        public static int umeng_update_content = 0x7f040034;
        public static int umeng_update_id_cancel = 0x7f040036;
        public static int umeng_update_id_close = 0x7f040033;
        public static int umeng_update_id_ignore = 0x7f040037;
        public static int umeng_update_id_ok = 0x7f040035;
        public static int umeng_update_wifi_indicator = 0x7f040032;
    }

    public static final class layout {
        public static int cell = 0x7f030000;
        public static int chat_me_item = 0x7f030001;
        public static int chat_remind = 0x7f030002;
        public static int chat_remote_item = 0x7f030003;
        public static int gallery = 0x7f030004;
        public static int left_menu = 0x7f030005;
        public static int left_menu_item = 0x7f030006;
        public static int main = 0x7f030007;
        public static int randchat_main = 0x7f030008;
        public static int room = 0x7f030009;
        public static int room_item = 0x7f03000a;
        public static int room_item_choice = 0x7f03000b;
        public static int room_list = 0x7f03000c;
        public static int test = 0x7f03000d;
        public static int umeng_common_download_notification = 0x7f03000e;
        public static int umeng_update_dialog = 0x7f03000f;
    }

    public static final class string {
        public static int UMAppUpdate = 0x7f060029;
        public static int UMBreak_Network = 0x7f060021;
        public static int UMDialog_InstallAPK = 0x7f06002d;
        public static int UMGprsCondition = 0x7f060027;
        public static int UMIgnore = 0x7f06002b;
        public static int UMNewVersion = 0x7f060023;
        public static int UMNotNow = 0x7f06002a;
        public static int UMTargetSize = 0x7f060026;
        public static int UMToast_IsUpdating = 0x7f06002c;
        public static int UMUpdateContent = 0x7f060024;
        public static int UMUpdateNow = 0x7f060028;
        public static int UMUpdateSize = 0x7f060025;
        public static int UMUpdateTitle = 0x7f060022;
        public static int app_name = 0x7f060002;
        public static int btn_change_user_text = 0x7f06000b;
        public static int btn_send = 0x7f060004;
        public static int finding_content = 0x7f060007;
        public static int finding_title = 0x7f060006;
        public static int gender_female = 0x7f060014;
        public static int gender_male = 0x7f060013;
        public static int gender_select_title = 0x7f060012;
        public static int load_room_list_fail_msg = 0x7f06000d;
        public static int loading_room_data = 0x7f060010;
        public static int loading_room_list_msg = 0x7f06000f;
        public static int md__drawerClosedIndicatorDesc = 0x7f060001;
        public static int md__drawerOpenIndicatorDesc = 0x7f060000;
        public static int me = 0x7f060011;
        public static int parse_room_list_fail_msg = 0x7f06000e;
        public static int randchat_app_name = 0x7f060003;
        public static int room_list_title = 0x7f06000c;
        public static int send_msg_container_hint = 0x7f060005;
        public static int toast_content_empty = 0x7f060008;
        public static int toast_match_succ = 0x7f06000a;
        public static int toast_msg_send_fail = 0x7f060009;
        public static int umeng_common_action_cancel = 0x7f060019;
        public static int umeng_common_action_continue = 0x7f060018;
        public static int umeng_common_action_info_exist = 0x7f060015;
        public static int umeng_common_action_pause = 0x7f060017;
        public static int umeng_common_download_failed = 0x7f06001e;
        public static int umeng_common_download_finish = 0x7f06001f;
        public static int umeng_common_download_notification_prefix = 0x7f06001a;
        public static int umeng_common_info_interrupt = 0x7f060016;
        public static int umeng_common_network_break_alert = 0x7f06001d;
        public static int umeng_common_patch_finish = 0x7f060020;
        public static int umeng_common_start_download_notification = 0x7f06001b;
        public static int umeng_common_start_patch_notification = 0x7f06001c;
    }

    public static final class attr {
        public static int menuDrawerStyle = 0x7f010000;
        public static int mdContentBackground = 0x7f010001;
        public static int mdMenuBackground = 0x7f010002;
        public static int mdMenuSize = 0x7f010003;
        public static int mdActiveIndicator = 0x7f010004;
        public static int mdDropShadowEnabled = 0x7f010005;
        public static int mdDropShadowSize = 0x7f010006;
        public static int mdDropShadowColor = 0x7f010007;
        public static int mdDropShadow = 0x7f010008;
        public static int mdTouchBezelSize = 0x7f010009;
        public static int mdAllowIndicatorAnimation = 0x7f01000a;
        public static int mdMaxAnimationDuration = 0x7f01000b;
        public static int mdSlideDrawable = 0x7f01000c;
        public static int mdDrawerOpenUpContentDescription = 0x7f01000d;
        public static int mdDrawerClosedUpContentDescription = 0x7f01000e;
        public static int mdDrawOverlay = 0x7f01000f;
        public static int mdPosition = 0x7f010010;
    }

    public static final class style {
        public static int AvatarLarge = 0x7f070004;
        public static int AvatarMedium = 0x7f070005;
        public static int AvatarSmall = 0x7f070006;
        public static int BootstrapButton = 0x7f07000c;
        public static int DNButton = 0x7f07000f;
        public static int DNTitleTextView = 0x7f070010;
        public static int ListItem = 0x7f07000b;
        public static int ListSpinner = 0x7f07000a;
        public static int ListSubtitleText = 0x7f070008;
        public static int ListView = 0x7f070007;
        public static int NavMenuButton = 0x7f07000e;
        public static int ShadowText = 0x7f070003;
        public static int SignInEditText = 0x7f070002;
        public static int Spinner = 0x7f070009;
        public static int TimerChronometer = 0x7f07000d;
        public static int Widget = 0x7f070000;
        public static int Widget_MenuDrawer = 0x7f070001;
    }

    public static final class array {
        public static int image_content_list = 0x7f080001;
        public static int image_title_list = 0x7f080000;
    }

    public static final class styleable {
        public static final int[] Gallery = {
            0x0101004c
        };
        public static int Gallery_android_galleryItemBackground = 0;
        public static final int[] MenuDrawer = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008,
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010
        };
        public static int MenuDrawer_mdActiveIndicator = 3;
        public static int MenuDrawer_mdAllowIndicatorAnimation = 9;
        public static int MenuDrawer_mdContentBackground = 0;
        public static int MenuDrawer_mdDrawOverlay = 14;
        public static int MenuDrawer_mdDrawerClosedUpContentDescription = 13;
        public static int MenuDrawer_mdDrawerOpenUpContentDescription = 12;
        public static int MenuDrawer_mdDropShadow = 7;
        public static int MenuDrawer_mdDropShadowColor = 6;
        public static int MenuDrawer_mdDropShadowEnabled = 4;
        public static int MenuDrawer_mdDropShadowSize = 5;
        public static int MenuDrawer_mdMaxAnimationDuration = 10;
        public static int MenuDrawer_mdMenuBackground = 1;
        public static int MenuDrawer_mdMenuSize = 2;
        public static int MenuDrawer_mdPosition = 15;
        public static int MenuDrawer_mdSlideDrawable = 11;
        public static int MenuDrawer_mdTouchBezelSize = 8;
    }
}
