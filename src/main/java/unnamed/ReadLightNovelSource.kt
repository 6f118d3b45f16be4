/*
 * Scrapes one light-novel website: it builds series and chapter URLs, turns jsoup Documents into
 * series lists, series details with chapter lists, latest-update entries and cleaned chapter HTML,
 * and runs a detailed search as a multipart POST. Callers fetch pages and pass the Documents to
 * the parse methods; only the search method does its own HTTP call, through the shared
 * HttpClientHolder client. Series ids come from the first extracted link segment, and chapter ids
 * join two further segments with '/'; buildChapterUrl then appends that chapter id after the
 * series id. createView must run before parseSeriesListFromView, because the search reads the
 * selector widgets that createView fills.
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
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.Response
import org.jsoup.nodes.Document
import java.io.IOException
import java.net.URL
import java.util.Locale

/**
 * The instance holds no state of its own; its id comes from the mutable companion value.
 */
class ReadLightNovelSource : Site {
    /**
     * Returns null, so only the latest and popular listing URLs are offered.
     */
    override fun recentUrl(): String?
        = null
    override fun latestUrl(): String
        = "https://www.readlightnovel.org"
    /**
     * The popular listing is the site's top-rated page, selected by the change_type query
     * parameter.
     */
    override fun popularUrl(): String
        = "https://www.readlightnovel.org" + "/top-novel?change_type=top_rated"

    override fun locale(): Locale
        = Locale.ENGLISH

    /**
     * Declared nullable but always returns the layout resource; createView relies on this with a
     * non-null assertion.
     */
    val searchLayout: Int?
        get() = R.layout.source_search_readlightnovel
    override fun searchLayoutId() = searchLayout

    /**
     * Reads the companion var on each access, so reassigning the companion value changes the id
     * for every instance and for beans created afterwards.
     */
    val sourceId: String
        get() = ReadLightNovelSource.Companion.sourceId
    override fun id() = sourceId

    override fun displayName(): String
        = "Read Light Novel"

    /**
     * The id is appended without encoding, so "my-novel" gives the base URL plus "/my-novel".
     */
    override fun seriesUrl(seriesId: String): String {
        return "https://www.readlightnovel.org/" + seriesId
    }

    /**
     * Chapter ids may themselves contain a slash: series "abc" and chapter "x/y" give
     * ".../abc/x/y".
     */
    override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String {
        return "https://www.readlightnovel.org/" + series.id + '/' + chapter.id
    }

    /**
     * Adds nothing and uses the Site default parsing.
     */
    override fun parseChapter(series: SeriesBean, document: Document): ChapterBean {
        return super.parseChapter(series, document);
    }

    /**
     * Returns null when the page has no chapter-content3 div; otherwise it uses only the first
     * match, strips the listed non-story nodes from it in place and returns its inner HTML.
     */
    override fun parseChapterText(document: Document): String? {
        val elements = document.select("div.chapter-content3")

        if (!elements.isEmpty()) {
            val element = elements.first()

            // remove any disallowed elements
            // remove scripts and other unwanted tags
            val reportButton = element.select("div.row:has(div > a.report-btn)")
            if (!reportButton.isEmpty())
                reportButton.remove()
            val fontSizeButtons = element.select("div.fontSize")
            if (!fontSizeButtons.isEmpty())
                fontSizeButtons.remove()
            val script = element.select("script")
            if (!script.isEmpty())
                script.remove()
            val divHidden = element.select("div.hidden")
            if (!divHidden.isEmpty())
                divHidden.remove()
            val divAds = element.select("div.ads")
            if (!divAds.isEmpty())
                divAds.remove()
            val adsTitle = element.select("small.ads-title")
            if (!adsTitle.isEmpty())
                adsTitle.remove()
            // containsOwn matches only the element's own text, so a small tag whose label sits in
            // a child element is kept.
            val adsTitle2 = element.select("small:containsOwn(Advertisement)")
            if (!adsTitle2.isEmpty())
                adsTitle2.remove()
            val adsTitle3 = element.select("small:containsOwn(Sponsored Content)")
            if (!adsTitle3.isEmpty())
                adsTitle3.remove()
            val iframe = element.select("iframe")
            if (!iframe.isEmpty())
                iframe.remove()
            val trinityPlayer = element.select("#trinityPlayer")
            if (!trinityPlayer.isEmpty())
                trinityPlayer.remove()

            // Runs after the removals, so cleanContent works on the already stripped subtree.
            cleanContent(element)

            return element.html()
        }

        return null
    }

