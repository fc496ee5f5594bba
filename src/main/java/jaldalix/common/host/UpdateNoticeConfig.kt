package jaldalix.common.host

/**
 * The forced-update notice the host has received. hintText is "id,first line,second line", as
 * UpdateNoticeActivity reads it. No config means the activity shows its default texts.
 */
class UpdateNoticeConfig(val hintText: String?) {

    companion object {
        @Volatile
        private var config: UpdateNoticeConfig? = null

        @JvmStatic
        fun getConfig(): UpdateNoticeConfig? {
            return config
        }

        @JvmStatic
        fun setConfig(value: UpdateNoticeConfig?) {
            config = value
        }
    }
}
