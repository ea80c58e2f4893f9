package com.selravik.app.android;

public final class R {
    private R() {}

    public static final class style {
        private style() {}
        public static int AppTheme = 2131623941;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_round = 2131492866;
        public static int ic_launcher_foreground = 2131492865;
    }
}
