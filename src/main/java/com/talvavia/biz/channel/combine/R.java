package com.talvavia.biz.channel.combine;

public final class R {

    public static final class bool {

        private bool() {
        }

        public static final int channel_auto_install = 2130968579;
    }


    public static final class string {

        private string() {
        }

        public static final int login_cancel;

        public static final int login_failed;

        public static final int not_support_logout;

        public static final int not_support_method;

        public static final int not_support_switch_author;

        public static final int operating;

        public static final int pay_cancel;

        public static final int pay_data_error;

        public static final int pay_error;

        public static final int pay_failed;

        static {
            login_cancel = 2131558487;
            login_failed = 2131558488;
            not_support_logout = 2131558549;
            not_support_method = 2131558550;
            not_support_switch_author = 2131558551;
            operating = 2131558552;
            pay_cancel = 2131558602;
            pay_data_error = 2131558603;
            pay_error = 2131558604;
            pay_failed = 2131558605;
        }
    }

    private R() {
    }
}
