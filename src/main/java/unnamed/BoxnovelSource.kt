/*
 * Scrapes the Boxnovel site as a Site: it builds the URLs for the home, trending, series and
 * chapter pages, and parses the fetched pages into series beans, chapter lists and chapter HTML.
 * Search works differently. createView inflates the search layout and fills its two selectors.
 * parseSeriesListFromView later reads that same view by the same ids, builds a query URL from it,
 * and fetches the URL itself with the shared HTTP client. Chapter dates are passed through
 * convertRelativeDate first and then parseDateMillis, which share one date format.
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
import net.pelnolin.ranobe.widget.SelectListButton
import okhttp3.HttpUrl
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

class BoxnovelSource : Site {


    override fun parseChapterText(document: Document): String? {
        // Only the first matching content block is used, and null is returned when the page has
        // none.
        val elements = document!!.select("div.read-container > div.reading-content")
        return if (!elements.isEmpty()) {
            val element = elements.first()
            // Scripts are removed before cleanContent so that their text never reaches the
            // returned HTML.
            val unwanted = element.select("script")
            if (!unwanted.isEmpty())
                unwanted.remove()
            cleanContent(element)
            element.html()
        }
        else
            null
    }

    /**
     * Shared by both date methods: convertRelativeDate formats with it and parseDateMillis parses
     * with it. Locale.ENGLISH keeps month names such as "Jan" the same whatever the device locale
     * is.
     */
    private val dateFormat by lazy<DateFormat> { SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH) }
    /**
     * No downloadable file is offered for this source, so every document yields null.
     */
    override fun findFileUrl(document: Document): URL? {
        return null
    }

    /**
     * Turns "N unit ago" into an absolute date relative to now; any other text is returned
     * unchanged. Example: "3 hours ago" splits into ["3", "hours", "ago"], the unit matches
     * "hour", three hours are subtracted from now, and the result is formatted as "MMM dd, yyyy".
     * "an hour ago" fails toInt, so the original text is returned.
     */
    fun convertRelativeDate(date: String): String {
        if (date.endsWith("ago")) {
            val dateParts = date.trim().split(" ")

            // Exactly three words are required, so doubled spaces (which give empty parts) or
            // extra words leave the text as it was.
            if (dateParts.size == 3) {
                val amount = dateParts[0]
                val unit = dateParts[1]
                val cal = GregorianCalendar()

                try {
                    val amt = amount.toInt()

                    // Other units, such as years, leave the calendar at now.
                    when {
                        unit.startsWith("sec") -> cal.add(Calendar.SECOND, -amt)
                        unit.startsWith("min") -> cal.add(Calendar.MINUTE, -amt)
                        unit.startsWith("hour") -> cal.add(Calendar.HOUR, -amt)
                        unit.startsWith("day") -> cal.add(Calendar.DAY_OF_MONTH, -amt)
                        unit.startsWith("week") -> cal.add(Calendar.WEEK_OF_YEAR, -amt)
                        unit.startsWith("month") -> cal.add(Calendar.MONTH, -amt)
                    }

                    return dateFormat.format(cal.time)
                }
                catch (e: Exception) {}
            }
        }

        return date
    }

    /**
     * Returns epoch millis, or -1 when the text cannot be read. Because callers pass the output of
     * convertRelativeDate, "3 hours ago" arrives as "MMM dd, yyyy" and parses to midnight of that
     * day, so the time of day is lost.
     */
    fun parseDateMillis(date: String): Long {
        // Text that still ends in "ago" here is text that convertRelativeDate could not convert.
        // It gets another try at sec, min and hour. Any other unit keeps the current time.
        if (date.endsWith("ago")) {
            val dateParts = date.trim().split(" ")

            if (dateParts.size == 3) {
                val amount = dateParts[0]
                val unit = dateParts[1]
                val cal = GregorianCalendar()

                try {
                    val amt = amount.toInt()

                    when {
                        unit.startsWith("sec") -> cal.add(Calendar.SECOND, -amt)
                        unit.startsWith("min") -> cal.add(Calendar.MINUTE, -amt)
                        unit.startsWith("hour") -> cal.add(Calendar.HOUR, -amt)
                    }

                    return cal.timeInMillis
                }
                catch (e: Exception) {}
            }

            // An "ago" string with the wrong number of words is never handed to the absolute-date
            // parser.
            return -1L
        }

        try {
            // An empty string, or text not in "MMM dd, yyyy" form (parse throws), gives -1.
            return if (date.isNotEmpty()) dateFormat.parse(date).time else -1L
        }
        catch (e: Exception) {}

        return -1L
    }

    /**
     * The search layout id is always non-null for this source. In both selectors the first option
     * has the empty value "", meaning "All", and parseSeriesListFromView then leaves that filter
     * out of the query.
     */
    override fun createView(context: Context, layoutInflater: LayoutInflater, parent: ViewGroup): View {
        val layout = layoutInflater.inflate(searchLayoutId()!!, parent, false)
        (layout.findViewById(ResourceIds.genreButton) as SelectListButton).setOptions(listOf(
                Pair("", "All"),
                Pair("action", "Action"),
                Pair("adventure", "Adventure"),
                Pair("comedy", "Comedy"),
                Pair("drama", "Drama"),
                Pair("ecchi", "Ecchi"),
                Pair("fantasy", "Fantasy"),
                Pair("gender-bender", "Gender Bender"),
                Pair("harem", "Harem"),
                Pair("historical", "Historical"),
                Pair("horror", "Horror"),
                Pair("josei", "Josei"),
                Pair("martial-arts", "Martial Arts"),
                Pair("mature", "Mature"),
                Pair("mecha", "Mecha"),
                Pair("mystery", "Mystery"),
                Pair("psychological", "Psychological"),
                Pair("romance", "Romance"),
                Pair("school-life", "School Life"),
                Pair("sci-fi", "Sci-fi"),
                Pair("seinen", "Seinen"),
                Pair("shoujo", "Shoujo"),
                Pair("shounen", "Shounen"),
                Pair("slice-of-life", "Slice of Life"),
                Pair("smut", "Smut"),
                Pair("sports", "Sports"),
                Pair("supernatural", "Supernatural"),
                Pair("tragedy", "Tragedy"),
                Pair("wuxia", "Wuxia"),
                Pair("xianxia", "Xianxia"),
                Pair("xuanhuan", "Xuanhuan")), true, R.string.label_search_genre)
        (layout.findViewById(ResourceIds.statusButton) as SelectListButton).setOptions(listOf(
                Pair("", "All"),
                Pair("end", "Completed"),
                Pair("on-going", "Ongoing"),
                Pair("canceled", "Canceled"),
                Pair("on-hold", "On Hold")), true, R.string.label_search_status)
        return layout
    }

    /**
     * Reads the fields of the view built by createView and runs the search synchronously on the
     * calling thread. Name, author and artist are URL-encoded as UTF-8, so "sword god" becomes
     * "sword+god".
     */
    override fun parseSeriesListFromView(searchView: View): List<ISeries>? {
        val editName = searchView.findViewById(ResourceIds.editTextName) as EditText
        val name = URLEncoder.encode(editName.text.toString(), "UTF-8")
        val editAuthor = searchView.findViewById(ResourceIds.authorTextName) as EditText
        val author = URLEncoder.encode(editAuthor.text.toString(), "UTF-8")
        val editArtist = searchView.findViewById(ResourceIds.artistTextName) as EditText
        val artist = URLEncoder.encode(editArtist.text.toString(), "UTF-8")
        val genre = (searchView.findViewById(ResourceIds.genreButton) as SelectListButton).currentValue
        val status = (searchView.findViewById(ResourceIds.statusButton) as SelectListButton).currentValue
        var x = "https://boxnovel.com/?s=$name&post_type=wp-manga&author=$author&artist=$artist&release="

        // A filter is added only when a value is chosen. Example: genre "wuxia" appends
        // "&genre[]=wuxia" after "release=", giving "...&release=&genre[]=wuxia".
        if (!genre.isNullOrEmpty())
            x = "$x&genre[]=$genre"

        if (!status.isNullOrEmpty())
            x = "$x&status[]=$status"

        val url = HttpUrl.parse(x)
        val urlBuilder = url!!.newBuilder()
        // stays null when the request itself fails
        var seriesList: ArrayList<ISeries>? = null

        try {
            val client = HttpClientHolder.client
            // Without a shared client no request is made, and the method returns an empty list
            // rather than null.
            val response = if (client != null) {
                val req = Request.Builder()
                req.url(urlBuilder.build().url())
                req.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                req.addHeader("Referer", "https://boxnovel.com")
                req.get()
                client.newCall(req.build()).execute()
            }
            else
                null

            seriesList = ArrayList()

            if (response != null) {
                // x is passed as the base URI so that absUrl can resolve relative links and image
                // sources. The body is read completely before it is closed.
                val doc = Jsoup.parse(response.body()!!.string(), x)
                response.body()!!.close()

                for (e in doc.select("div.c-tabs-item > div.row > div.c-tabs-item__content")) {
                    val coverUrlElements = e.select("div > div.tab-thumb > a > img")
                    val seriesUrlElements = e.select("div > div > div > h4 > a")

                    val coverAbsUrlSrc = if (coverUrlElements.isEmpty()) null else coverUrlElements.first().absUrl("src")
                    val coverAbsUrlSrcSet = if (coverUrlElements.isEmpty()) null else coverUrlElements.first().absUrl("srcset")
                    // second srcset candidate, falling back to src
                    val coverAbsUrlSrcSet2 = coverAbsUrlSrcSet?.substringAfter(",", "")?.trim()?.substringBefore(" ")?.trim()
                    // Example: srcset "a.jpg 110w, b.jpg 193w" gives " b.jpg 193w" after the
                    // comma, then "b.jpg" after trimming and cutting at the space. With no comma,
                    // substringAfter returns "" and src is used instead.
                    val coverAbsUrl = if (coverAbsUrlSrcSet2 != null && coverAbsUrlSrcSet2 != "") coverAbsUrlSrcSet2 else coverAbsUrlSrc
                    val seriesAbsUrl = if (seriesUrlElements.isEmpty()) null else seriesUrlElements.first().absUrl("href")
                    val seriesName = if (seriesUrlElements.isEmpty()) null else seriesUrlElements.first().ownText().trim()

                    // Rows missing a name, a link or a cover are skipped.
                    if (seriesName != null && seriesAbsUrl != null && coverAbsUrl != null) {
                        // Segment 2 of the series URL becomes the id that seriesUrl puts back
                        // under /novel/.
                        val seriesId = ChapterStore.extractId(seriesAbsUrl, 2)

                        if (seriesId != null)
                            seriesList.add(SeriesBean(sourceId, false, seriesId, seriesName, coverAbsUrl))
                    }
                }
            }
        }
        catch (ex: IOException) {
            // If a failure happens after the list was created, the entries added so far are
            // returned. A failure during the request itself returns null.
            Log.e("Rabone", ex.message.toString(), ex)
        }
        catch (ex: Exception) {
            Log.e("Rabone", ex.message.toString(), ex)
        }

        return seriesList
    }

    /**
     * Parses a listing page in which each series shows its newest chapters. Every chapter item
     * becomes its own SeriesChaptersBean holding one chapter, so a series shown with two chapters
     * produces two entries.
     */
    override fun parseChapterList(document: Document): List<SeriesChaptersBean> {
        val series = ArrayList<SeriesChaptersBean>()

        for (itemElement in document!!.select("div.page-content-listing > div.page-listing-item > div.row > div > div.page-item-detail")) {
            val coverUrlElements = itemElement.select("div.item-thumb > a > img")
            val seriesUrlElements = itemElement.select("div.item-summary > div > h5 > a")

            val coverAbsUrl = if (coverUrlElements.isEmpty()) null else coverUrlElements.first().absUrl("src")
            val seriesAbsUrl = if (seriesUrlElements.isEmpty()) null else seriesUrlElements.first().absUrl("href")
            val seriesName = if (seriesUrlElements.isEmpty()) null else seriesUrlElements.first().ownText().trim()

            if (coverAbsUrl != null && seriesAbsUrl != null && seriesName != null) {
                val seriesId = ChapterStore.extractId(seriesAbsUrl, 2)

                if (seriesId != null) {
                    val chapterUrlElements = itemElement.select("div.item-summary > div.list-chapter > div.chapter-item")

                    for (chapterUrlElement in chapterUrlElements) {
                        val chapterElements = chapterUrlElement.select("span.chapter > a")
                        val dateElements = chapterUrlElement.select("span.post-on")

                        // A chapter item needs both a link and a date; items missing either are
                        // dropped.
                        if (!chapterElements.isEmpty() && !dateElements.isEmpty()) {
                            val chapterAbsUrl = chapterElements.first().absUrl("href")
                            val chapterName = chapterElements.first().ownText().trim()
                            // Segment 3 of the chapter URL is taken as the chapter id, which
                            // buildChapterUrl puts back after the series id.
                            val chapterId = ChapterStore.extractId(chapterAbsUrl, 3)
                            val chapterDate = dateElements.first().text()
                            // The converted text is stored as the displayed date, and the millis
                            // are derived from that same text.
                            val chapterDateFixed = convertRelativeDate(chapterDate.trim())
                            val dateMillis = parseDateMillis(chapterDateFixed)

                            if (chapterId != null && chapterName != null)
                                series.add(SeriesChaptersBean(SeriesBean(sourceId, false, seriesId, seriesName, coverAbsUrl),
                                        mutableListOf(ChapterBean(chapterId, chapterName, chapterDateFixed, dateMillis))))
                        }
                    }
                }
            }

        }

        return series
    }

    /**
     * Uses the same listing selectors as parseChapterList but keeps only the series. The cover
     * uses the same srcset-then-src choice as the search results.
     */
    override fun parseSeriesList(document: Document): List<ISeries> {
        val series = ArrayList<ISeries>()

        for (itemElement in document!!.select("div.page-content-listing > div.page-listing-item > div.row > div > div.page-item-detail")) {
            val coverUrlElements = itemElement.select("div.item-thumb > a > img")
            val coverAbsUrl = if (coverUrlElements.isEmpty()) null else coverUrlElements.first().absUrl("src")
            val coverAbsUrlSrcSet = if (coverUrlElements.isEmpty()) null else coverUrlElements.first().absUrl("srcset")
            val coverAbsUrlSrcSet2 = coverAbsUrlSrcSet?.substringAfter(",", "")?.trim()?.substringBefore(" ")?.trim()
            val coverAbsUrlFixed = if (coverAbsUrlSrcSet2 != null && coverAbsUrlSrcSet2 != "") coverAbsUrlSrcSet2 else coverAbsUrl
            val seriesUrlElements = itemElement.select("div.item-summary > div > h5 > a")
            val seriesName = if (seriesUrlElements.isEmpty()) null else seriesUrlElements.first().ownText().trim()
            val seriesAbsUrl = if (seriesUrlElements.isEmpty()) null else seriesUrlElements.first().absUrl("href")

            if (seriesName != null && seriesAbsUrl != null && coverAbsUrlFixed != null) {
                val seriesId = ChapterStore.extractId(seriesAbsUrl, 2)

                if (seriesId != null)
                    series.add(SeriesBean(sourceId, false, seriesId, seriesName, coverAbsUrlFixed))
            }
        }

        return series
    }

    override fun latestUrl(): String {
        return "https://boxnovel.com"
    }

    override fun displayName(): String {
        return "Boxnovel"
    }

    /**
     * The argument is the id taken from segment 2 of a series link, so the result rebuilds that
     * link as /novel/{id}/.
     */
    override fun seriesUrl(seriesUrl: String): String {
        return "https://boxnovel.com/novel/$seriesUrl/"
    }

    /**
     * Joins the two ids extracted earlier by ChapterStore.extractId into a chapter page URL.
     */
    override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String {
        return "https://boxnovel.com/novel/${series.id}/${chapter.id}"
    }

    override fun popularUrl(): String {
        return "https://boxnovel.com/novel/?m_orderby=trending"
    }

    /**
     * This source has no separate recent listing.
     */
    override fun recentUrl(): String? {
        return null
    }

    override fun id(): String {
        return sourceId
    }

    override fun locale(): Locale {
        return Locale.ENGLISH
    }

    override fun searchLayoutId(): Int? {
        return R.layout.source_search_boxnovel
    }

    /**
     * Keeps the source, id, name and image of the given series and adds the author, genres, status
     * and description read from the series page. The chapters are appended in page order.
     */
    override fun getSeriesChapters(series: SeriesBean, document: Document): SeriesChaptersBean {
        val authorElements = document.select("div.author-content > a")
        val author = if (authorElements.isEmpty()) null else authorElements.first().ownText()
        val genreList = document.select("div.genres-content > a")

        // Genre names are joined with "; ", so Action and Fantasy become "Action; Fantasy". A page
        // with no genres gives null rather than an empty string.
        val genre = if (genreList.isNotEmpty()) {
            val genreBuilder = StringBuilder(100)

            for (element in genreList) {
                if (genreBuilder.isNotEmpty())
                    genreBuilder.append("; ")

                genreBuilder.append(element.ownText().trim())
            }
            genreBuilder.toString()
        }
        else
            null

        // The status value is taken from the div that follows the heading whose h5 mentions
        // "status". Jsoup's :contains matches without regard to case.
        val statusElements = document.select("div.summary-heading:has(h5:contains(status)) + div")
        val status = if (statusElements.isEmpty()) null else statusElements.first().ownText()
        val descriptionElements = document.select("div.summary__content")
        // text() joins the text of every matched summary block, not just the first.
        val description = if (descriptionElements.isEmpty()) null else descriptionElements.text()
        val newSeries = SeriesBean(series.source, false, series.id, series.name,
                series.imageUrl, null, genre, null, author, status, description)
        val detailedSeries = SeriesChaptersBean(newSeries)
        val chapterElements = document.select("ul > li.wp-manga-chapter > a")

        if (!chapterElements.isEmpty()) {
            for (e in chapterElements) {
                val name = e.ownText()
                val url = e.absUrl("href")
                val chapterId = ChapterStore.extractId(url, 3)
                // The date is the text of the element right after the chapter link.
                val chapterDate = convertRelativeDate(e.nextElementSibling().text().trim())
                val dateMillis = parseDateMillis(chapterDate)

                if (chapterId != null && name != null)
                    // The label is normalised to start with "Chapter". For example, "Volume 1
                    // Chapter 12 - Title" becomes "Chapter 12 - Title", while a name without
                    // "chapter ", such as "Prologue", becomes "Chapter Prologue".
                    detailedSeries.chapters.add(ChapterBean(chapterId,
                            "Chapter " + if (name.contains("chapter ", true)) name.substring(name.indexOf("chapter ", ignoreCase = true) + "chapter ".length) else name,
                            chapterDate,
                            dateMillis))
            }
        }

        return detailedSeries
    }

    override fun parseSeries(document: Document): List<ISeries> {
        // This source does not support this parser, so any call throws.
        throw UnsupportedOperationException()
    }

    override fun parseChapter(series: SeriesBean, document: Document): ChapterBean {
        return parseChapterDefault(series, document)
    }

    companion object {
        /**
         * Stored in every SeriesBean created here and returned by id(), so changing it changes the
         * source key of all those beans.
         */
        var sourceId = "boxnovel"
    }
}
