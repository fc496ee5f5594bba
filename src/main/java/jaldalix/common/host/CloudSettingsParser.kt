package jaldalix.common.host

import org.json.JSONException
import org.json.JSONObject

/**
 * Reads the download cloud settings text as a JSON object. Missing, blank or malformed text gives an
 * empty object, so the result is never null.
 */
object CloudSettingsParser {
    @JvmStatic
    fun parse(settings: String?): JSONObject {
        if (settings.isNullOrBlank()) {
            return JSONObject()
        }
        return try {
            JSONObject(settings)
        } catch (e: JSONException) {
            JSONObject()
        }
    }
}
