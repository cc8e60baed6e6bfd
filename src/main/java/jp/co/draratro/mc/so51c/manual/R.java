package jp.co.draratro.mc.so51c.manual;

public final class R {
    private R() {}

    public static final class attr {
        private attr() {}

        public static final int orientation = 0x7f010000;
        public static final int src = 0x7f010001;
        public static final int text = 0x7f010002;
        public static final int textColor = 0x7f010003;
        public static final int textSize = 0x7f010004;
    }

    public static final class color {
        private color() {}

        public static final int black = 0x7f020000;
        public static final int dark_gray = 0x7f020001;
        public static final int gray = 0x7f020002;
        public static final int index_list_item_disable_background_color = 0x7f020003;
        public static final int light_gray = 0x7f020004;
        public static final int orange = 0x7f020005;
        public static final int overlay_color = 0x7f020006;
        public static final int red = 0x7f020007;
        public static final int white = 0x7f020008;
    }

    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f030000;
        public static final int activity_vertical_margin = 0x7f030001;
        public static final int app_info_icon_size = 0x7f030002;
        public static final int app_info_landscape_width = 0x7f030003;
        public static final int app_info_line_space = 0x7f030004;
        public static final int app_info_section_space = 0x7f030005;
        public static final int bottombar_button_icon_text_space = 0x7f030006;
        public static final int bottombar_button_landscape_text_space = 0x7f030007;
        public static final int bottombar_button_margin = 0x7f030008;
        public static final int bottombar_icon_size = 0x7f030009;
        public static final int bottombar_icon_title_size = 0x7f03000a;
        public static final int info_frame_margin_landscape = 0x7f03000b;
        public static final int info_frame_margin_portrait = 0x7f03000c;
        public static final int list_view_item_indent = 0x7f03000d;
        public static final int list_view_item_left_and_right_padding = 0x7f03000e;
        public static final int list_view_item_top_and_bottom_padding = 0x7f03000f;
        public static final int menu_text_size = 0x7f030010;
        public static final int page_margin = 0x7f030011;
        public static final int search_list_item_body_size = 0x7f030012;
        public static final int search_list_item_title_size = 0x7f030013;
    }

    public static final class drawable {
        private drawable() {}

        public static final int action_add_bookmark_btn = 0x7f040000;
        public static final int action_back = 0x7f040001;
        public static final int action_change_size = 0x7f040002;
        public static final int action_contents_btn = 0x7f040003;
        public static final int action_forward = 0x7f040004;
        public static final int action_index_btn = 0x7f040005;
        public static final int action_overflow = 0x7f040006;
        public static final int action_search = 0x7f040007;
        public static final int action_voice_search = 0x7f040008;
        public static final int app_info_icon = 0x7f040009;
        public static final int ic_icd_app_etorisetsu_108_b = 0x7f04000a;
        public static final int ic_icd_app_etorisetsu_108_f = 0x7f04000b;
        public static final int icd_actionbar_bg_std = 0x7f04000c;
        public static final int icd_actionbar_bg_std_dark = 0x7f04000d;
        public static final int icd_app_etorisetsu = 0x7f04000e;
        public static final int icd_app_etorisetsu_48 = 0x7f04000f;
        public static final int icd_bbtn_bg_std_a = 0x7f040010;
        public static final int icd_bbtn_bg_std_a_dark = 0x7f040011;
        public static final int icd_bbtn_bg_std_b = 0x7f040012;
        public static final int icd_bbtn_bg_std_b_dark = 0x7f040013;
        public static final int icd_bbtn_bg_std_s = 0x7f040014;
        public static final int icd_bbtn_bg_std_s_dark = 0x7f040015;
        public static final int icd_bbtn_bg_std_s_holo = 0x7f040016;
        public static final int icd_bottombar_bg_std = 0x7f040017;
        public static final int icd_bottombar_bg_std_dark = 0x7f040018;
        public static final int icd_info_etorisetsu_192 = 0x7f040019;
        public static final int icd_tab_bg_std = 0x7f04001a;
        public static final int icd_tab_bg_std_dark = 0x7f04001b;
        public static final int icd_tab_bg_std_land = 0x7f04001c;
        public static final int icon = 0x7f04001d;
    }

    public static final class id {
        private id() {}

        public static final int app_creator = 0x7f050000;
        public static final int app_creator_title = 0x7f050001;
        public static final int app_icon = 0x7f050002;
        public static final int app_name = 0x7f050003;
        public static final int app_name_title = 0x7f050004;
        public static final int back_button = 0x7f050005;
        public static final int body_text_view = 0x7f050006;
        public static final int bottombar = 0x7f050007;
        public static final int button = 0x7f050008;
        public static final int button_not_use = 0x7f050009;
        public static final int button_use = 0x7f05000a;
        public static final int change_size_button = 0x7f05000b;
        public static final int check_box = 0x7f05000c;
        public static final int check_new_version_button = 0x7f05000d;
        public static final int close_button = 0x7f05000e;
        public static final int content = 0x7f05000f;
        public static final int contents_button = 0x7f050010;
        public static final int contents_view = 0x7f050011;
        public static final int description_label = 0x7f050012;
        public static final int forward_button = 0x7f050013;
        public static final int icon = 0x7f050014;
        public static final int index_button = 0x7f050015;
        public static final int info_frame = 0x7f050016;
        public static final int info_frame_scroll = 0x7f050017;
        public static final int line = 0x7f050018;
        public static final int list_view = 0x7f050019;
        public static final int listview_frame = 0x7f05001a;
        public static final int menu_add_bookmark = 0x7f05001b;
        public static final int menu_app_info = 0x7f05001c;
        public static final int menu_app_terms = 0x7f05001d;
        public static final int menu_bookmark = 0x7f05001e;
        public static final int menu_finish = 0x7f05001f;
        public static final int menu_howto = 0x7f050020;
        public static final int menu_search = 0x7f050021;
        public static final int page_seek_bar = 0x7f050022;
        public static final int page_seek_title_view = 0x7f050023;
        public static final int page_seek_view = 0x7f050024;
        public static final int root = 0x7f050025;
        public static final int scroll_view = 0x7f050026;
        public static final int space1 = 0x7f050027;
        public static final int space2 = 0x7f050028;
        public static final int tab_content_list_view_01 = 0x7f050029;
        public static final int tab_content_list_view_02 = 0x7f05002a;
        public static final int tab_content_list_view_03 = 0x7f05002b;
        public static final int tab_content_list_view_04 = 0x7f05002c;
        public static final int tab_content_list_view_05 = 0x7f05002d;
        public static final int tab_content_list_view_06 = 0x7f05002e;
        public static final int tab_content_list_view_07 = 0x7f05002f;
        public static final int tab_content_list_view_08 = 0x7f050030;
        public static final int tab_content_list_view_09 = 0x7f050031;
        public static final int tab_content_list_view_10 = 0x7f050032;
        public static final int tab_content_list_view_11 = 0x7f050033;
        public static final int tab_controller = 0x7f050034;
        public static final int text_field = 0x7f050035;
        public static final int title_label = 0x7f050036;
        public static final int title_text_view = 0x7f050037;
        public static final int version = 0x7f050038;
        public static final int version_title = 0x7f050039;
        public static final int view_pager = 0x7f05003a;
        public static final int voice_button = 0x7f05003b;
        public static final int webview = 0x7f05003c;
    }

    public static final class layout {
        private layout() {}

        public static final int action_search_field = 0x7f060000;
        public static final int activity_app_info = 0x7f060001;
        public static final int activity_bookmark = 0x7f060002;
        public static final int activity_from_notification = 0x7f060003;
        public static final int activity_image_viewer = 0x7f060004;
        public static final int activity_index = 0x7f060005;
        public static final int activity_manual = 0x7f060006;
        public static final int activity_menu = 0x7f060007;
        public static final int activity_search = 0x7f060008;
        public static final int activity_terms = 0x7f060009;
        public static final int activity_terms_and_conditions = 0x7f06000a;
        public static final int autocomplete_list_item = 0x7f06000b;
        public static final int bookmark_list_item = 0x7f06000c;
        public static final int index_list_item = 0x7f06000d;
        public static final int index_list_item_disable = 0x7f06000e;
        public static final int menu_list_item = 0x7f06000f;
        public static final int search_list_item = 0x7f060010;
        public static final int view_bottombar = 0x7f060011;
    }

    public static final class menu {
        private menu() {}

        public static final int manual = 0x7f070000;
    }

    public static final class mipmap {
        private mipmap() {}

        public static final int ic_launcher = 0x7f080000;
        public static final int ic_launcher_round = 0x7f080001;
    }

    public static final class string {
        private string() {}

        public static final int action_back_title = 0x7f090000;
        public static final int action_change_size_title = 0x7f090001;
        public static final int action_contents_btn_title = 0x7f090002;
        public static final int action_forward_title = 0x7f090003;
        public static final int action_index_btn_title = 0x7f090004;
        public static final int app_creator = 0x7f090005;
        public static final int app_creator_title = 0x7f090006;
        public static final int app_name = 0x7f090007;
        public static final int app_name_title = 0x7f090008;
        public static final int app_version_title = 0x7f090009;
        public static final int contents_version = 0x7f09000a;
        public static final int cross = 0x7f09000b;
        public static final int description = 0x7f09000c;
        public static final int dummy_app_version = 0x7f09000d;
        public static final int holo_alpha = 0x7f09000e;
        public static final int info_app_name = 0x7f09000f;
        public static final int menu_action_all_select = 0x7f090010;
        public static final int menu_action_copy = 0x7f090011;
        public static final int menu_action_search_in_web = 0x7f090012;
        public static final int menu_action_share = 0x7f090013;
        public static final int menu_add_bookmark_title = 0x7f090014;
        public static final int menu_app_info_title = 0x7f090015;
        public static final int menu_app_terms_title = 0x7f090016;
        public static final int menu_bookmark_title = 0x7f090017;
        public static final int menu_finish_title = 0x7f090018;
        public static final int menu_howto_title = 0x7f090019;
        public static final int msg_add_bookmark = 0x7f09001a;
        public static final int msg_agree_terms_and_conditions = 0x7f09001b;
        public static final int msg_already_exist_bookmark = 0x7f09001c;
        public static final int msg_ask_finish_app = 0x7f09001d;
        public static final int msg_ask_update_contents = 0x7f09001e;
        public static final int msg_ask_update_contents_title = 0x7f09001f;
        public static final int msg_checking_version = 0x7f090020;
        public static final int msg_contents_notfound_warning = 0x7f090021;
        public static final int msg_delete_bookmark_format = 0x7f090022;
        public static final int msg_download = 0x7f090023;
        public static final int msg_failed_download = 0x7f090024;
        public static final int msg_failed_get_json = 0x7f090025;
        public static final int msg_finish = 0x7f090026;
        public static final int msg_format_add_bookmark = 0x7f090027;
        public static final int msg_format_delete_bookmark = 0x7f090028;
        public static final int msg_last_page = 0x7f090029;
        public static final int msg_may_not_use_multi_window = 0x7f09002a;
        public static final int msg_not_enough_space = 0x7f09002b;
        public static final int msg_not_match_model = 0x7f09002c;
        public static final int msg_not_match_system_model = 0x7f09002d;
        public static final int msg_not_show_howto_dialog = 0x7f09002e;
        public static final int msg_not_use_app = 0x7f09002f;
        public static final int msg_please_select = 0x7f090030;
        public static final int msg_please_speech_search_word = 0x7f090031;
        public static final int msg_show_howto = 0x7f090032;
        public static final int msg_top_page = 0x7f090033;
        public static final int msg_use_app = 0x7f090034;
        public static final int notification_description = 0x7f090035;
        public static final int notification_title = 0x7f090036;
        public static final int title = 0x7f090037;
        public static final int ui_app_info_title = 0x7f090038;
        public static final int ui_bookmark_title = 0x7f090039;
        public static final int ui_cancel = 0x7f09003a;
        public static final int ui_check_new_version = 0x7f09003b;
        public static final int ui_download_title = 0x7f09003c;
        public static final int ui_error = 0x7f09003d;
        public static final int ui_error_network = 0x7f09003e;
        public static final int ui_image_viewer_title = 0x7f09003f;
        public static final int ui_index_title = 0x7f090040;
        public static final int ui_is_latest_version = 0x7f090041;
        public static final int ui_menu_title = 0x7f090042;
        public static final int ui_no = 0x7f090043;
        public static final int ui_not_use = 0x7f090044;
        public static final int ui_ok = 0x7f090045;
        public static final int ui_search_title = 0x7f090046;
        public static final int ui_tab_alphanumeric = 0x7f090047;
        public static final int ui_terms_and_conditions_title = 0x7f090048;
        public static final int ui_terms_title = 0x7f090049;
        public static final int ui_use = 0x7f09004a;
        public static final int ui_yes = 0x7f09004b;
        public static final int uncatched_error = 0x7f09004c;
    }

    public static final class style {
        private style() {}

        public static final int ActionBarStyleDark = 0x7f0a0000;
        public static final int ActionBarStyleLight = 0x7f0a0001;
        public static final int AppBaseDarkTheme = 0x7f0a0002;
        public static final int AppBaseLightTheme = 0x7f0a0003;
        public static final int AppDarkTheme = 0x7f0a0004;
        public static final int AppLightTheme = 0x7f0a0005;
        public static final int BottomBarButtonStyleDark = 0x7f0a0006;
        public static final int BottomBarButtonStyleLandscapeLight = 0x7f0a0007;
        public static final int BottomBarButtonStyleLight = 0x7f0a0008;
        public static final int BottomBarButtonStylePortoraitLight = 0x7f0a0009;
        public static final int BottomBarStyleDark = 0x7f0a000a;
        public static final int BottomBarStyleLight = 0x7f0a000b;
        public static final int OverFlow = 0x7f0a000c;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] Cocoa_UIButton = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004
        };
        public static final int Cocoa_UIButton_orientation = 0;
        public static final int Cocoa_UIButton_src = 1;
        public static final int Cocoa_UIButton_text = 2;
        public static final int Cocoa_UIButton_textColor = 3;
        public static final int Cocoa_UIButton_textSize = 4;
    }

    public static final class xml {
        private xml() {}

        public static final int bottom_button_style_light = 0x7f0c0000;
    }
}
