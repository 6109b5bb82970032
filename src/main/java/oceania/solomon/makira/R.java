package oceania.solomon.makira;

public final class R {

    private R() {}

    public static final class string {
        public static final int app_name = 0x7f0b0027;

        private string() {}
    }

    /**
     * Drawable resources
     */
    public static final class drawable {
        public static final int gz_webview_back_normal = 0x7f0600aa;
        public static final int gz_webview_back_selected = 0x7f0600ab;
        public static final int gz_webview_back_unable = 0x7f0600ac;
        public static final int gz_webview_close_normal = 0x7f0600ad;
        public static final int gz_webview_close_selected = 0x7f0600ae;
        public static final int gz_webview_close_unable = 0x7f0600af;
        public static final int gz_webview_forword_normal = 0x7f0600b0;
        public static final int gz_webview_forword_selected = 0x7f0600b1;
        public static final int gz_webview_forword_unable = 0x7f0600b2;

        private drawable() {}
    }
}
