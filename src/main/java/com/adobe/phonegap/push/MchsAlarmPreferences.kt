/*
 * Reads the alarm duration setting from the "NativeStorage" shared preferences and normalizes it
 * to lowercase, defaulting to "always". A direct string key takes precedence over a "duration"
 * field inside the JSON voice-settings value.
 */
package com.adobe.phonegap.push

import android.content.Context
import java.util.Locale
import org.json.JSONObject

object MchsAlarmPreferences {
  const val NATIVE_STORAGE_PREFS = "NativeStorage"
  const val ALARM_DURATION_KEY = "emergency_alerts_alarm_duration"
  const val VOICE_SETTINGS_KEY = "emergency_alerts_voice_settings"
  const val DURATION_ALWAYS = "always"
  const val DURATION_3MIN = "3min"

  /**
   * 180000 ms.
   */
  const val ALARM_3MIN_MS = 3 * 60 * 1000L

  // Trims whitespace and removes one pair of surrounding double quotes, then single quotes.
  private fun cleanString(value: String?): String? {
    if (value == null) return null
    var cleaned = value.trim()
    if (cleaned.startsWith("\"") && cleaned.endsWith("\"")) {
      cleaned = cleaned.substring(1, cleaned.length - 1)
    }
    if (cleaned.startsWith("'") && cleaned.endsWith("'")) {
      cleaned = cleaned.substring(1, cleaned.length - 1)
    }
    return cleaned.trim()
  }

  fun resolveAlarmDuration(context: Context): String {
    val prefs = context.getSharedPreferences(NATIVE_STORAGE_PREFS, Context.MODE_PRIVATE)
    // A stored value of "\"3MIN\"" becomes "3min", while a blank value falls through to the JSON
    // settings.
    val direct = cleanString(prefs.getString(ALARM_DURATION_KEY, null))?.lowercase(Locale.ROOT)
    if (!direct.isNullOrEmpty()) return direct

    val raw = prefs.getString(VOICE_SETTINGS_KEY, null) ?: return DURATION_ALWAYS
    // Malformed JSON throws inside runCatching, and the function returns "always".
    return runCatching {
      val obj = JSONObject(raw)
      cleanString(obj.optString("duration", DURATION_ALWAYS))?.lowercase(Locale.ROOT)
    }.getOrNull() ?: DURATION_ALWAYS
  }

  /**
   * A value such as " '3MIN' " matches, because whitespace, one layer of quotes and case are
   * ignored.
   */
  fun isLimitedDuration(duration: String): Boolean {
    return cleanString(duration)?.lowercase(Locale.ROOT) == DURATION_3MIN
  }
}
