package com.norberio.common;

public final class R {
    public static final class style {
        public static final int AppBaseTheme=0x7f0e0000;
        public static final int AppTheme=0x7f0e0001;
    }
    public static final class string {
        public static final int app_name=0x7f0d0012;
        public static final int ok=0x7f0d0050;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f02009b;
    }
}
