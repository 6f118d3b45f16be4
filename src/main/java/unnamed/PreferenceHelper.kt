package unnamed

import androidx.preference.PreferenceManager

/** The names the callers use for the default shared preferences. */
typealias PreferenceHelper = PreferenceManager

typealias PreferenceUtils = PreferenceManager

typealias SettingsStore = PreferenceManager
