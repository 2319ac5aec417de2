package com.sydalio.android;

public final class R {
	private R() {}

	public static final class id {
		public static final int SYDALIO_HINT_STRINGID_KEY = 2131296260;
		public static final int SYDALIO_TEXT_STRINGID_KEY = 2131296266;
		public static final int SYDALIO_CONTENT_STRINGID_KEY = 2131296258;
		public static final int SYDALIO_MENU_TITLECONDENSED_STRINGID_KEY = 2131296263;
		public static final int SYDALIO_MENU_TITLE_STRINGID_KEY = 2131296264;
		public static final int SYDALIO_IS_RECYCLERVIEW = 2131296261;
		public static final int SYDALIO_RECYCLERVIEWITEM_LOCALIZED = 2131296265;
		public static final int SYDALIO_LOCALIZE = 2131296262;
		public static final int SYDALIO_UI_CHECK_IS_LOCALIZED = 2131296267;
		public static final int SYDALIO_GLOBAL =2131296259;

		public static final int sydalio_pin_text = 2131296422;
		public static final int sydalio_password = 2131296421;
		public static final int sydalio_pin_title = 2131296423;
		public static final int sydalio_button_ok = 2131296419;
		public static final int sydalio_button_abort = 2131296417;


		public static final int progressBar1 = 2131297015;
		public static final int loadingText = 2131296926;

		public static final int sydalio_button_capture_screen = 2131296418;
		public static final int sydalio_layout_base = 2131296420;
		public static final int sydalio_spinner_screentag_select = 2131296424;
		public static final int viewpump_tag_id = 2131297224;
		private id() {}
	}

	public static final class drawable {
		public static final int sydalio_spinner_selector = 2131165277;
		private drawable() {}
	}

	public static final class layout {
		public static final int sydalio_spinner_dropdown_item = 2131492899;
		public static final int sydalio_overlay = 2131492898;
		public static final int sydalio_login = 2131492897;
		public static final int loading = 2131493043;

		public static final int sydalio_spinner_item = 2131492900;
		private layout() {}
	}

	public static final class color {
		public static final int sydalio_blue = 2131034142;
		public static final int sydalio_light_blue = 2131034143;

		public static final int sydalio_white = 2131034145;
		public static final int sydalio_light_grey = 2131034144;
		private color() {}
	}

	public static final class string {
		public static final int ID_SYDALIO_SETTINGS_FILE_MEMORY_ERROR = 2131886093;
		public static final int ID_SYDALIO_SETTINGS_FILE_OUTDATED = 2131886094;
		public static final int ID_SYDALIO_KEY = 2131886090;
		public static final int ID_SYDALIO_TITLE_ERROR = 2131886095;
		public static final int ID_SYDALIO_TITLE_NOT_ENOUGH_SPACE = 2131886096;

		public static final int ID_SYDALIO_WRONG_PIN = 2131886097;
		public static final int ID_SYDALIO_AFTER = 2131886087;
		public static final int ID_SYDALIO_OK = 2131886092;
		public static final int ID_SYDALIO_ABORT = 2131886086;
		public static final int ID_SYDALIO_LOADING = 2131886091;
		public static final int ID_SYDALIO_DRAFTMENU_TAGSELECT = 2131886089;
		public static final int ID_SYDALIO_DRAFTMENU_CAPTURESCREEN = 2131886088;

		private string() {}
	}
}
