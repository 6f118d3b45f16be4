/*
 * Builds an alphabetical index of a source's series in the background and then opens the series
 * list screen. The CSV comes from the bundled ranobe.zip asset. runInBackground takes the source
 * id as its first parameter and reads "<source>.csv" with semicolon separators. It files each
 * series under a letter bucket, then saves headers and series to a temp file through FileStore.
 * onPostExecute passes that file name and the source to SourceSeriesFragment, or shows an error.
 * source is set in the background step and read in onPostExecute, so that order is required.
 */
package unnamed

import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesHeaderBean
import java.io.InputStreamReader
import java.text.Collator
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream

class SeriesCsvLoader(activity: MainActivity) : ActivityTask<String, Unit, String>(activity) {

    lateinit var source: String

    override fun runInBackground(vararg params: Any): String? {
        source = params[0] as String

        val listFile = "${source}.csv"
        val sortList = listOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
        val listMap = mutableMapOf<String, MutableList<SeriesBean>>()
        val entryList = arrayListOf<Any>()

        // mutableMapOf keeps insertion order, so the buckets are later walked as "#" and then A to
        // Z.
        sortList.forEach { listMap[it] = mutableListOf() }

        val activity = activityRef?.get()
        // If the activity is gone or finishing, no CSV is read and the empty result is still
        // saved.
        if (activity != null && !activity.isFinishing) {

            try {
                ZipInputStream(activity.assets.open("ranobe.zip")).use { zipInput ->
                    var zipEntry: ZipEntry? = zipInput.nextEntry

                    // Entries are skipped until one is named exactly "<source>.csv". If none
                    // matches, no series are added.
                    while (zipEntry != null && zipEntry.name != listFile) {
                        zipEntry = zipInput.nextEntry
                    }

                    if (zipEntry != null) {
                        CsvReader(InputStreamReader(zipInput, "UTF8"), ';').use { csvReader ->
                            var elements: Array<String>?
                            val extraLetters = sortList.subList(1, sortList.size)

                            val clt = Collator.getInstance(Locale.ENGLISH)
                            // Primary strength ignores case and accents, so "é" matches the "E"
                            // bucket.
                            clt.strength = Collator.PRIMARY

                            while (true) {
                                elements = csvReader.readNext() ?: break

                                // A row needs at least an id and a name, and an optional third
                                // column is the image URL. Rows with an empty name are dropped.
                                if (elements.size >= 2) {
                                    val id = elements[0]
                                    val name = elements[1]
                                    val imageUrl = if (elements.size > 2) elements[2] else null

                                    if (name.isNotEmpty()) {
                                        val start = name.substring(0, 1)
                                        val series = SeriesBean(source, false, id, name, imageUrl)
                                        var letterToAdd: String? = null

                                        // A first character that is not a letter goes under "#", and
                                        // so does a letter that matches no A to Z bucket.
                                        if (!start[0].isLetter()) letterToAdd = sortList[0]
                                        else {
                                            for (extraLetter in extraLetters) {
                                                if (clt.equals(extraLetter, start)) {
                                                    letterToAdd = extraLetter
                                                    break
                                                }
                                            }
                                        }

                                        // For example, "1984" goes under "#" and "Émile" under
                                        // "E".
                                        listMap[letterToAdd ?: sortList[0]]?.add(series)
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (ex: Exception) {
                // Any read failure is logged, and the series collected before it are still saved.
                AppUtils.logError(ex, "Rabone", ex)
            }
        }

        // Empty buckets are left out, so a SeriesHeaderBean appears only for letters that have
        // series, each followed by them.
        listMap.forEach {
            if (it.value.size > 0) {
                entryList.add(SeriesHeaderBean(it.key))
                entryList.addAll(it.value)
            }
        }

        // A null file name here makes onPostExecute show the loading error.
        return FileStore.saveToTempFile(activity, entryList)
    }

    override fun onCancelled(files: String?) {
    }

    override fun onPreExecute(activity: MainActivity) {
    }

    override fun onPostExecute(activity: MainActivity, listFile: String?) {
        if (listFile != null) {
            val extras = mapOf(
                "source_param" to source,
                "list_file_param" to listFile)
            activity.replaceFragment(SourceSeriesFragment::class.java, null, extras)
        } else ChapterStore.showMessage(activity, R.string.label_error_loading_list)
    }

}
