/*
 * Adapts one novel site to the Site interface: it builds the site's URLs from ids and parses its
 * pages with jsoup. parseSeriesList reads the popular list into SeriesBeans. getSeriesChapters
 * takes one of those beans with its fetched page and returns a copy carrying authors, categories,
 * description and the chapter list. buildChapterUrl joins the series id and a chapter id back into
 * a page that parseChapterText reads. Latest, recent, search and file URLs are null. The other
 * list, view and series parsers throw UnsupportedOperationException.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.net.URL
import java.util.Locale
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import org.jsoup.nodes.Document

/**
 * wuxianovels.org, a site on the same engine as ReadTopNovelsSource: a paged popular list, series
 * pages with their chapter list, chapter pages. It has no search form.
 */
class WuxiaNovelsSource : Site {

    companion object {
        /**
         * A var, so it can be reassigned; id() and every SeriesBean made by parseSeriesList read
         * it at call time.
         */
        var sourceId = "wuxianovels"
    }

    override fun locale(): Locale = Locale.ENGLISH
    override fun id(): String = Companion.sourceId
    override fun displayName(): String = "Wuxia Novels"
    override fun latestUrl(): String? = null
    override fun popularUrl(): String = "https://wuxianovels.org/popular-novel"
    override fun recentUrl(): String? = null
    override fun searchLayoutId(): Int? = null
    /**
     * The id is put after the host as it stands, so an id taken from a list link leads back to
     * that series page.
     */
    override fun seriesUrl(url: String): String = "https://wuxianovels.org/${url}"
    /**
     * The series id and the chapter id become two path segments, in that order; the ids come from
     * extractId with indexes 1 and 2.
     */
    override fun buildChapterUrl(series: SeriesBean, chapterElem: ChapterBean): String = "https://wuxianovels.org/${series.id}/${chapterElem.id}"

    /**
     * Null when the page has no div#_content.
     */
    override fun parseChapterText(contentDoc: Document): String? = contentDoc.select("div#_content").let { elements ->
        if (elements.isNotEmpty()) {
            // Runs before html(), so any change cleanContent makes to the selected elements shows
            // in the returned HTML.
            cleanContent(elements)
            elements.html()
        } else {
            null
        }
    }

    override fun findFileUrl(doc: Document): URL? = null

    /**
     * Every linked cover in the list is one series; its title attribute is the name and path
     * segment 1 of its link the series id.
     */
    override fun parseSeriesList(doc: Document): List<ISeries> {
        val parsedList = mutableListOf<ISeries>()
        for (link in doc.select("div.content-inner > div.row a:has(img)")) {
            // absUrl resolves the href against the document's base URI; a link whose URL yields no
            // id is skipped rather than added.
            val seriesId = ChapterStore.extractId(link.absUrl("href"), 1) ?: continue
            // absUrl gives an absolute cover URL; the result is null only if no img is found under
            // the link.
            val image = link.select("img").first()?.absUrl("src")
            parsedList.add(SeriesBean(sourceId, false, seriesId, link.attr("title").trim(), image))
        }
        return parsedList
    }

    override fun parseSeries(df: Document): List<ISeries> {
        throw UnsupportedOperationException()
    }

    override fun parseChapterList(doc: Document): List<SeriesChaptersBean> {
        throw UnsupportedOperationException()
    }

    override fun parseSeriesListFromView(view: View): List<ISeries> {
        throw UnsupportedOperationException()
    }

    override fun getSeriesChapters(series: SeriesBean, doc: Document): SeriesChaptersBean {
        // Every author link in the cell after the header whose own text contains "Author" is kept,
        // joined as "A; B"; with none the field is null, not an empty string.
        val authors = doc.select("th:containsOwn(Author) + td > a").let { elements ->
            if (elements.isNotEmpty()) elements.joinToString("; ") { it.ownText().trim() } else null
        }
        val categories = doc.select("th:containsOwn(Categories) + td > a").let { elements ->
            if (elements.isNotEmpty()) elements.joinToString("; ") { it.ownText().trim() } else null
        }
        // p:gt(0) skips the note's first paragraph; the remaining paragraphs' text is joined into
        // one description.
        val description = doc.select("div.note > p:gt(0)").let { elements ->
            if (elements.isNotEmpty()) elements.text().trim() else null
        }
        // A new bean keeps the source, id, name and cover of the passed series and adds the
        // scraped fields; the passed bean itself is not changed.
        val seriesAndChapters = SeriesChaptersBean(
            SeriesBean(series.source, false, series.id, series.name, series.imageUrl, null, categories, null, authors, null, description)
        )
        for (link in doc.select("ul.chapter-list > li > a")) {
            // A row with no span.val title, or whose link yields no chapter id, is left out; a
            // missing span.date only leaves the date null.
            val title = link.select("span.val").first()?.ownText() ?: continue
            val chapterId = ChapterStore.extractId(link.absUrl("href"), 2) ?: continue
            val date = link.select("span.date").first()?.ownText()
            seriesAndChapters.chapters.add(ChapterBean(chapterId, title, date, -1L))
        }
        return seriesAndChapters
    }

    override fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View {
        throw UnsupportedOperationException()
    }
}
