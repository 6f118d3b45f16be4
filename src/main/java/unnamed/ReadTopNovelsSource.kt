/*
 * Adapts readtopnovels.com to the Site contract through fixed URLs, jsoup scraping of listing
 * pages, series pages and chapter text, and a JSON search. Search works in two steps: createView
 * inflates the search layout, and parseSeriesListFromView later reads the typed term from that
 * same view and POSTs it to the site's search service. Series and chapter ids come from each link
 * through ChapterStore.extractId (argument 1 for series links, 2 for chapter links), and seriesUrl
 * and buildChapterUrl append those ids after the host. Entries that lack a needed element or id
 * are skipped rather than failing the whole parse.
 */
package unnamed

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import java.io.IOException
import java.net.URL
import java.util.Locale
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import okhttp3.MultipartBody
import org.json.JSONArray
import org.jsoup.nodes.Document

class ReadTopNovelsSource : Site {

    companion object {
        /**
         * This is mutable, and id() and every SeriesBean built by the search and listing parsers
         * read it at call time.
         */
        var sourceId = "read_top_novels"
    }

    override fun locale(): Locale = Locale.ENGLISH
    override fun id(): String = Companion.sourceId
    override fun displayName(): String = "Read Top Novels"
    override fun recentUrl(): String = "https://readtopnovels.com//latest-chapters"
    override fun popularUrl(): String = "https://readtopnovels.com//popular-novel"
    override fun latestUrl(): String? = null
    override fun searchLayoutId(): Int? = R.layout.source_search_readtopnovels
    /**
     * The id is appended unchanged, so it has to be in the same form that extractId produced from
     * the series link.
     */
    override fun seriesUrl(seriesId: String): String = "https://readtopnovels.com//${seriesId}"
    override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String = "https://readtopnovels.com//${series.id}/${chapter.id}"

    /**
     * cleanContent is applied to the matched elements before html(), so anything it alters in them
     * appears in the returned markup. The result is null when the page has no div#_content.
     */
    override fun parseChapterText(doc: Document): String? = doc.select("div#_content").let content@{ elements ->
        if (elements.isNotEmpty()) {
            cleanContent(elements)
            return@content elements.html()
        }
        return@content null
    }

    override fun parseSeriesListFromView(bag: View): List<ISeries>? {
        // Expects the view made by createView, since the term is read from its editTextName field.
        val etQuery: EditText = bag.findViewById(R.id.editTextName)
        val term = etQuery.text.toString()

        val reqBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("dataType", "json")
        // An empty term leaves out the phrase field, so the request carries only dataType=json.
        if (term.isNotEmpty()) {
            reqBody.addFormDataPart("phrase", term)
        }

        // Network or request-building failures return null, unlike the parse failures below, which
        // return the entries collected so far. A null client gives a null response and therefore
        // an empty list.
        val response = try {
            HttpClientHolder.client?.newCall(HttpRequest.Builder()
                .url("https://readtopnovels.com//service/search")
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                .addHeader("Referer", "https://readtopnovels.com/")
                .addHeader("Accept", "application/json")
                .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
                .addHeader("X-Requested-With", "XMLHttpRequest")
                .method("POST", reqBody.build())
                .build()
            )?.execute()
        } catch (e: IOException) {
            Log.e("Rabone", e.message.toString(), e)
            return null
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            return null
        }

        val parsedList = mutableListOf<ISeries>()

        return try {
            if (response != null) {
                val str = response.body()?.string()
                response.body()!!.close()

                // The reply must be a top-level JSON array. Anything else throws, is caught below
                // and gives an empty list.
                val jArr = JSONArray(str)
                val len = jArr.length()
                for (i in 0 until len) {
                    val jo = jArr.getJSONObject(i)
                    // optString with a null fallback turns missing keys into null, so items
                    // without a title, url or image are skipped.
                    val title = jo.optString("title", null)
                    val url = jo.optString("url", null)
                    val image = jo.optString("image", null)

                    if (title == null || url == null || image == null) {
                        continue
                    }

                    // Items whose url yields no id are dropped, and the rest keep the order the
                    // service returned them in.
                    val seriesId = ChapterStore.extractId(url, 1)
                    if (seriesId == null) {
                        continue
                    }

                    parsedList.add(SeriesBean(
                        sourceId,
                        false,
                        seriesId,
                        title.trim(),
                        image
                    ))
                }

                parsedList
            } else {
                parsedList
            }
        } catch (e: IOException) {
            Log.e("Rabone", e.message.toString(), e)
            return parsedList
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            return parsedList
        }
    }

    override fun findFileUrl(doc: Document): URL? = null

    override fun parseSeriesList(doc: Document): List<ISeries> {
        val parsedList = mutableListOf<ISeries>()

        // Each row must have exactly three direct child divs: the second holds the cover image
        // link and the third the title link. Rows of any other shape are skipped.
        val trList = doc.select("div.content > div > div.row")
        trList.forEach continuing@ {
            val tds = it.select("> div")

            if (tds.size == 3) {
                val elements1 = tds[1].select("div > a > img")
                val elements2 = tds[2].select("> a")

                var title: String?
                var imageUrl: String?
                var url: String?

                if (elements2.isNotEmpty() && elements1.isNotEmpty()) {
                    // absUrl resolves relative href and src values against the document's base
                    // URI.
                    url = elements2.first().absUrl("href")
                    title = elements2.first().ownText()
                    imageUrl = elements1.first().absUrl("src")
                } else {
                    return@continuing
                }

                if (url == null) {
                    return@continuing
                }

                val seriesId = ChapterStore.extractId(url, 1)
                if (seriesId == null) {
                    return@continuing
                }

                parsedList.add(SeriesBean(
                    sourceId,
                    false,
                    seriesId,
                    title,
                    imageUrl
                ))
            }
        }

        return parsedList
    }

