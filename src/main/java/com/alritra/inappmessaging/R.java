package com.alritra.inappmessaging;

public final class R {

	private R() {
	}

	public static final class id {
		public static final int notification_background = 2131034224;
		public static final int left = 2131034201;
		public static final int right = 2131034272;
		public static final int title = 2131034308;
		public static final int top = 2131034309;

		private id() {
		}
	}

	public static final class string {
		public static final int app_name = 2131230738;

		private string() {
		}
	}
}
