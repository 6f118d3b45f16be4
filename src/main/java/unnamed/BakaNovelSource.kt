/*
 * Scrapes a French-language novel site by running Jsoup CSS selectors over fetched pages, turning
 * series grids, series pages, multi-series chapter lists and chapter pages into SeriesBean,
 * ChapterBean and SeriesChaptersBean values. Series and chapter ids come from
 * ChapterStore.extractId applied to resolved link URLs, with index 2 for series links and 3 for
 * chapter links, and seriesUrl and buildChapterUrl rebuild addresses from those ids. Chapter dates
 * are parsed with two lazily created formats, and a missing or unparsable date is stored as -1
 * beside the raw text. Search, popular and recent lists, view-based parsing and parseSeries return
 * null or throw UnsupportedOperationException.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import java.net.URL
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import org.jsoup.nodes.Document

class BakaNovelSource : Site{
    override fun recentUrl(): String? = null
    override fun searchLayoutId(): Int? = null

    override fun findFileUrl(document: Document): URL? {
        // Only an iframe whose src ends in .pdf counts, and its src carries the document address
        // in a file query parameter.
        val iframe = document.select("div#ImgPage iframe[src$=.pdf]")
        if (iframe.isNotEmpty()) {
            val pdfUrl = iframe.first().attr("src")

            // The src goes through ChapterStore.resolve with the page base first, so that
            // Uri.parse sees the full link. The extracted file parameter then goes through resolve
            // again with the same base before it becomes a URL.
            return URL(ChapterStore.resolve(URL(document.baseUri()), Uri.parse(ChapterStore.resolve(URL(document.baseUri()), pdfUrl)).getQueryParameter("file")))
        }
        return null
    }
    override fun popularUrl(): String? = null
    override fun parseSeries(document: Document): List<ISeries> {
        throw UnsupportedOperationException()
    }

    override fun displayName(): String {
        return "BakaNovel"
    }

    override fun locale(): Locale = Locale.FRENCH

    override fun parseChapterText(document: Document): String? {
        val novelImages = document.select("div#ImgPage")

        // A page whose ImgPage holds a PDF iframe has no text here; findFileUrl reads its file
        // instead.
        if (novelImages.isEmpty() || novelImages.first().select("iframe[src$=.pdf]").isNotEmpty()) {
            return null
        }

        // cleanContent runs on the same element before html() is read, so whatever it changes on
        // that element shows in the returned markup.
        cleanContent(novelImages.first());

        return novelImages.first().html()
    }

    override fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View {
        throw UnsupportedOperationException()
    }

    override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String {
        // series.id and chapter.id come from extractId with indices 2 and 3 in the parsers below,
        // so ids produced there must fit this path shape.
        return "https://www.bakanovel.com/novel/${series.id}/${chapter.id}"
    }

    override fun id(): String {
        return sourceId
    }


    override fun seriesUrl(url: String): String {
        return "https://www.bakanovel.com/novel/$url"
    }

    override fun latestUrl(): String {
        return "https://www.bakanovel.com"
    }

    override fun getSeriesChapters(series: SeriesBean, document: Document): SeriesChaptersBean{
        // Author and status are found by the French label in the info span. Jsoup's :contains
        // ignores case, so "Auteur" also matches, and a missing label leaves the value null.
        val authorElements = document.select("ul.det > li.line:has(span.info:contains(auteur)) > span.data")
        val author = if (authorElements.isNotEmpty()) authorElements.first().text().trim() else null;

        val statusElements = document.select("ul.det > li.line:has(span.info:contains(statut)) > span.data")
        val status = if (statusElements.isNotEmpty()) statusElements.first().text().trim() else null;

        // Only the first matching paragraph becomes the description.
        val descElements = document.select("div.tab-content div > p")
        val description = if (descElements.isNotEmpty()) descElements.first().text().trim() else null;

        // A new SeriesBean is built from series, keeping its source, id, name and image and adding
        // the author, status and description read from this page.
        val item = SeriesChaptersBean(SeriesBean(series.source, false, series.id, series.name, series.imageUrl, null, null, null, author, status, description));

        // Only list items that contain an h5 are treated as chapter entries.
        val chapterList = document.select("ul.chapters > li:has(h5)")
        if (chapterList.isNotEmpty()) {
            val baseUrl = URL(document.baseUri())

            for (chapterEntry in chapterList) {
                val urlElements = chapterEntry.select("a")
                val dateElements = chapterEntry.select("div.action > div.date-chapter-title-rtl")

                val chapterUrl: String?
                val chapterTitle: String?
                if (urlElements.isNotEmpty()) {
                    val href = urlElements.first().attr("href")

                    chapterUrl = ChapterStore.resolve(baseUrl, href)
                    chapterTitle = urlElements.ownTextOf();
                } else {
                    chapterUrl = null
                    chapterTitle = null
                }

                // A missing date gives an empty string, which skips parsing below and leaves the
                // timestamp at -1.
                val dateString = if (dateElements.isNotEmpty()) dateElements.ownTextOf() else "";

                // An entry without a link has neither URL nor title and is dropped.
                if (chapterUrl == null || chapterTitle == null) {
                    continue
                }

                // series_id holds extractId(chapterUrl, 3) and is the first argument of the
                // ChapterBean. A null result drops the entry.
                val series_id = ChapterStore.extractId(chapterUrl, 3)
                if (series_id != null) {
                    var dateObject: Long = -1
                    try {
                        if (dateString.isNotEmpty()) {
                            // The pattern uses English month abbreviations, so "05 Mar 2021"
                            // parses, while a French month such as "05 mars 2021" throws and the
                            // value stays -1.
                            val dateObject_ = dateFormat.parse(dateString)
                            dateObject = dateObject_.time
                        }
                    }
                    catch (ex: Exception) {
                        // keep -1 when the date cannot be parsed
                    }

                    item.chapters.add(ChapterBean(series_id, chapterTitle, dateString, dateObject))
                }
            }
        }

        // Reversing flips the page order; a page listing chapters 3, 2, 1 yields a list of 1, 2,
        // 3.
        item.chapters.reverse()

        return item
    }

    override fun parseSeriesList(document: Document): List<ISeries> {
        val tmp: MutableList<ISeries> = mutableListOf();

        // Each match is one series card in the listing grid.
        val divList = document.select("div.page-content-listing > div.page-listing-item > div.row > div > div.page-item-detail")
        for (tmpl in divList) {
            val imageElements = tmpl.select("div.item-thumb > a > img")
            val headerElements = tmpl.select("div.item-summary > div > h5 > a")
            val coverImage = if (imageElements.isNotEmpty()) imageElements.first().absUrl("src") else null;
            val coverImageSet = if (imageElements.isNotEmpty()) imageElements.first().absUrl("srcset") else null;
            // the url after the first comma of srcset, without its size descriptor
            val coverFiltered = coverImageSet?.substringAfter(",", "")?.trim()?.substringBefore(" ")?.trim();
            val url = if (headerElements.isNotEmpty()) headerElements.first().absUrl("href") else null;
            val title = if (headerElements.isNotEmpty()) headerElements.ownTextOf() else null;
            // An empty filtered value, as when srcset has no comma, falls back to src. With srcset
            // "a.jpg 110w, b.jpg 175w" the result is b.jpg.
            val coverImageFile = if (coverFiltered == null || coverFiltered == "") coverImage else coverFiltered;
            // A card missing its title, link or cover is skipped rather than added half-filled.
            if (title == null || url == null || coverImageFile == null) continue;

            // Index 2 of the series link gives the id that seriesUrl later appends to the novel
            // path; a null id drops the card.
            val id = ChapterStore.extractId(url, 2)
            if (id != null) {
                tmp.add(SeriesBean(sourceId, false, id, title, coverImageFile))
            }
        }

        return tmp;
    }


    override fun parseSeriesListFromView(view: View): List<ISeries> {
        throw UnsupportedOperationException()
    }
    override fun parseChapter(series: SeriesBean, document: Document): ChapterBean {
        return parseChapterDefault(series, document)
    }

    override fun parseChapterList(document: Document): List<SeriesChaptersBean> {
        val chapterList = mutableListOf<SeriesChaptersBean>()

        // Each list item is one series with its recently listed chapters, so one item can yield
        // several results.
        val div_series = document.select("ul.manga-list > li.list-group-item")
        val baseUrl = URL(document.baseUri())
        for (series_element in div_series) {
            val href_element = series_element.select("a.mng_det_pop > img")

            val title_element = series_element.select("div.manga-item > div.heading > h2 > a")
            val chapter_list = series_element.select("div.manga-item > div.chp-upd > div.chapter")
            // A series item needs a cover image, a title link and at least one chapter, or it is
            // skipped whole.
            if (href_element.isEmpty() || title_element.isEmpty() || chapter_list.isEmpty()) {
                continue
            }

            // The cover comes from the data-original attribute rather than src.
            val img_element = href_element.first().attr("data-original")
            var cover_url = img_element

            // seriesId is computed once per series; when it is null, the check below skips every
            // chapter of that series.
            val seriesId = ChapterStore.extractId(title_element.first().attr("href"), 2)
            val name = title_element.ownTextOf()
            if (cover_url != null) {
                cover_url = ChapterStore.resolve(baseUrl, cover_url)
            }

            for (chapter in chapter_list) {
                val link = chapter.select("a")
                val date_released = chapter.select("span.chp-dte")
                if (link.isEmpty()) {
                    continue
                }

                var chapter_url = link.first().attr("href")
                chapter_url = ChapterStore.resolve(baseUrl, chapter_url)

                val date = if (date_released.isEmpty()) "" else date_released.first().text().trim()

                var chapter_name = link.first().text()

                val chapter_id = ChapterStore.extractId(chapter_url, 3)

                if (seriesId == null || chapter_id == null)
                {
                    continue
                }

                // Each chapter gets its own SeriesBean and a SeriesChaptersBean holding just that
                // chapter, so a series with three listed chapters appears three times in the
                // result.
                val series = SeriesBean(sourceId, false, seriesId, name.trim(), cover_url);
                var date_latest: Long = -1
                try {
                    if (date.isNotEmpty()) {
                        // This pattern is numeric day/month/year in the default locale, so
                        // "05/03/2021" is 5 March 2021. A parse failure keeps -1.
                        val dateObject_ = dateFormatLatest.parse(date)
                        date_latest = dateObject_.time
                    }
                }
                catch (ex: Exception) {
                    // keep -1 when the date cannot be parsed
                }

                chapterList.add(SeriesChaptersBean(series, mutableListOf(ChapterBean(chapter_id, chapter_name, date, date_latest))))
            }
        }

        return chapterList
    }

    /**
     * sourceId is a mutable static field. id() returns it and every SeriesBean built here copies
     * it, so changing it changes what later beans carry.
     */
    companion object{
        @JvmField
        var sourceId = "bakanovel"
    }

    /**
     * Both formats are built on first use. This one reads numeric dates from multi-series lists,
     * and the next reads English month names on series pages.
     */
    private val dateFormatLatest: DateFormat by lazy { SimpleDateFormat("dd/MM/yyyy") }
    private val dateFormat: DateFormat by lazy { SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH) }
}
