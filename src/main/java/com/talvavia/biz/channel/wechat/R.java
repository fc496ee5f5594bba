package com.talvavia.biz.channel.wechat;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int wx_not_install;

        static {
            wx_not_install = 2131558628;
        }
    }
}
