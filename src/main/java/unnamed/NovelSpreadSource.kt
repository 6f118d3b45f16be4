/*
 * Scrapes the NovelSpread site. It supplies fixed listing and series URLs, turns listing pages and
 * search results into series entries, and reads a series page into its summary, author and chapter
 * list. Chapter text comes from a second JSON request built from an id found on the chapter page.
 * Most input arrives as parsed jsoup documents, but search and chapter text make their own
 * blocking calls through the shared HttpClientHolder client.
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
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.IOException
import java.net.URL
import java.util.Locale

class NovelSpreadSource : Site {

    companion object {
        const val sourceId = "novelspread"
    }

    override fun locale(): Locale
        = Locale.ENGLISH

    override fun displayName(): String
        = "NovelSpread"

    override fun recentUrl(): String
        = "https://www.novelspread.com/tag/new-releases"

    override fun popularUrl(): String
        = "https://www.novelspread.com" + "/tag/new-releases?order=hot#list"

    /**
     * This site offers no latest-updates listing.
     */
    override fun latestUrl(): String?
        = null

    override fun id(): String
        = NovelSpreadSource.sourceId

    /**
     * No downloadable file is offered for a document.
     */
    override fun findFileUrl(document: Document): URL? {
        return null
    }

    override fun seriesUrl(id: String): String {
        return "https://www.novelspread.com/novel/$id/"
    }

    override fun buildChapterUrl(seriesId: SeriesBean, chapterId: ChapterBean): String {
        return "https://www.novelspread.com/chapter/${seriesId.id}/${chapterId.id}"
    }

    /**
     * Each list item needs both a cover image and a title link. Items missing either, or whose
     * link yields no id, are dropped, so the result can be shorter than the list or empty.
     */
    override fun parseSeriesList(document: Document): List<ISeries> {
        return document.select("div.list-con > ul > li").let { series ->
            series.mapNotNull m@{element ->
                val imgs = element.select("div.main-l > a > img")
                val names = element.select("div.main-r > h4 > a")
                if (imgs.isEmpty() || names.isEmpty()) {
                    return@m null
                }

                // The cover address is read from data-src and resolved against the page location.
                val image = imgs.first().absUrl("data-src")
                val name = names.first().ownText()
                val uri = ChapterStore.extractId(names.first().absUrl("href"), 2) ?: return@m null
                SeriesBean(sourceId, false, uri, name, image)
            }
        }
    }

    /**
     * Builds a fresh SeriesBean that keeps the source, id, name and image of the passed bean and
     * adds the author and summary found on the page. Then it appends one chapter per volume list
     * item.
     */
    override fun getSeriesChapters(
        seriesBean: SeriesBean,
        document: Document
    ): SeriesChaptersBean {
        val summaries = document.select("div.syn")
        // A page without a synopsis block gives a null summary. The author likewise becomes null
        // when its block is missing.
        val summary = if (!summaries.isEmpty()) summaries.first().text() else null

        val author = document.select("div.novel-classInto")
            .let { if (!it.isEmpty()) it.first().ownText() else null }

        val data = SeriesChaptersBean(
            SeriesBean(
                seriesBean.source, false,
                seriesBean.id, seriesBean.name, seriesBean.imageUrl,
                null, author, null, null, null, summary
            )
        )

        // Parse chapter list
        document.select("div.volumeBox > ul > li").also { elementsAll ->
            if (elementsAll.isEmpty()) {
                return@also
            }

            elementsAll.forEach { all ->
                val elements2 = all.select("a")
                // The item's own text, without its link, gives the first part of the title.
                val name1 = all.ownText().trim()
                val url = if (elements2.isEmpty()) null else elements2.first().absUrl("href")
                val extra = if (elements2.isEmpty()) null else elements2.first().ownText()
                // Entries without a link are skipped below, so every chapter kept gets the form
                // "name - link text". Example: own text "12" and link text "Start" give "Chapter
                // 12 - Start".
                val nameFull = if (extra == null) name1 else "$name1 - $extra"

                // Chapters whose link yields no id are left out of the list.
                val id = ChapterStore.extractId(url ?: return@forEach, 3) ?: return@forEach
                data.chapters.add(ChapterBean(id, "Chapter $nameFull", "", -1))
            }
        }

        return data
    }

    /**
     * Chapter lists come only from getSeriesChapters here, so this entry point always throws.
     */
    override fun parseChapterList(document: Document): List<SeriesChaptersBean> {
        throw UnsupportedOperationException()
    }

    override fun parseChapter(
        seriesBean: SeriesBean,
        document: Document
    ): ChapterBean {
        return super.parseChapterDefault(seriesBean, document)
    }

    /**
     * Chapter text is not read from the page. The page's data-chapter-id is resolved as "../id"
     * against the page location. For example, a page at /chapter/s/c with id 7 leads to
     * /chapter/7. That address is fetched with JSON-accepting, XMLHttpRequest-style headers, with
     * the chapter page as referer.
     */
    override fun parseChapterText(document: Document): String? {
        document.select("div.main-body > div.text-body[data-chapter-id]").also { elements ->
            elements.isEmpty() && return null
            val id = elements.first().attr("data-chapter-id")
            val uri = URL(URL(document.location()), "../$id")
            // Without a shared client there is no request and the result is null.
            val client = HttpClientHolder.client ?: return null
            // A network failure becomes a null response, which falls through to the final null.
            val httpResponse: Response? = try {
                Request.Builder()
                    .url(uri)
                    .addHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0"
                    )
                    .addHeader("X-Requested-With", "XMLHttpRequest")
                    .addHeader("Referer", document.location())
                    .addHeader("Accept", "application/json, text/plain, */*")
                    .get()
                    .build()
                    .let { client.newCall(it).execute() }
            } catch (e: IOException) { null }
            if (httpResponse != null) {
                // An error status, or a body that is not JSON such as an error page, gives no content.
                val body = httpResponse.body().string()
                val json = (if (httpResponse.code() == 200) try { JSONObject(body) } catch (e: JSONException) { null } else null) ?: return null
                // A missing or JSON-null data field gives null. Otherwise chapter_content is
                // returned, or null when that key is absent.
                if (json.has("data") && !json.isNull("data")) {
                    return json.getJSONObject("data")
                        .optString("chapter_content", null)
                }
            }

        }
        return null
    }

    /**
     * Inflates the search form without attaching it to root, leaving placement to the caller.
     */
    override fun createView(
        context: Context,
        inflater: LayoutInflater,
        root: ViewGroup
    ): View {
        return inflater.inflate(layoutId!!, root, false)
    }

    val layoutId: Int?
        get() = R.layout.source_search_novelspread
    /**
     * Reports the same layout that createView inflates.
     */
    override fun searchLayoutId() = layoutId

    /**
     * Searches by the name typed in editTextName. HttpUrl percent-encodes the name as one path
     * segment, so "my novel" is requested as /novels/search/my%20novel.
     */
    override fun parseSeriesListFromView(view: View): List<ISeries>? {
        val name = view.findViewById<EditText>(R.id.editTextName)
            .text
            .toString()

        val url = HttpUrl.parse("https://www.novelspread.com/novels/search/")
            .newBuilder()
            .addPathSegment(name)
            .build()

        // Failures while fetching return null. When there is no shared client, the response is
        // null and an empty list is returned below.
        val response = try {
            HttpClientHolder.client?.run {
                Request.Builder()
                    .url(url.toString())
                    .addHeader(
                        "User-Agent",
                        "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0"
                    )
                    .get()
                    .build()
                    .let { newCall(it).execute() }
            }
        } catch (e: IOException) {
            Log.e("Rabone", e.message.toString(), e)
            return null
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            return null
        }

        val list = mutableListOf<ISeries>()
        return try {
            response?.run {
                // The search page's address is the base for resolving relative cover and title
                // links.
                val doc = Jsoup.parse(response.body().string(), "https://www.novelspread.com/novels/search")
                response.body().close()
                doc.select("ul.match > li").also { elements ->

                    elements.forEach {
                        val imgs = it.select("div.pic > a > img")
                        val names = it.select("div > h4 > a")
                        // Result items missing a cover or a title link are skipped.
                        if (!imgs.isEmpty() && !names.isEmpty()) {

                            val thumb = imgs.first().absUrl("data-src")
                            val myUrl = names.first().absUrl("href")
                            val fetchedName = names.first().text().trim()
                            // Results whose link yields no id are skipped.
                            val id = myUrl?.let { found -> ChapterStore.extractId(found, 2) } ?: return@forEach
                            list += SeriesBean(sourceId, false, id, fetchedName, thumb)
                        }
                    }
                }
            }

            // Errors while reading or parsing the body do not discard results: the entries
            // collected before the error are still returned.
            list
        } catch (e: IOException) {
            Log.e("Rabone", e.message.toString(), e)
            list
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            list
        }
    }

    /**
     * Series pages use the same markup as listing pages, so parsing is shared.
     */
    override fun parseSeries(document: Document): List<ISeries> {
        return parseSeriesList(document)
    }

}
