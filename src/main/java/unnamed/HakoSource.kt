/*
 * Reads series and chapter data for the Hako site from jsoup-parsed HTML pages. parseChapterList
 * turns the articles of an update listing into series that each carry one newest chapter.
 * getSeriesChapters adds author, status, summary and the full chapter list to a known series.
 * parseChapterText returns the chapter body. The popular, recent and latest URLs and file lookup
 * return null, and series list parsing and view creation throw UnsupportedOperationException.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import org.jsoup.nodes.Document
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Locale

class HakoSource : Site {

    companion object {

        @JvmField
        var sourceId = "hako"

    }

    private val DateFormat by lazy { SimpleDateFormat("dd/MM/yyyy") }

    override fun id() = sourceId

    override fun displayName() = "Hako"

    override fun locale() = Locale("vi")

    /**
     * URLs are built from ids alone, so series abc and chapter c1 give .../truyen/abc/c1.
     */
    override fun seriesUrl(seriesId: String) = "https://ln.hako.re/truyen/$seriesId"

    override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean) = "https://ln.hako.re/truyen/${series.id}/${chapter.id}"

    override fun searchLayoutId(): Int? = null

    override fun popularUrl() = null

    override fun recentUrl() = null

    override fun findFileUrl(document: Document): URL? = null

    override fun parseSeries(document: Document): MutableList<ISeries> { throw UnsupportedOperationException() }

    override fun parseSeriesListFromView(view: View): MutableList<ISeries> { throw UnsupportedOperationException() }

    override fun parseSeriesList(document: Document): MutableList<ISeries> { throw UnsupportedOperationException() }

    override fun parseChapterList(document: Document): MutableList<SeriesChaptersBean> {
        val series = mutableListOf<SeriesChaptersBean>()
        val search = "section:has(header:contains(Chương)) > main > article"
        val articles = document.select(search)

        for (article in articles) {
            val elements1 = article.select("> a")
            val elements2 = article.select("div > h5.thumb_title > a")
            val elements3 = article.select("div > div.thumb-data > a")

            // An article missing its cover link, title link or chapter link is skipped rather than
            // half filled.
            if (elements1.isEmpty() || elements2.isEmpty() || elements3.isEmpty()) continue

            // Given background: url('x.jpg') this yields x.jpg. If the style has no url(' at all,
            // substringAfter keeps the whole style string.
            val imageUrl = elements1.first().attr("style").substringAfter("url('").substringBefore("')")
            val seriesInfo = elements1.first().attr("href")
            val seriesId = ChapterStore.extractId(seriesInfo, 2)

            val seriesName = elements2.first().text().trim()

            val chapterTitle = elements3.first().text().trim()
            val chapterInfo = elements3.first().absUrl("href")
            val chapterId = ChapterStore.extractId(chapterInfo, 3)

            // Both ids come from ChapterStore.extractId, using the cover link with 2 and the
            // absolute chapter URL with 3. If either one is null, the article is dropped.
            if (seriesId == null || chapterId == null) continue

            val seriesBean = SeriesBean(sourceId, false, seriesId, seriesName, imageUrl)
            val latestChapter = ChapterBean(chapterId, chapterTitle, "", -1)

            series.add(SeriesChaptersBean(seriesBean, mutableListOf(latestChapter)))
        }

        return series
    }

    override fun getSeriesChapters(bean: SeriesBean, jsoup: Document): SeriesChaptersBean {
        val elements1 = jsoup.select("span:contains(Tác giả) + span")
        val elements2 = jsoup.select("span:contains(Tình trạng dịch) + span")
        val elements3 = jsoup.select("div.summary-content")

        // Each detail is null when its element is missing, and the first match is used when there
        // are several.
        val author = if (elements1.isEmpty()) null else elements1.first().text().trim()
        val status = if (elements2.isEmpty()) null else elements2.first().text().trim()
        val summary = if (elements3.isEmpty()) null else elements3.first().text().trim()

        // Source, id, name and image are copied from the given bean, and the chapters below are
        // appended to this new bean's list.
        val info = SeriesBean(bean.source, false, bean.id, bean.name, bean.imageUrl, null, null, null, author, status, summary)
        val chaptersBean = SeriesChaptersBean(info)
        val elements = jsoup.select("ul.list-chapters > li")

        if (!elements.isEmpty()) {
            for (liElement in elements) {
                val elements1 = liElement.select("div.chapter-name > a")
                val elements2 = liElement.select("div.chapter-time")

                val url = if (elements1.isEmpty()) null else elements1.first().absUrl("href")
                // ownText takes only the anchor's direct text and leaves out the text of nested
                // elements.
                val title = if (elements1.isEmpty()) null else elements1.first().ownText()
                val date = if (elements2.isEmpty()) null else elements2.first().ownText()

                // Entries without a link, a title or an extractable id are skipped, while a
                // missing time only leaves the date null.
                if (url == null || title == null) continue

                val chapterId = ChapterStore.extractId(url, 3)
                if (chapterId == null) continue
                chaptersBean.chapters.add(ChapterBean(chapterId, title, date, -1))
            }
        }

        return chaptersBean
    }

    override fun parseChapter(series: SeriesBean, jsoup: Document): ChapterBean {
        return super.parseChapter(series, jsoup)
    }

    override fun parseChapterText(jsoup: Document): String? {
        val elements = jsoup.select("div#chapter-content")

        if (!elements.isEmpty()) {
            val contentElement = elements.first()
            // cleanContent runs on the element before its inner HTML is read, so any changes it
            // makes show in the returned text. Without a chapter-content div the result is null.
            cleanContent(contentElement)

            return contentElement.html()
        }

        return null
    }

    override fun latestUrl(): String? {
        return null
    }

    override fun createView(context: Context, inflater: LayoutInflater, container: ViewGroup): View {
        throw UnsupportedOperationException()
    }

}
