package com.zalmevel.teams.app.cooperation.skin.red;

public final class R {
	public static final class attr {
	}
	public static final class color {
		public static final int audio_bg_color=0x7f040000;
		public static final int black=0x7f040001;
		/** 灰色
         */
        public static final int gray = 0x7f040011;

        public static final int lightgray = 0x7f040019;
        public static final int colorAccent=0x7f040002;
		public static final int colorPrimary=0x7f040003;
		public static final int colorPrimaryDark=0x7f040004;
		public static final int colorPrimaryOverlay=0x7f040005;
		public static final int common_backgroud=0x7f040006;
		public static final int common_divider=0x7f040007;
		public static final int common_text_content=0x7f040008;
		public static final int common_text_content_two=0x7f040009;
		public static final int common_text_menu=0x7f04000a;
		public static final int common_text_title=0x7f04000b;
		public static final int default_fill_color=0x7f04000c;
		public static final int default_shadow_color=0x7f04000d;
		public static final int download_background=0x7f04000e;
		public static final int empty_content=0x7f04000f;
		public static final int empty_title=0x7f040010;
		public static final int indicator_normal=0x7f040014;
		public static final int indicator_select=0x7f040015;
		public static final int item_date=0x7f040016;
		public static final int item_delete=0x7f040017;
		public static final int item_group=0x7f040018;
		public static final int login_color=0x7f04001a;
		public static final int red=0x7f04001d;
		public static final int select_file_path_last_path=0x7f04001f;
		public static final int select_file_path_text_color=0x7f040020;
		public static final int transparent=0x7f040033;
		public static final int white=0x7f040035;
		public static final int yellow=0x7f040037;
		public static final int slider_color=0x7f040021;
		public static final int slider_color_normal=0x7f040022;
		
		public static final int theme_red = 0x7f04002e;
		public static final int theme_blue = 0x7f040026;
		public static final int theme_green = 0x7f040029;
		public static final int theme_yellow = 0x7f040032;
		public static final int theme_black = 0x7f040025;
		public static final int theme_darkgreen = 0x7f040027;
		public static final int theme_lightgreen = 0x7f04002a;
		public static final int theme_orange = 0x7f04002b;
		public static final int theme_purple = 0x7f04002d;
		public static final int theme_pink = 0x7f04002c;
		public static final int theme_gray = 0x7f040028;
		
		public static final int lunarTextColor = 0x7f04001b;
		public static final int solarTextColor = 0x7f040023;
		public static final int pointColor = 0x7f04001c;
		/**  提示文字颜色 */
		public static final int hintColor = 0x7f040012;
		/**  日期周末颜色 */
		public static final int weekDayColor = 0x7f040034;
		/**  日期工作日颜色 */
		public static final int workdayColor = 0x7f040036;
		/**  假期颜色 */
		public static final int holidayColor = 0x7f040013;
		/**  选中圆点颜色 */
		public static final int selectCircleColor = 0x7f04001e;

        public static final int theme_autumn = 0x7f040024;
        public static final int theme_summer = 0x7f040030;
        public static final int theme_winter = 0x7f040031;
        public static final int theme_spring = 0x7f04002f;
	}
	public static final class dimen {
		public static final int linepaddingbutton = 0x7f030000;
		public static final int divider = 0x7f03000f;
		public static final int indicator_height = 0x7f030014;
		public static final int indicator_padding = 0x7f030015;
		public static final int indicator_width = 0x7f030016;
		
		public static final int common_text_size_14 = 0x7f030002;
		public static final int common_text_size_16 = 0x7f030003;
		public static final int common_text_size_18 = 0x7f030004;
		public static final int common_text_size_20 = 0x7f030005;
		public static final int common_text_size_22 = 0x7f030006;
		public static final int common_text_size_24 = 0x7f030007;
		public static final int common_text_size_26 = 0x7f030008;
		public static final int common_text_size_28 = 0x7f030009;
		public static final int common_text_size_30 = 0x7f03000a;
		public static final int common_text_size_32 = 0x7f03000b;
		public static final int common_text_size_34 = 0x7f03000c;
		public static final int common_text_size_36 = 0x7f03000d;
		public static final int common_text_size_40 = 0x7f03000e;
		public static final int list_item_height = 0x7f03001b;
		public static final int global_menu_avatar_size = 0x7f030013;
		public static final int margin_10 = 0x7f03001c;
		public static final int margin_16 = 0x7f03001d;
		public static final int margin_20 = 0x7f03001e;
		public static final int margin_25 = 0x7f03001f;
		public static final int margin_30 = 0x7f030020;
		/*schedule*/
		public static final int schedule_flag_icon_height = 0x7f030021;
		public static final int schedule_flag_icon_margin = 0x7f030022;
		
		/**
		 * 左侧滑菜单文字大小
		 */
		public static final int left_menu_text_size = 0x7f03001a;
		/**
		 * 左侧滑菜单 图标和文字间距
		 */
		public static final int left_menu_icon_text_padding = 0x7f030018;
		/**
		 * 左侧滑菜单高度
		 */
		public static final int left_menu_height = 0x7f030017;
		/**
		 * 左侧滑菜单 文字 左边距
		 */
		public static final int left_menu_padding_left = 0x7f030019;
		
		public static final int arc_max_height = 0x7f030001;
		public static final int sheet_height = 0x7f030023;
		
		public static final int fab_margin = 0x7f030010;
		public static final int fab_margin_bottom = 0x7f030011;
		public static final int fab_margin_right = 0x7f030012;
	}
	public static final class drawable {
		public static final int ic_launcher=0x7f020000;
		public static final int month_view_select_background=0x7f020001;
		public static final int oval_background_colorprimary=0x7f020002;
		public static final int radio_button_style=0x7f020003;
		public static final int radiobtn_checked_style=0x7f020004;
		public static final int radiobtn_unchecked_style=0x7f020005;
		public static final int record_seekbar=0x7f020006;
		public static final int skin_menu_bg=0x7f020007;
	}
	public static final class string {
		public static final int action_settings=0x7f050000;
		public static final int app_name=0x7f050001;
		public static final int hello_world=0x7f050002;
	}
}