    override fun parseSeries(doc: Document): List<ISeries> {
        val parsedList = mutableListOf<ISeries>()

        // Same extraction as parseSeriesList, except each dl is one entry, with its cover in
        // div.manga-cover and its title link in the dt.
        val trList = doc.select("div.manga_updates > dl")
        trList.forEach continuing@ {
            val elements1 = it.select("div.manga-cover > a > img")
            val elements2 = it.select("dt > a")

            var title: String?
            var imageUrl: String?
            var url: String?

            if (elements2.isNotEmpty() && elements1.isNotEmpty()) {
                url = elements2.first().absUrl("href")
                title = elements2.first().ownText()
                imageUrl = elements1.first().absUrl("src")
            } else {
                return@continuing
            }

            if (url == null) {
                return@continuing
            }

            val seriesId = ChapterStore.extractId(url, 1)
            if (seriesId == null) {
                return@continuing
            }

            parsedList.add(SeriesBean(
                sourceId,
                false,
                seriesId,
                title,
                imageUrl
            ))
        }

        return parsedList
    }

    override fun parseChapterList(doc: Document): List<SeriesChaptersBean> {
        // Always throws; for this source, chapters are gathered from the series page by
        // getSeriesChapters.
        throw UnsupportedOperationException()
    }

    override fun parseChapter(series: SeriesBean, doc: Document): ChapterBean {
        return parseChapterDefault(series, doc)
    }

    override fun getSeriesChapters(series: SeriesBean, doc: Document): SeriesChaptersBean {
        // One builder serves both categories and authors, and setLength(0) before each use keeps
        // the authors text from starting with the categories text.
        val sb = StringBuilder(100)

        // Links in the cell after a header whose own text contains Categories are trimmed and
        // joined with "; ", so "Action" and " Drama " give "Action; Drama". The value is null when
        // there are no such links.
        val categories: String? = doc.select("th:containsOwn(Categories) + td > a").let categories@{ elements ->
            if (elements.isNotEmpty()) {
                sb.setLength(0)
                elements.forEach {
                    if (sb.isNotEmpty()) {
                        sb.append("; ")
                    }
                    sb.append(it.ownText().trim())
                }
                return@categories sb.toString()
            }

            return@categories null
        }

        // Same joining as for categories, applied to the Author row.
        val authors: String? = doc.select("th:containsOwn(Author) + td > a").let authors@{ elements ->
            if (elements.isNotEmpty()) {
                sb.setLength(0)
                elements.forEach {
                    if (sb.isNotEmpty()) {
                        sb.append("; ")
                    }
                    sb.append(it.ownText().trim())
                }
                return@authors sb.toString()
            }

            return@authors null
        }

        // p:gt(0) skips the first paragraph of div.note, and text() joins the rest with single
        // spaces before trimming.
        val description: String? = doc.select("div.note > p:gt(0)").let description@{ elements ->
            if (elements.isNotEmpty()) {
                return@description elements.text().trim()
            }

            return@description null
        }

        // Source, id, name and image are kept from the passed series, while categories, authors
        // and description come from this page. The other positional fields are left null.
        val seriesAndChapters = SeriesChaptersBean(
            SeriesBean(
                series.source,
                false,
                series.id,
                series.name,
                series.imageUrl,
                null,
                categories,
                null,
                authors,
                null,
                description
            )
        )

        // Chapters are added in page order. For each link, the title and date are the own text of
        // the first span.val and span.date, or null if there is none.
        doc.select("ul.chapter-list > li > a").let { elements ->
            if (elements.isNotEmpty()) {
                elements.forEach {
                    val title = it.select("span.val").let title@{ els ->
                        if (els.isNotEmpty()) {
                            return@title els.first().ownText()
                        }

                        return@title null
                    }
                    val url = it.absUrl("href")
                    val date = it.select("span.date").let date@{ els ->
                        if (els.isNotEmpty()) {
                            return@date els.first().ownText()
                        }

                        return@date null
                    }

                    // A title containing "Page: " is reduced to the text after its last
                    // occurrence, so "Vol 2 Page: 14 " becomes "Page 14". Other titles pass
                    // through unchanged, and links with no title are skipped.
                    val chapterTitle: String? = if (title != null && title.contains("Page: ")) {
                        val i = title.lastIndexOf("Page: ")
                        val pageNum = if (i != -1) {
                            title.substring(i + "Page: ".length, title.length).trim()
                        } else {
                            title.trim()
                        }
                        "Page $pageNum"
                    } else {
                        title
                    }

                    if (chapterTitle != null) {
                        // return@forEach skips only this link, so a link without an id drops one
                        // chapter and not the rest.
                        val chapterId = ChapterStore.extractId(url, 2)
                        if (chapterId == null) {
                            return@forEach
                        }

                        seriesAndChapters.chapters.add(
                            ChapterBean(
                                chapterId,
                                chapterTitle,
                                date,
                                -1L)
                        )
                    }
                }
            }
        }

        return seriesAndChapters
    }

    override fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View {
        // searchLayoutId() returns a layout for this source, so the !! holds. Because attachToRoot
        // is false, the returned view is not yet attached to parent.
        return inflater.inflate(searchLayoutId()!!, parent, false)
    }
}
