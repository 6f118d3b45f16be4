/*
 * Builds a grouped list of the saved series for the local series screen. In the background it
 * reads every series from ReadingDatabase and sorts them by name with an English collator. It then
 * puts each series into a bucket for "#" or for a letter from A to Z, based on its first
 * character. It flattens the buckets into one list, with a SeriesHeaderBean before each non-empty
 * bucket, and writes that list to a temp file through FileStore. onPostExecute opens
 * LocalSeriesFragment with the returned file reference, or shows an error message when the
 * reference is null.
 */
package unnamed

import java.text.Collator
import java.util.Collections
import java.util.LinkedHashMap
import java.util.Locale
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesHeaderBean

class AlphabeticalSeriesLoader(activity: MainActivity) : ActivityTask<String?, Unit, String>(activity) {
    override fun doInBackground(vararg params: String?): String? {
        val alphabet = listOf("#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
        // Every entry except "#", which holds names that do not start with a letter from A to Z.
        val letters = alphabet.subList(1, alphabet.size)

        // LinkedHashMap keeps insertion order, so the flattened list puts "#" first and then A to
        // Z.
        val alphabetIndex = LinkedHashMap<String, ArrayList<Any?>>()
        val series = ArrayList<Any?>()
        for (v in alphabet) {
            alphabetIndex.put(v, ArrayList<Any?>())
        }

        val activity = activityRef?.get()
        if (activity != null) {
            val savedSeries = ReadingDatabase(activity).getSeries()
            val englishCollator = Collator.getInstance(Locale.ENGLISH)
            // At PRIMARY strength, case and accents are ignored, so "é" compares equal to "E" and
            // "a" to "A". A name like "élan" is therefore placed under E.
            englishCollator.strength = Collator.PRIMARY
            val comparator = SeriesNameComparator(englishCollator)
            Collections.sort(savedSeries, comparator)
            for (i in savedSeries.indices) {
                // Empty names are skipped because substring(0, 1) would throw on them.
                if (savedSeries[i].name.isEmpty()) {
                    continue
                }
                val firstLetter = savedSeries[i].name.substring(0, 1)
                // A letter outside A to Z, such as "Ж", goes under "#" too.
                if (!Character.isLetter(firstLetter[0]) || letters.none { englishCollator.equals(it, firstLetter) }) {
                    alphabetIndex[alphabet[0]]?.add(savedSeries[i])
                    continue
                }
                for (letter in letters) {
                    if (englishCollator.equals(letter, firstLetter)) {
                        alphabetIndex[letter]?.add(savedSeries[i])
                    }
                }
            }
        }

        // Buckets with no series get no header.
        for ((key, value) in alphabetIndex) {
            if (value.size > 0) {
                series.add(SeriesHeaderBean(key))
                series.addAll(value)
            }
        }

        // onPostExecute treats a null return as a failed load.
        return FileStore.saveToTempFile(activity, series)
    }

    override fun onPostExecute(activity: MainActivity, data: String?) {
        val uri = data
        if (uri != null) {
            activity.replaceFragment(LocalSeriesFragment::class.java, null, mapOf("list_file_param" to uri))
        } else {
            ChapterStore.showMessage(activity, R.string.label_error_loading_list)
        }
    }

    override fun onCancelled(result: String?) {
    }

    override fun onPreExecute(activity: MainActivity) {
    }
}
