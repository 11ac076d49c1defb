package com.bytedance.stark.miniapk;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}

        public static final int filepaths = 2131755009;
    }
}
