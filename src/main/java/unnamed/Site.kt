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
 * One content source: where to fetch from and how to parse its pages into beans.
 */
interface Site {
    val version: Int?

    val searchUrl: String
    val locale: Locale
    val name: String
    val description: String
    fun getUrl(): String
    fun buildChapterUrl(series: SeriesBean, chapterElem: ChapterBean): String?
    fun getCoverUrl(doc: Document): URL?
    fun parseSeries(df: Document): List<ISeries>

    /**
     * Called by SeriesListLoader2 on the document fetched from getUrl().
     */
    fun parseSeriesList(doc: Document): List<ISeries>


    /**
     * Called by ViewSeriesListLoader to read the list from a View instead of a fetched page.
     */
    fun parseSeriesListFromView(view: View): List<ISeries>


    fun parseChapter(series: SeriesBean, doc: Document): ChapterBean?
    fun parseChapterList(doc: Document): List<SeriesChaptersBean>?

    fun getSeriesChapters(series: SeriesBean, doc: Document): SeriesChaptersBean?

    fun normalizeUrl(url: String): String?
    val host: String
    fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View
    fun getTitleFromDocument(contentDoc: Document): String
}
