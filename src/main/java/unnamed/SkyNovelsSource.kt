/*
 * Implements Site for a Spanish-language novel site. It builds the site's series and chapter URLs
 * and scrapes jsoup Documents for the popular list, series details with the chapter list, and
 * chapter text. Search runs its own HTTP request: it reads the text from the search view, fetches
 * a results page with the shared OkHttp client and parses the hits. There are no latest or recent
 * URLs, and parseSeries and parseChapterList throw UnsupportedOperationException.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import okhttp3.HttpUrl
import okhttp3.Request
import org.jsoup.nodes.Document
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

class SkyNovelsSource : Site {
    override fun displayName()
        = "SkyNovels"
    val baseUrl
        get() = "http://www.skynovels.net"
    /**
     * The popular list is the home page, which parseSeriesList reads.
     */
    override fun popularUrl() = baseUrl
    override fun latestUrl(): String?
        = null
    override fun recentUrl(): String?
        = null
    override fun locale() = Locale("es", "ES")
    override fun searchLayoutId(): Int?
        = R.layout.source_search_skynovels

    override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String {
        return "http://www.skynovels.net/${series.id}/${chapter.id}"
    }

    override fun parseChapter(series: SeriesBean, document: Document): ChapterBean {
        return parseChapterDefault(series, document)
    }

    override fun id(): String
        = Companion.sourceId

    override fun seriesUrl(id: String): String {
        return "$baseUrl/novela/$id/"
    }

    override fun getSeriesChapters(series: SeriesBean, document: Document): SeriesChaptersBean {
        // Matches the div holding a strong that contains "autor". ownText then drops the text of
        // the strong label and keeps the text beside it.
        val authorElem = document.select("div.col-sm-8 > div.row > div:has(strong:contains(autor))")
        val authorName = if (!authorElem.isEmpty()) authorElem.first().ownText() else null
        val descElem = document.select("div.descriptionNovel")
        val desc = if (!descElem.isEmpty()) descElem.text().trim() else null
        // Keeps source, id, name and image from the given series and adds only the author and
        // description; the other fields are null.
        val newSeries = SeriesBean(series.source, false, series.id, series.name, series.imageUrl, null, null, null, authorName, null, desc)
        val result = SeriesChaptersBean(newSeries)
        // Chapter links in the accordion layout. A link whose URL yields no id is skipped.
        val elements = document.select("div.accordion > div.card > div > div.card-body > div > div > a")
        if (!elements.isEmpty()) {
            elements.forEach { element ->
                val text = element.ownText()
                val url = element.absUrl("href")
                val id = ChapterStore.extractId(url, 2)
                if (id != null) {
                    result.chapters.add(ChapterBean(id, text, "", -1))
                }
            }
        } else {
            //alternate layout
            val elements2 = document.select("h4 + div.row > div > a")
            // This selector is tried only when the accordion selector matched nothing. If both
            // match nothing, the result holds no chapters.
            if (!elements2.isEmpty()) {
                elements2.forEach { element ->
                    val text = element.ownText()
                    val url = element.absUrl("href")
                    val id = ChapterStore.extractId(url, 2)
                    if (id != null) {
                        result.chapters.add(ChapterBean(id, text, "", -1))
                    }
                }
            }
        }
        return result
    }

    override fun parseSeriesList(document: Document): List<ISeries> {
        val result = ArrayList<ISeries>()
        // Links in the div that directly follows an h2 whose own text contains "Top".
        val elements = document.select("div.container > h2:containsOwn(Top) + div > div > a")
        elements.forEach { element ->
            val imgElements = element.select("img")
            // The title attribute holds HTML, so it is parsed on its own and the first strong
            // gives the name. An entry missing an image or a strong is skipped.
            val titleElements = parse(element.attr("title")).select("strong")
            if (!imgElements.isEmpty() && !titleElements.isEmpty()) {
                val imageUrl = imgElements.first().absUrl("src")
                val titleName = titleElements.first().ownText()
                val url = element.absUrl("href")
                val id = ChapterStore.extractId(url, 1)
                if (id != null) {
                    result.add(SeriesBean(sourceId, false, id, titleName, imageUrl))
                }
            }
        }
        return result
    }

    override fun parseSeriesListFromView(searchView: View): List<ISeries>? {
        val searchTxt = searchView.findViewById<EditText>(R.id.editTextName)
        // The search text is encoded into the query string; HttpUrl.parse then returns null when
        // the URL cannot be parsed.
        val url = baseUrl + "/?s=" + URLEncoder.encode(searchTxt.text.toString(), "UTF-8")

        val url2 = HttpUrl.parse(url)?.newBuilder()
        // stays null if the request fails, so the caller can tell it apart from an empty result
        var result: ArrayList<ISeries>? = null
        try {
            val response = run {
                // With no shared client, run yields null and the method returns null.
                val client = HttpClientHolder.client ?: return@run null
                val request = Request.Builder().apply {
                    url(url2?.build().toString())
                    addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                    addHeader("Referer", baseUrl)
                    get()
                }.build()
                client.newCall(request).execute()
            }
            result = ArrayList()
            if (response == null) {
                return null
            }
            // The search URL is passed as the base so absUrl can resolve relative links. The body
            // is closed after it has been read.
            val doc = parse(response.body()?.string(), url)
            response.body()!!.close()
            val elements = doc.select("main > div")
            // Each child div of main is one hit. It counts only if it has both a linked image and
            // an h3 link.
            for (br in elements) {
                val img = br.select("div > a > img[src]")
                val elementNameRef = br.select("div > h3 > a")
                if (!img.isEmpty() && !elementNameRef.isEmpty()) {
                    val thumb = img.first().absUrl("src")
                    val urll = elementNameRef.first().absUrl("href")
                    val elementName = elementNameRef.first().ownText().trim()
                    val id = ChapterStore.extractId(urll, 1)
                    if (id != null) {
                        result.add(SeriesBean(sourceId, false, id, elementName, thumb))
                    }
                }
            }
            return result
        } catch (e: IOException) {
            Log.e("Rabone", e.message.toString(), e)
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
        }
        return result
    }

    override fun parseSeries(document: Document): List<ISeries> {
        throw UnsupportedOperationException()
    }

    override fun parseChapterList(document: Document): List<SeriesChaptersBean> {
        throw UnsupportedOperationException()
    }

    override fun createView(context: Context, inflater: LayoutInflater, container: ViewGroup): View {
        // searchLayoutId is never null for this source, so the !! holds. The view is not attached
        // to the container.
        return inflater.inflate(searchLayoutId()!!, container, false)
    }

    override fun parseChapterText(document: Document): String? {
        // The first div.entry-content holds the chapter. Scripts, read-offline embeds, #mye_param
        // and su-button links are removed before cleanContent, and its inner HTML is returned.
        // With no such div the result is null.
        val contentElements = document.select("div.entry-content")

        if (!contentElements.isEmpty()) {
            val contentElement = contentElements.first()
            val scriptElements = contentElement.select("script")
            if (!scriptElements.isEmpty()) {
                scriptElements.remove()
            }
            val readOfflineElements = contentElement.select("div.readoffline-embed")
            if (!readOfflineElements.isEmpty()) {
                readOfflineElements.remove()
            }

            val elements = contentElement.select("#mye_param")
            if (!elements.isEmpty()) {
                elements.remove()
            }
            val elements2 = contentElement.select("a.su-button")
            if (!elements2.isEmpty()) {
                elements2.remove()
            }
            cleanContent(contentElement)
            return contentElement.html()
        }
        return null
    }

    override fun findFileUrl(document: Document): URL? {
        return null
    }

    companion object {
        @JvmField
        var sourceId: String = "skynovels"
    }
}
