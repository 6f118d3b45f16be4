package unnamed

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReader
import com.opencsv.CSVReaderBuilder
import java.io.Reader

/*
 * Library classes under the names the app's files call them by.
 */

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
