/*
 * Background task that fetches a source's latest-chapters page and parses it into series and
 * chapter entries. It marks each entry's first chapter with the read and added flags from the
 * local reading database, then saves the list to a temporary file. doInBackground returns that
 * file's path, or null on failure. onPostExecute then either opens the chapters screen with the
 * source and path or shows a loading error.
 */
package unnamed

import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import okhttp3.Response
import org.jsoup.Jsoup
import java.io.IOException
import java.io.Serializable

class LatestNovelsLoader(activity: MainActivity) : ActivityTask<String, Unit, String?>(
        activity
) {

    /**
     * Set in doInBackground and read in onPostExecute; reading it before it is set throws.
     */
    lateinit var source: String

    override fun onPreExecute(activity: MainActivity) {

    }

    override fun doInBackground(vararg args: String): String? {
        // Kept because onPostExecute needs the source for the fragment arguments.
        source = args[0]
        var result: List<SeriesChaptersBean>? = null
        SiteRegistry.getOrCreate(source)?.let { site ->
            val url = site.latestUrl()
            var response: Response? = null
            // Up to three attempts: once a response arrives, the remaining passes skip the call,
            // and an IOException leaves the response null for the next pass.
            for (i in 0..2) {
                if (response == null) {
                    try {
                        response = HttpClientHolder.client?.newCall(HttpRequest.Builder().url(url).addHeader(
                                "User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0"
                        ).get().build())?.execute()
                    } catch (e: IOException) {
                        response = null
                    }
                }
            }

            if (response != null) {
                try {
                    // If parsing throws, result stays null and nothing is saved. A failure later
                    // in the flag loop leaves the parsed list in place.
                    result = site.parseChapterList(Jsoup.parse(response.body()?.string(), url))
                    response.body()!!.close()
                    // Flags are filled in only while the activity is still reachable; otherwise
                    // the list is saved without them.
                    activityRef?.get()?.let { activity ->
                        ReadingDatabase(activity).let { hu ->
                            result?.forEach { chapterBean ->
                                hu.getChapterStatus(chapterBean.series.source, chapterBean.series.id, chapterBean.chapters[0].id).let {
                                    chapterBean.chapters[0].flagRead = it.read
                                    chapterBean.chapters[0].flagAdded = it.added
                                }
                            }
                        }
                    }
                } catch (e: Exception) { AppUtils.logError(e, "Rabone", e) }
            }
        }
        // Null when the source is not registered, every attempt failed or parsing threw.
        return result?.let {
            FileStore.saveToTempFile(activityRef?.get(), it as Serializable)
        }
    }

    override fun onCancelled(result: String?) {
    }

    override fun onPostExecute(activity: MainActivity, result: String?) {
        if (result != null) {
            activity.replaceFragment(ChaptersFragment::class.java, null, mapOf(
                    "source_param" to source,
                    "list_file_param" to result
            ))
        } else ChapterStore.showMessage(activity, R.string.label_error_loading_list)
    }

}
