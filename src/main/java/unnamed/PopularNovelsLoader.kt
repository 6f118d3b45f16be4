/*
 * Loads a site's popular series in the background. It fetches the site's popularUrl with up to
 * three attempts and lets the site parse the page into series. It then saves that list to a temp
 * file. On the UI thread it opens the series list fragment with the source and file path, or shows
 * an error message when no file path came back.
 */
package unnamed

import java.io.IOException
import java.io.Serializable
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ISeries
import okhttp3.Response
import org.jsoup.Jsoup

class PopularNovelsLoader(activity: MainActivity) : ActivityTask<String, Any, Any>(activity) {
    lateinit var source: String

    override fun onProgressUpdate(vararg progress: Any) {
        progress as String
    }

    override fun doInBackground(vararg params: String): Any? {
        // Set here in the background and read by onPostExecute, so the lateinit is only read after
        // doInBackground has run.
        source = params.get(0)
        var seriesList: List<ISeries>? = null
        val s = SiteRegistry.getOrCreate(source)
        if (s != null) {
            val url = s.popularUrl()
            var count = 0
            var response: Response? = null
            // Up to three attempts; a failed attempt leaves the response null
            while (count < 3 && response == null) {
                response = try {
                    // If the client holder is null, let yields null and that attempt counts as
                    // failed.
                    HttpClientHolder.client?.let {
                        it.newCall(HttpRequest.Builder().apply {
                            url(url)
                            headers.add("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                            get()
                        }.build()).execute()
                    }
                } catch (e: IOException) {
                    null
                }
                count += 1
            }

            response?.let {
                try {
                    val document = Jsoup.parse(it.body?.string(), url)
                    seriesList = s.parseSeriesList(document)
                    it.body!!.close()
                } catch (e: Exception) {
                    AppUtils.logError(e, "Rabone", e)
                }
            }
        }

        // Stays null when the site is unknown, every attempt fails or parsing throws, and then
        // null is returned.
        seriesList?.let {
            return FileStore.saveToTempFile(activityRef?.get(), it as Serializable)
        }
        return null
    }

    override fun onPostExecute(result: MainActivity, params: Any?) {
        val file = params as String? ?: return ChapterStore.showMessage(result, R.string.label_error_loading_list)
        result.replaceFragment(SeriesListFragment::class.java, null, mapOf(
                "source_param" to source,
                "list_file_param" to file
        ))
    }

    override fun onPreExecute(result: MainActivity) {
    }
}
