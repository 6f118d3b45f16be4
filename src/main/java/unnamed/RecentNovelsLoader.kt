/*
 * The background step takes the source name as its first parameter and returns the temp file path.
 * It returns null when the site, the download, the parsing or the save gives nothing.
 * onPostExecute then opens RecentNovelsFragment with the source and that path, or shows an error
 * message.
 */
package unnamed

import android.util.Log
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ISeries
import okhttp3.Response
import org.jsoup.Jsoup
import java.io.IOException
import java.io.Serializable

/**
 * Downloads the source's series list page and parses it. The list is saved to a temp file whose
 * path is handed to RecentNovelsFragment.
 */
class RecentNovelsLoader(activity: MainActivity) : ActivityTask<String, Unit, Any>(activity) {

    private lateinit var source: String

    override fun onPreExecute(activity: MainActivity) {
    }

    /**
     * Cancellation does nothing beyond the cast.
     */
    override fun onCancelled(result: Any?) {
        result as String?
    }

    override fun runInBackground(vararg params: Any) : String? {
        @Suppress("UNCHECKED_CAST")
        val sources = params as Array<String>
        // Kept so onPostExecute can pass it to the next fragment.
        source = sources[0]
        // An unknown source ends the task with a null result.
        val site = SiteRegistry.getOrCreate(source) ?: return null
        val host = site.recentUrl()
        var tmpResponse: Response? = null
        // There are at most three attempts. Once a response arrives the remaining iterations do
        // nothing, and its status code is not checked. Without a client, no request is made.
        for (tryNum in 0..2) {
            try {
                if (tmpResponse == null) {
                    val client = HttpClientHolder.client
                    if (client != null) {
                        val requestBuilder = HttpRequest.Builder()
                        requestBuilder.url(host)
                        requestBuilder.headers.add("User-Agent",
                            "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                        requestBuilder.get()
                        tmpResponse = client.newCall(requestBuilder.build()).execute()
                    }
                }
            } catch (e: IOException) {
                // the next attempt retries the request
            }
        }
        var series: List<ISeries>? = null
        tmpResponse?.let {
            try {
                val body = it.body()
                // host is passed as the base URI so relative links in the page resolve against it.
                // A read or parse failure leaves series null.
                val document = Jsoup.parse(body?.string(), host)
                series = site.parseSeries(document)
                it.body()!!.close()
            } catch (e: Exception) {
                Log.e("Rabone", e.message.toString(), e)
            }
        }
        // A null series list returns null, which onPostExecute reports as a loading error.
        return series?.let {
            FileStore.saveToTempFile(activityRef?.get(), it as Serializable)
        }
    }

    // Show the result obtained from the background work
    override fun onPostExecute(activity: MainActivity, result: Any?) {
        result as String?
        if (result != null) {
            activity.replaceFragment(RecentNovelsFragment::class.java, null, mapOf(
                "source_param" to source,
                "list_file_param" to result))
        } else {
            ChapterStore.showMessage(activity, R.string.label_error_loading_list)
        }
    }
}