    /**
     * Each top-novel block yields at most one SeriesBean; blocks without a title link or without
     * an extractable id are skipped, and the cover may be null.
     */
    override fun parseSeriesList(document: Document): List<ISeries> {
        val result = ArrayList<ISeries>()

        val topNovelBlocks = document.select("div.top-novel-block")
        for (topNovelBlock in topNovelBlocks) {
            val titleElements = topNovelBlock.select("div.top-novel-header > h2 > a")
            val coverElements = topNovelBlock.select("div.top-novel-content > div.top-novel-cover > a > img")

            if (!titleElements.isEmpty()) {
                // Only the first title link and the first cover image of a block are read.
                val href = titleElements.first().attr("href")
                val title = titleElements.first().ownText()

                var image: String? = null
                if (!coverElements.isEmpty()) {
                    image = coverElements.first().attr("src")
                }

                if (href != null) {
                    val id = ChapterStore.extractId(href, 1)

                    if (id != null) {
                        // The series id is segment 1 of the link, which seriesUrl later appends
                        // to the base URL.
                        result.add(SeriesBean(this.sourceId, false, id, title.trim(), image))
                    }
                }
            }
        }

        return result
    }

    /**
     * Builds a new SeriesBean from the incoming bean's source, id, name and image plus the parsed
     * metadata, and returns it with the chapters from every panel. Each metadata field stays null
     * when its header is missing.
     */
    override fun getSeriesChapters(series: SeriesBean, document: Document): SeriesChaptersBean {
        // One builder is reused for the three joined lists; setLength(0) clears it before each
        // one.
        val sb = StringBuilder(100)

        var alternateNames: String? = null
        // The '+ div' selector takes the block right after the header whose h6 contains the label;
        // jsoup's :contains ignores case and matches substrings. Names are joined with "; ", so
        // links "A" and "B" give "A; B".
        val elements_altnames = document.select("div.novel-detail-header:has(h6:contains(Alternative Names)) + div > ul > li > a")
        if (!elements_altnames.isEmpty()) {
            sb.setLength(0)
            for (el in elements_altnames) {
                if (sb.length > 0) sb.append("; ")
                sb.append(el.ownText().trim())
            }

            alternateNames = sb.toString()
        }

        var genres: String? = null
        val elements_genres = document.select("div.novel-detail-header:has(h6:contains(Genre)) + div > ul > li > a")
        if (!elements_genres.isEmpty()) {
            sb.setLength(0)
            for (el in elements_genres) {
                if (sb.length > 0) sb.append("; ")
                sb.append(el.ownText().trim())
            }

            genres = sb.toString()
        }

        var authors: String? = null
        val elements_authors = document.select("div.novel-detail-header:has(h6:contains(Author)) + div > ul > li > a")
        if (!elements_authors.isEmpty()) {
            sb.setLength(0)
            for (el in elements_authors) {
                if (sb.length > 0) sb.append("; ")
                sb.append(el.ownText().trim())
            }

            authors = sb.toString()
        }

        var status: String? = null
        // Only the own text of the first list item is kept, without trimming.
        val elements_status = document.select("div.novel-detail-header:has(h6:contains(Status)) + div > ul > li")
        if (!elements_status.isEmpty()) {
            status = elements_status.first().ownText()
        }

        var description: String? = null
        // text() gathers all nested text with whitespace normalized, so formatting inside the
        // description is flattened.
        val elements_description = document.select("div.novel-detail-header:has(h6:contains(Description)) + div")
        if (!elements_description.isEmpty()) {
            description = elements_description.first().text().trim()
        }

        // The incoming series bean is not modified; the eighth argument is passed as null.
        val series = SeriesBean(
                series.source,
                false,
                series.id,
                series.name,
                series.imageUrl,
                alternateNames,
                genres,
                null,
                authors,
                status,
                description)
        val seriesChapters = SeriesChaptersBean(
                series
        )

        // parse the normal selection chapters
        val divPanels = document.select("div.chapters div.panel")

        if (!divPanels.isEmpty()) {
            // The document's location is the base against which relative chapter links are
            // resolved. A location that URL cannot parse makes it throw, and that exception
            // reaches the caller.
            val url = URL(document.location())

            for (element2 in divPanels) {
                var volume: String? = null
                val elements2_categoryElm = element2.select("div.panel-heading > h4 > a")
                if (!elements2_categoryElm.isEmpty()) {
                    val text = elements2_categoryElm.first().ownText()

                    // Only headings starting with "volume", in any case, set a prefix: "VOLUME 2"
                    // becomes "Volume 2". Any other heading leaves the chapters unprefixed.
                    if (text.startsWith("volume", true)) {
                        volume = "Volume " + text.substringAfter(' ').trim()
                    }
                }

                val elements2_linkElms = element2.select("div.panel-collapse > div.panel-body > div.tab-content > div > ul > li > a")

                if (!elements2_linkElms.isEmpty()) {

                    for (linkElm in elements2_linkElms) {
                        val href = linkElm.attr("href")

                        val chapterAbsoluteUrl = ChapterStore.resolve(url, href)

                        // Link text "CH 12" becomes "Chapter 12", and under volume 2 "Volume 2
                        // Chapter 12".
                        var chapterName = "Chapter " + linkElm.ownText().trim().removePrefix("CH ").trim()
                        if (volume != null)
                            chapterName = volume!! + ' ' + chapterName

                        var chapterId: String? = null
                        if (chapterName != null) {
                            // Segments are taken from the resolved absolute URL, and the
                            // '/'-joined pair is what buildChapterUrl later appends after the
                            // series id.
                            val sourceSeriesId = ChapterStore.extractId(chapterAbsoluteUrl, 2)
                            val sourceChapterId = ChapterStore.extractId(chapterAbsoluteUrl, 3)
                            chapterId = sourceSeriesId
                            if (sourceChapterId != null) {
                                chapterId = chapterId + '/' + sourceChapterId
                            }
                        }

                        if (chapterId != null) {
                                // Chapters are appended in page order across panels, with an empty
                                // third field and -1L; repeated links are not filtered.
                                seriesChapters.chapters.add(ChapterBean(chapterId, chapterName, "", -1L))
                        }
                    }
                }

            }
        }

        return seriesChapters
    }

