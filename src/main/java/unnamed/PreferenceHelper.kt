package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The names the callers use for the default shared preferences: androidx's PreferenceManager, also
 * for callers that hand over a fragment's (nullable) activity.
 */
object PreferenceHelper {
    fun getDefaultSharedPreferences(context: Context?): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
}

typealias PreferenceUtils = PreferenceHelper

typealias SettingsStore = PreferenceHelper
