package org.mivonex.scheduler;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 0x7f0e000e;
        public static final int AppTheme = 0x7f0e003f;
    }

    public static final class string {
        public static final int app_name = 0x7f0b025e;
    }
}