    /**
     * Always throws, so series data has to come through the other parse methods.
     */
    override fun parseSeries(document: Document): List<ISeries> {
        throw UnsupportedOperationException()
    }

    /**
     * Each novel block on the latest page yields one series carrying a single chapter. The novel
     * name comes from the cover's alt attribute, so blocks without a cover image are skipped.
     */
    override fun parseChapterList(document: Document): List<SeriesChaptersBean> {
        val result = ArrayList<SeriesChaptersBean>()

        val novelBlocks = document.select("div.novel-block")

        for (novelBlock in novelBlocks) {
            val novelTitle = novelBlock.select("div.novel-title > h1 > a")
            val novelCover = novelBlock.select("div.novel-cover > a > img")

            if (!novelTitle.isEmpty()) {
                val href = novelTitle.first().attr("href")
                val chapterName = novelTitle.first().ownText()

                var imageUrl: String? = null
                var novelName: String? = null
                if (!novelCover.isEmpty()) {
                    imageUrl = novelCover.first().attr("src")
                    novelName = novelCover.first().attr("alt")
                }

                if (href != null) {
                    val sourceSeriesId = ChapterStore.extractId(href, 1)
                    // The series id is segment 1 of the raw link, like in parseSeriesList, while
                    // the chapter id joins segments 2 and 3.
                    var chapterId: String? = ChapterStore.extractId(href, 2)
                    val sourceChapterId = ChapterStore.extractId(href, 3)
                    if (sourceChapterId != null) {
                        chapterId = chapterId + '/' + sourceChapterId
                    }
                    if (novelName != null) {
                        var cName = chapterName
                        // The novel name is stripped from the front of the title and abbreviations
                        // are expanded: alt "My Novel" with title "My Novel Vol. 3 Ch. 10" gives
                        // "Volume 3 Chapter 10".
                        if (cName.startsWith(novelName))
                            cName = cName.substring(novelName.length).trim()

                        cName = cName.replace("Vol. ", "Volume ").replace("Ch. ", "Chapter ")

                        if (sourceSeriesId != null && chapterId != null) {
                            result.add(
                                    SeriesChaptersBean(
                                            SeriesBean(
                                                    this.sourceId,
                                                    false,
                                                    sourceSeriesId,
                                                    novelName.trim(),
                                                    imageUrl
                                            ),
                                            mutableListOf(ChapterBean(chapterId, cName, "", -1L))
                                    )
                            )
                        }
                    }
                }
            }
        }

        return result
    }

