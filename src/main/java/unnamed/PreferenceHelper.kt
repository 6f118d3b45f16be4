package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The default shared preferences through androidx's PreferenceManager, also for callers that hand
 * over a fragment's (nullable) activity.
 */
object PreferenceHelper {
    /**
     * A null context throws NullPointerException here instead of returning preferences.
     */
    fun getDefaultSharedPreferences(context: Context?): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
}
