package unnamed

import android.content.Context
import android.content.SharedPreferences
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.preference.PreferenceManager
import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReader
import com.opencsv.CSVReaderBuilder
import java.io.Reader

/*
 * Library classes under the names the app's files call them by.
 */

/** androidx's PreferenceManager, for callers that hand over a fragment's (nullable) activity. */
object PreferenceHelper {
    fun getDefaultSharedPreferences(context: Context?): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context!!)
}

typealias PreferenceUtils = PreferenceHelper
typealias SettingsStore = PreferenceHelper

typealias NightModeSetter = androidx.appcompat.app.AppCompatDelegate

typealias PermissionChecker = androidx.core.content.PermissionChecker

/** The activity a settings listener works in. */
typealias GV = androidx.fragment.app.FragmentActivity

/** A transaction of the given fragment manager. */
fun FragmentTransactionImpl(fm: FragmentManager): FragmentTransaction = fm.beginTransaction()

typealias TransitionUtils = androidx.core.view.ViewCompat

typealias ImageLoader = com.squareup.picasso.Picasso
typealias ImageRequest = com.squareup.picasso.RequestCreator

typealias CsvReaderBuilder = com.opencsv.CSVReaderBuilder
typealias CsvParserBuilder = com.opencsv.CSVParserBuilder
typealias Quoting = com.opencsv.enums.CSVReaderNullFieldIndicator
typealias ObjectUtils = org.apache.commons.lang3.ObjectUtils

/** opencsv's reader over the given separator. */
fun CsvReader(reader: Reader, separator: Char): CSVReader =
    CSVReaderBuilder(reader).withCSVParser(CSVParserBuilder().withSeparator(separator).build()).build()
