/*
 * Loads the chapter list of one series and either opens it or shows an error. loadBook either
 * fetches the series page through the site found for the bean's source and parses it, merging each
 * chapter's added and read flags from ReadingDatabase, or reads the chapters from that database
 * when the series is offline. The result is saved to a temporary file. loadBook sets source and
 * errorMessage, which onPostExecute then reads: a file path opens SeriesChaptersFragment, while no
 * path shows errorMessage in an alert or else a generic message.
 */
package unnamed

import android.graphics.Color
import android.util.Log
import android.util.TypedValue
import android.view.View
import androidx.core.view.ViewCompat
import androidx.preference.PreferenceManager
import com.tapadoo.alerter.Alerter
import java.io.IOException
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import okhttp3.Request
import okhttp3.Response

class BookLoadTask(activity: MainActivity, private val transitionView: View?) : ActivityTask<SeriesBean, Any?, Any>(activity) {

    /**
     * Holds the latest failure text: an IOException message from a fetch attempt, or the HTTP
     * status message once a response arrives. It stays null on the offline path and when no site
     * or URL is found.
     */
    private var errorMessage: String? = null
    /**
     * Set from the first bean by loadBook; onPostExecute reads it only when a file path came back,
     * and that requires loadBook to have already run.
     */
    private lateinit var source: String

    /**
     * Only the first bean is read. Failures on the online path are caught and leave bean null
     * rather than throwing, so the caller sees them as a null result.
     */
    override fun loadBook(os: Array<Any?>): Any? {
        @Suppress("UNCHECKED_CAST")
        val beans = os as Array<SeriesBean>
        source = beans[0].source
        val id = beans[0].id
        val offline = beans[0].offline
        var bean: SeriesChaptersBean? = null
        if (!offline) {
            // With no site for this source, nothing is fetched and bean stays null.
            val site = SiteRegistry.getOrCreate(source)
            if (site != null) {
                try {
                    // A null URL from ChapterStore.resolve skips the fetch entirely.
                    val requestedUrl = ChapterStore.resolve(site.seriesUrl(id))
                    if (requestedUrl != null) {
                        // up to three attempts until a response arrives
                        var response: Response? = null
                        var attempt = 0
                        // A null client still uses up an attempt, and an IOException keeps the
                        // loop going. Example: two failed calls and then a success end with
                        // attempt at 3 and response set; three failures leave errorMessage holding
                        // the last exception's message.
                        while (attempt < 3 && response == null) {
                            try {
                                val client = HttpClientHolder.client
                                if (client != null) {
                                    val request = Request.Builder().apply {
                                        url(requestedUrl)
                                        addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                                        get()
                                    }
                                    // OkHttp's execute returns a Response for any HTTP status, so
                                    // an error status also ends the loop; only I/O failures lead
                                    // to another attempt.
                                    response = client.newCall(request.build()).execute()
                                }
                            } catch (e: IOException) {
                                e.message?.let { errorMessage = it }
                            }
                            attempt++
                        }
                        if (response != null) {
                            // From here on, a failure in parsing or saving shows the server's
                            // status text instead of an exception message.
                            errorMessage = response.message()
                            try {
                                // The whole body is read into a string and parsed with
                                // requestedUrl as the base, and the body is closed on the next
                                // line.
                                val doc = HtmlParser.parse(response.body()?.string(), requestedUrl)
                                response.body()!!.close()
                                bean = site.getSeriesChapters(beans[0], doc)
                                val bookSource = beans[0].source
                                val bookId = beans[0].id
                                // Without a live activity, the flags are not merged and the
                                // bookmark set is left alone, but the parsed bean is still
                                // returned for saving.
                                activityRef?.get()?.run {
                                    val hu = ReadingDatabase(this)
                                    bean?.chapters?.forEach { it ->
                                        val data = hu.getChapterStatus(bookSource, bookId, it.id)
                                        it.flagAdded = data.added
                                        it.flagRead = data.read
                                    }
                                    //remove from updated list after opening book page
                                    var set: MutableSet<String> = HashSet(PreferenceManager.getDefaultSharedPreferences(this).getStringSet("SETTING_BOOKMARKS_UPDATES", HashSet())!!)
                                    // Matches the exact key and any key nested under it. Example:
                                    // source abc and id 12 remove abc/12 and abc/12/5 but keep
                                    // abc/123.
                                    if (set.removeAll { it == "$bookSource/$bookId" || it.startsWith("$bookSource/$bookId/") }) {
                                        // The set returned by the preferences must not be changed
                                        // and saved back in place, so the removal is made on a
                                        // copy; without it the removal may not persist.
                                        set = HashSet(set)
                                        // commit writes synchronously, and it runs only when
                                        // something was removed.
                                        PreferenceManager.getDefaultSharedPreferences(this).edit().putStringSet("SETTING_BOOKMARKS_UPDATES", set).commit()
                                    }
                                }
                            } catch (e: Exception) {
                                // If this is thrown after getSeriesChapters, bean is already set
                                // and the book is still saved.
                                Log.e("Rabone", e.message.toString(), e)
                            }
                        }
                    }
                } catch (e: Exception) {
                    // Any other failure is only logged, so the user sees errorMessage or the
                    // generic message.
                    Log.e("Rabone", e.message.toString(), e)
                }
            }
        } else {
            // The offline path never sets errorMessage, so a null result here leads to the generic
            // message.
            bean = activityRef?.get()?.run {
                ReadingDatabase(this).getSeriesChapters(source, id)
            }
        }
        // Null when loading or parsing failed or the activity is gone; onPostExecute then shows an
        // error instead of opening the book.
        val book = bean?.run { FileStore.saveToTempFile(activityRef?.get(), this) }

        // onPostExecute treats this value as a file path String.
        return book
    }

    override fun onPostExecute(activity: MainActivity, o: Any?) {
        @Suppress("NAME_SHADOWING")
        val o = o as String?
        if (o != null) {
            // An empty name is passed when there is no view or the view has no transition name.
            val transitionName = transitionView?.let { ViewCompat.getTransitionName(it) }

            // The fragment receives the source, the transition name and the temp file path rather
            // than the bean itself.
            activity.replaceFragment(SeriesChaptersFragment::class.java, transitionView,
                    mapOf("source_param" to source, "image_transition_name" to (transitionName ?: ""), "bean_file_param" to o))
        } else {
            if (errorMessage != null) {
                val typedValue = TypedValue()
                val att = intArrayOf(R.attr.colorPrimaryDark)
                val a = activity.obtainStyledAttributes(typedValue.data, att)
                // Forces full alpha: 0x80123456 becomes 0xFF123456, and the transparent fallback
                // becomes opaque black.
                val color = a.getColor(0, Color.TRANSPARENT) or 0xFF000000.toInt()
                // The TypedArray must be recycled once the color has been read.
                a.recycle()
                Alerter.create(activity).run {
                    setText(errorMessage!!)
                    enableSwipeToDismiss()
                    // The alert is shown for 5000 ms unless it is swiped away first.
                    setDuration(5000)
                    setAlertBackgroundColor(color)
                    show()
                }
            } else {
                // Used when neither a fetch exception nor a response supplied any text.
                ChapterStore.showMessage(activity, R.string.label_error_loading_list)
            }
        }
    }

    /**
     * No setup is done before loading.
     */
    override fun onPreExecute(activity: MainActivity) {

    }

    override fun onCancelled(result: Any?) {
        // Cancellation only casts the result and does nothing else.
        val s = result as String?

    }
}
