package jaldalix.common.host

/**
 * Holds the download settings text the host received from its cloud config. DownloadInstance copies
 * them into every task it starts.
 */
class DownloadSettingsHolder private constructor() {
    @Volatile
    var cloudSettings: String? = null

    companion object {
        private val INSTANCE = DownloadSettingsHolder()

        @JvmStatic
        fun getInstance(): DownloadSettingsHolder {
            return INSTANCE
        }
    }
}