    /**
     * Inflates the search layout and fills four selectors. Each option's first string is the value
     * that parseSeriesListFromView sends, and the empty value, labelled All, adds no form field.
     */
    override fun createView(context: Context, inflater: LayoutInflater, container: ViewGroup): View {
        val view = inflater.inflate(searchLayout!!, container, false)

        val completedButton = view.findViewById<SelectListButton>(ResourceIds.completedButton)
        completedButton.setOptions(listOf(
                SearchOption("", "All"),
                SearchOption("yes", "Yes"),
                SearchOption("no", "No")
        ), true, R.string.label_search_status)

        val languageButton = view.findViewById<SelectListButton>(ResourceIds.languageButton)
        languageButton.setOptions(listOf(
                SearchOption("", "All"),
                SearchOption("Chinese", "Chinese"),
                SearchOption("Japanese", "Japanese"),
                SearchOption("Korean", "Korean")
        ), true, R.string.label_search_language)

        val typeButton = view.findViewById<SelectListButton>(ResourceIds.typeButton)
        typeButton.setOptions(listOf(
                SearchOption("", "All"),
                SearchOption("Web Novel", "Web Novel"),
                SearchOption("Light Novel", "Light Novel"),
                SearchOption("Chinese Novel", "Chinese Novel"),
                SearchOption("Korean Novel", "Korean Novel")
        ), true, R.string.label_search_type)

        // Genre values are numeric ids that the search form sends, and the label is only what the
        // user sees.
        val genreButton = view.findViewById<SelectListButton>(ResourceIds.genreButton)
        genreButton.setOptions(listOf(
                SearchOption("", "All"),
                SearchOption("4", "Action"),
                SearchOption("1", "Adventure"),
                SearchOption("39", "Celebrity"),
                SearchOption("12", "Comedy"),
                SearchOption("6", "Drama"),
                SearchOption("26", "Ecchi"),
                SearchOption("2", "Fantasy"),
                SearchOption("14", "Gender Bender"),
                SearchOption("15", "Harem"),
                SearchOption("22", "Historical"),
                SearchOption("31", "Horror"),
                SearchOption("21", "Josei"),
                SearchOption("18", "Martial Arts"),
                SearchOption("19", "Mature"),
                SearchOption("30", "Mecha"),
                SearchOption("7", "Mystery"),
                SearchOption("8", "Psychological"),
                SearchOption("9", "Romance"),
                SearchOption("10", "School Life"),
                SearchOption("3", "Sci-fi"),
                SearchOption("23", "Seinen"),
                SearchOption("35", "Shotacon"),
                SearchOption("11", "Shoujo"),
                SearchOption("34", "Shoujo Ai"),
                SearchOption("5", "Shounen"),
                SearchOption("32", "Shounen Ai"),
                SearchOption("13", "Slice of Life"),
                SearchOption("29", "Smut"),
                SearchOption("33", "Sports"),
                SearchOption("25", "Supernatural"),
                SearchOption("24", "Tragedy"),
                SearchOption("17", "Wuxia"),
                SearchOption("20", "Xianxia"),
                SearchOption("38", "Xuanhuan"),
                SearchOption("16", "Yaoi"),
                SearchOption("27", "Yuri")
        ), true, R.string.label_search_genre)

        return view
    }

