package com.lorbetia.egret.base;

public final class R {
	private R() {
	}

	public final static class color {
		private color() {
		}

		public final static int colorAccent = 2131099697;
		public final static int colorPrimary = 2131099699;
		public final static int colorPrimaryDark = 2131099700;
	}

	public final static class drawable {
		private drawable() {
		}

		public final static int appbg = 2131230817;
		public final static int appicon = 2131230818;
		public final static int download_progressbar = 2131230871;
		public final static int preloadbg = 2131230930;
		public final static int roh5_dialog_bg = 2131230932;
		public final static int splash = 2131230941;
	}

	public final static class id {
		private id() {
		}

		public final static int img_bg = 2131296637;
		public final static int lab_msg = 2131296687;
		public final static int lab_progress = 2131296688;
		public final static int lab_tips = 2131296689;
		public final static int lab_version = 2131296690;
		public final static int pb_down = 2131296825;
		public final static int splashId = 2131296961;
		public final static int dialog_button_container = 2131296479;
		public final static int dialog_message = 2131296484;
		public final static int dialog_negative = 2131296485;
		public final static int dialog_neutral = 2131296486;
		public final static int dialog_positive = 2131296487;
		public final static int dialog_title = 2131296488;
	}

	public final static class layout {
		private layout() {
		}

		public final static int activity_launch = 2131492898;
		public final static int activity_main = 2131492899;
		public final static int activity_splash = 2131492907;
		public final static int roh5_custom_dialog = 2131493105;
	}

	public final static class string {
		private string() {
		}

		public final static int app_name = 2131755193;
		public final static int bg = 2131755200;
		public final static int logo = 2131755296;
		public final static int progress_back = 2131755378;
		public final static int progress_front = 2131755379;
		public final static int show_unzip_progress = 2131755388;
		public final static int show_progress = 2131755387;
		public final static int update_text_unzip_progressing = 2131755672;
		public final static int update_text_unzip_tryonce = 2131755673;
		public final static int update_text_failed = 2131755669;
		public final static int update_text_download_failed = 2131755667;
		public final static int update_text_unzip_failed = 2131755671;
		public final static int update_text_progressing = 2131755670;
		public final static int update_text_completed = 2131755666;
		public final static int update_text_checking = 2131755665;
		public final static int update_text_downloading = 2131755668;
		public final static int version_text_local = 2131755699;
		public final static int version_text_init = 2131755698;
		public final static int sdk_init_error = 2131755383;
		public final static int preload_text_init = 2131755377;
		public final static int permission_dialog_button_agree = 2131755359;
		public final static int permission_dialog_button_reject = 2131755360;
		public final static int connect_center_connecting = 2131755236;
		public final static int connect_center_error = 2131755237;
		public final static int appstore_dialog_button = 2131755196;
		public final static int appstore_dialog_message = 2131755197;
		public final static int appstore_dialog_title = 2131755198;
		public final static int permission_dialog_title = 2131755362;
		public final static int permission_dialog_message = 2131755361;
		public final static int permission_tips = 2131755365;
	}

	public final static class style {
		private style() {
		}

		public final static int AppTheme = 2131820556;
		public final static int Roh5DialogTheme = 2131820810;
	}

	public final static class xml {
		private xml() {
		}

		public final static int network_security_config = 2131951617;
	}
}
