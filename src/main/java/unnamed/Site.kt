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
import org.jsoup.Jsoup
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.select.Elements

/**
 * One content source: where to fetch from and how to parse its pages into beans.
 */
interface Site {
    fun searchLayoutId(): Int?

    fun displayName(): String
    fun locale(): Locale
    fun latestUrl(): String?
    fun id(): String
    fun popularUrl(): String?
    fun buildChapterUrl(series: SeriesBean, chapterElem: ChapterBean): String?
    fun findFileUrl(doc: Document): URL?
    fun parseSeries(df: Document): List<ISeries>

    /**
     * Called by PopularNovelsLoader on the document fetched from popularUrl().
     */
    fun parseSeriesList(doc: Document): List<ISeries>


    /**
     * Called by ViewSeriesListLoader to read the list from a View instead of a fetched page.
     */
    fun parseSeriesListFromView(view: View): List<ISeries?>?


    fun parseChapter(series: SeriesBean, doc: Document): ChapterBean = parseChapterDefault(series, doc)
    fun parseChapterList(doc: Document): List<SeriesChaptersBean>?

    fun getSeriesChapters(series: SeriesBean, doc: Document): SeriesChaptersBean

    fun seriesUrl(seriesId: String): String?
    fun recentUrl(): String?
    fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View?
    fun parseChapterText(contentDoc: Document): String?

    /**
     * The newest chapter of the series page: the last of its chapters in the natural order of
     * their ids. A page without chapters throws.
     */
    fun parseChapterDefault(series: SeriesBean, doc: Document): ChapterBean =
        getSeriesChapters(series, doc).chapters.sortedWith(compareBy(ChapterStore.naturalOrder) { it.id }).last()

    fun parse(html: String?, baseUri: String = ""): Document = Jsoup.parse(html ?: "", baseUri)
}

/**
 * Strips what a reader must not show from chapter content, in place: scripts, styles, embeds,
 * ad slots, comments and inline styles.
 */
fun cleanContent(element: Element) {
    element.select("script, style, noscript, iframe, ins").remove()
    element.select("[style]").removeAttr("style")
    element.removeAttr("style")
    val comments = mutableListOf<Node>()
    element.traverse { node, _ -> if (node is Comment) comments.add(node) }
    comments.forEach { it.remove() }
}
fun cleanContent(elements: Elements) = elements.forEach { cleanContent(it) }

/** The own text of the first element, trimmed; empty when there is none. */
fun Elements.ownTextOf(): String = firstOrNull()?.ownText()?.trim() ?: ""

@JvmName("parseHtml")
fun String?.parse(baseUri: String = ""): Document = Jsoup.parse(this ?: "", baseUri)

/** The base URL and a path beginning with '/' joined with one slash between them. */
fun String.joinUrl(path: String) = trimEnd('/') + path