    /**
     * Reads the search widgets, posts the form and parses the result blocks. It returns null when
     * building or running the request throws. When the client or response is null it returns an
     * empty list, and when parsing throws it returns whatever series were added before the
     * exception.
     */
    override fun parseSeriesListFromView(view: View): List<ISeries?>? {
        val editText =  view.findViewById<EditText>(ResourceIds.editTextName)
        val name = editText.text.toString()

        val type = view.findViewById<SelectListButton>(ResourceIds.typeButton).currentValue
        val language = view.findViewById<SelectListButton>(ResourceIds.languageButton).currentValue
        val genre = view.findViewById<SelectListButton>(ResourceIds.genreButton).currentValue
        val completed = view.findViewById<SelectListButton>(ResourceIds.completedButton).currentValue

        // The "search" field is always sent, and each filter is added only when the user picked a
        // non-empty value.
        val requestBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("search", "1")

        if (!name.isEmpty()) {
            requestBody.addFormDataPart("keyword", name)
        }
        if (type != null && !type.isEmpty()) {
            requestBody.addFormDataPart("include[novel_type][]", type)
        }
        if (language != null && !language.isEmpty()) {
            requestBody.addFormDataPart("include[language][]", language)
        }
        if (genre != null && !genre.isEmpty()) {
            requestBody.addFormDataPart("include[genre][]", genre)
        }
        if (completed != null && !completed.isEmpty()) {
            requestBody.addFormDataPart("include[completed][]", completed)
        }

        var series: ArrayList<ISeries?>? = null
        val response: Response?
        try {
            // create request
            val request = Request.Builder()
                    .url("https://www.readlightnovel.org/detailed-search")
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
                    .method("POST", requestBody.build())
                    .build()

            // execute() is a blocking OkHttp call, so this method must run off the Android main
            // thread.
            response = HttpClientHolder.client?.newCall(request)?.execute()
        } catch (e: IOException) {
            Log.e("Rabone", e.message.toString(), e)
            return series
        } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
            return series
        }

        try {

            series = ArrayList<ISeries?>()

            if (response != null) {
                // The whole body is read into a string and then closed, with the search URL passed
                // in for parsing.
                val document = response.body()?.string().parse("https://www.readlightnovel.org/detailed-search")
                response.body()!!.close()

                // This repeats the block parsing of parseSeriesList, except the title is trimmed
                // before the bean is built; a markup change needs updating in both places.
                val topNovelBlocks = document.select("div.top-novel-block")
                for (topNovelBlock in topNovelBlocks) {
                    val titleElements = topNovelBlock.select("div.top-novel-header > h2 > a")
                    val coverElements = topNovelBlock.select("div.top-novel-content > div.top-novel-cover > a > img")

                    if (!titleElements.isEmpty()) {
                        val href = titleElements.first().attr("href")
                        val title = titleElements.first().ownText().trim()

                        var image: String? = null
                        if (!coverElements.isEmpty()) {
                            image = coverElements.first().attr("src")
                        }

                        if (href != null) {
                            val id = ChapterStore.extractId(href, 1)

                            if (id != null) {
                                series.add(SeriesBean(this.sourceId, false, id, title, image))
                            }
                        }
                    }
                }
            }

            // This is reached after a full parse, including the case where the response was null
            // and the list is empty.
            return series

        } catch (e:IOException) {
            Log.e("Rabone", e.message.toString(), e)
        } catch(e:Exception) {
            Log.e("Rabone", e.message.toString(), e)
        }

        // Reached only after a logged exception, so the list may be partly filled.
        return series
    }

    /**
     * Always null.
     */
    override fun findFileUrl(document: Document): URL? {
        return null
    }

    companion object {

        /**
         * A mutable shared value read through each instance's sourceId, and getDefaultSource
         * returns its current value.
         */
        var sourceId: String = "read_light_novel"
        fun getDefaultSource() = sourceId

    }
}
