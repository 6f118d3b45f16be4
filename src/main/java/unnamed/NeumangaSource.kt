/*
 * NeumangaSource scrapes the neumanga.tv light novel section through the Site contract. A search
 * starts in createView, which inflates the search layout; parseSeriesListFromView then reads the
 * typed name, fetches the advanced search page and turns each hit into a SeriesBean.
 * getSeriesChapters first reads metadata from a series page. It then finds a chapter-list URL
 * inside the page's load_chapters script and requests it once per listed uploader, turning the
 * JSON "content" HTML into chapters. buildChapterUrl and parseChapterText handle single chapters,
 * while the list-style parsers throw and the latest, popular and recent URLs are null.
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
import org.json.JSONObject
import org.jsoup.nodes.Document
import java.io.IOException
import java.net.URL
import java.util.Locale

class NeumangaSource : Site {

    /**
     * cleanContent runs before html(), so the returned markup reflects whatever it changed; a page
     * without div#ln-content yields null.
     */
    override fun parseChapterText(doc: Document): String? {
        val elements = doc.select("div#ln-content")
        return if (!elements.isEmpty()) {
            cleanContent(elements)
            elements.html()
        } else null
    }

    override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String {
        return "https://neumanga.tv/lightnovel/${series!!.id.substringBeforeLast(".html")}/${chapter!!.id}"
    }

    override fun parseSeriesList(doc: Document): MutableList<ISeries> {
        throw UnsupportedOperationException()
    }

    /**
     * Each metadata field stays null when its selector matches nothing, so a partial page still
     * produces a result.
     */
    override fun getSeriesChapters(series: SeriesBean, doc: Document): SeriesChaptersBean {
        var author: String? = null
        var genre: String? = null
        var name: String? = null
        var status: String? = null
        var summary: String? = null

        // jsoup's :contains ignores case but substringAfter does not, so a label in other casing
        // leaves the whole own text as the name.
        doc.select("span[itemprop=text]:contains(alternative name:)").apply {
            if (this.isNotEmpty()) {
                name = this.first().ownText().substringAfter("alternative name:").trim()
            }
        }

        doc.select("span#genres")?.apply {
            if (this.isNotEmpty()) {
                // Commas become semicolons with spaces kept, so "Action, Drama" turns into
                // "Action; Drama".
                genre = this.first().ownText().replace(',', ';')
            }
        }

        doc.select("span#authors")?.apply {
            if (this.isNotEmpty()) {
                author = this.first().ownText().replace(',', ';')
            }
        }

        doc.select("span:contains(status:) > a")?.apply {
            if (this.isNotEmpty()) {
                status = this.first().ownText()
            }
        }

        doc.select("div.summary > p")?.apply {
            if (this.isNotEmpty()) {
                summary = this.first().text().trim()
            }
        }

        // Source, id, name and image come from the passed series; only the scraped fields are new.
        val result = SeriesChaptersBean(SeriesBean(series.source, false, series.id, series.name, series.imageUrl, name, genre, null, author, status, summary))
        // Each .item-name element stands for one uploader, whose data-name is substituted into the
        // chapter-list URL below.
        doc.select(".item-name")?.takeIf { it.isNotEmpty() }?.also {
            // The chapter list URL is declared inside the page's load_chapters script
            val html = doc.html()
            // A match at index 0 is treated like a miss, as is -1.
            var functionIndex = html.indexOf("function load_chapters", startIndex = 0)
            if (functionIndex > 0) {
                functionIndex = html.indexOf("var url=", startIndex = functionIndex)
                if (functionIndex > 0) {
                    // The declaration ends at the first ';' after "var url=", and a later position
                    // is required so the substring is never empty or reversed.
                    val urlDeclEnd = html.indexOf(';', functionIndex)
                    if (urlDeclEnd > functionIndex) {
                        var url: String? = html.substring(functionIndex, endIndex = urlDeclEnd)
                        url = url!!.substringAfter('=').trim()
                        url = url!!.replace("'", "").replace("\"", "")
                        val tab = ArrayList<String>(it.size)
                        it.forEach { e -> tab.add(e.attr("data-name")) }
                        tab.forEach { current ->
                            // Throttle requests when several uploaders are listed
                            if (tab.size > 1) {
                                Thread.sleep(1000)
                            }
                            var uv: Response? = null
                            // A null client leaves uv null, so that uploader is skipped silently.
                            HttpClientHolder.client?.apply {
                                uv = Request.Builder().run {
                                    url(url!!.replace("+uploader", current))
                                    addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                                    addHeader("Referer", doc.baseUri())
                                    addHeader("X-Requested-With", "XMLHttpRequest")
                                    addHeader("Accept", "application/json")
                                    this@apply.newCall(build()).execute()
                                }
                            }
                            uv?.apply {
                                try {
                                    // Any failure while reading or parsing is logged and the loop
                                    // moves on to the next uploader.
                                    val json = JSONObject(this.body().string())
                                    val content = if (json.has("content")) json.optString("content") else null
                                    content?.apply {
                                        // The content HTML is parsed against the resolved
                                        // chapter-list URL so absUrl below can resolve relative
                                        // links.
                                        parse(this, url!!).select("div.scans > div.cdvol")?.forEach { s ->
                                            val v = s.attr("data-vol")
                                            s.select(" ul > li > span > a")?.forEach {
                                                it.select("h3")?.apply {
                                                    if (this.isNotEmpty()) {
                                                        val url = it.absUrl("href")
                                                        // Volume "2" and heading "Chapter 10" give "Volume 2
                                                        // Chapter 10".
                                                        val chTitle = "Volume " + v + " " + this.first().ownText().trim()
                                                        // Chapters are appended in page order across all
                                                        // uploaders with no duplicate check; a null id skips
                                                        // the link.
                                                        val chId = ChapterStore.extractId(url, 3)
                                                        chId?.apply {
                                                            result.chapters.add(ChapterBean(chId, chTitle, "", -1))
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } catch (ex: Exception) {
                                    Log.e("Rabone", ex.message.toString(), ex)
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is returned even when no script or uploader was found.
        return result
    }

    override fun parseChapter(series: SeriesBean, doc: Document): ChapterBean {
        return this.parseChapterDefault(series, doc)
    }

    override fun parseChapterList(doc: Document): MutableList<SeriesChaptersBean> {
        throw UnsupportedOperationException()
    }

    override fun parseSeriesListFromView(fragmentView: View): MutableList<ISeries>? {
        var result: ArrayList<ISeries>? = null
        val name = fragmentView.findViewById<EditText>(ResourceIds.editTextName).text.toString()
        // The fixed template keeps every other filter blank, and addQueryParameter appends the
        // encoded name.
        val urlBuilder = HttpUrl.parse("https://neumanga.tv/lightnovel" + "/advanced_search?name_search_mode=contain&author_search_mode=contain&author_search_query=&genre0=&genre1=&genre2=&year_search_mode=on&year_value=&rating_search_mode=is&rating_value=&manga_status=").newBuilder()
        urlBuilder.addQueryParameter("name_search_query", name)
        var uv: Response? = null
        try {
            HttpClientHolder.client?.apply {
                uv = Request.Builder().run {
                    url(urlBuilder.build().toString())
                    addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                    get()
                    this@apply.newCall(build()).execute()
                }
            }
            result = ArrayList()
            uv?.apply {
                // This base URI is what absUrl below resolves relative src and href values
                // against.
                val doc = parse(this.body().string(), "https://neumanga.tv/lightnovel/detailed-search")
                this.body().close()
                doc.select("div.row > div.bolx")?.forEach { s ->
                    val urlThumbs: String?
                    val divThumbs = s.select("img")
                    val linkName = s.select("div > h2 > a")
                    if (divThumbs.isNotEmpty() && linkName.isNotEmpty()) {
                        // Only text before the last '?' is kept, so "cover.jpg?v=2" becomes
                        // "cover.jpg".
                        urlThumbs = divThumbs.first().absUrl("src").substringBeforeLast("?")
                        val linkHref = linkName.first().absUrl("href")
                        // The title is the heading's own text, which excludes the link's text.
                        val title = linkName.first().parent().ownText().trim()
                        linkHref?.apply {
                            ChapterStore.extractId(linkHref, 2)?.also { id ->
                                result?.add(SeriesBean(sourceId, false, id, title, urlThumbs))
                            }
                        }
                    }
                }
            }
        } catch (e1: IOException) {
            Log.e("Rabone", e1.message.toString(), e1)
        } catch (ex: Exception) {
            Log.e("Rabone", ex.message.toString(), ex)
        }
        return result
    }

    override fun parseSeries(doc: Document): MutableList<ISeries> {
        throw UnsupportedOperationException()
    }

    /**
     * The id comes from the mutable companion field, so reassigning sourceId changes it.
     */
    override fun id(): String {
        return sourceId
    }

    override fun seriesUrl(id: String): String {
        return "https://neumanga.tv/lightnovel/$id"
    }

    override fun searchLayoutId(): Int? {
        return R.layout.source_search_neumanga
    }

    override fun findFileUrl(doc: Document): URL? {
        return null
    }

    override fun displayName(): String {
        return "Neumanga"
    }

    override fun latestUrl(): String? {
        return null
    }

    override fun popularUrl(): String? {
        return null
    }

    /**
     * Content is reported as Indonesian.
     */
    override fun locale(): Locale {
        return Locale("id")
    }

    override fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View {
        // The layout is not attached to parent, leaving that to the caller.
        return inflater!!.inflate(searchLayoutId()!!, parent, false)
    }

    override fun recentUrl(): String? {
        return null
    }

    companion object {
        @JvmField
        var sourceId = "neumanga"
    }
}
