package com.gz.gzumunityandroid;

public final class R {

    private R() {
    }

    /**
     * Contains the string resources.
     */
    public static final class string {

        private string() {
        }

        public static final int app_name = 2131427367;

    }
}
