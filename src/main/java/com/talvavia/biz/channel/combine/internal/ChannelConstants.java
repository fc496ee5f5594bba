/*
 * Holds the user-facing message strings used in channel callbacks, loaded from resources.
 */
package com.talvavia.biz.channel.combine.internal;

import com.talvavia.biz.channel.combine.ApplicationHolder;
import com.talvavia.biz.channel.combine.R;

public final class ChannelConstants {

    private ChannelConstants() {
    }

    /**
     * 回调给游戏的提示文字，取自 combine 的字符串资源。
     */
    public static final class StringConstants {

        /**
         * These fields are initialised through ApplicationHolder the first time StringConstants is
         * touched. That first access therefore needs a running Application, and the text stays in
         * whatever locale was active at that moment.
         */
        public static final String LOGIN_CANCEL = getString(R.string.login_cancel);

        public static final String NOT_SUPPORT_METHOD = getString(R.string.not_support_method);

        public static final String PAY_CANCEL = getString(R.string.pay_cancel);

        public static final String PAY_DATA_ERROR = getString(R.string.pay_data_error);

        public static final String PAY_FAILED = getString(R.string.pay_failed);

        private StringConstants() {
        }

        private static String getString(int id) {
            return ApplicationHolder.getApplication().getString(id);
        }
    }
}
