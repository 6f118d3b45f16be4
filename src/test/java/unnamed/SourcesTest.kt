/*
 * A parameterized Robolectric suite that runs every test once for each source id. Each run reaches
 * the source object through SiteRegistry.getOrCreate and fetches pages over HTTP with the shared
 * client, parsing them with Jsoup. It then checks what the source parses against the Library data
 * set, mapping that data to this source's ids with seriesId and chapterId. The sites are started
 * before each test.
 */
package unnamed

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.FrameLayout
import com.opencsv.CSVParserBuilder
import com.opencsv.CSVReaderBuilder
import java.io.InputStreamReader
import java.util.zip.ZipInputStream
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import okhttp3.Request
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sites.Chapter
import sites.Library
import sites.Series
import sites.StandInSites

/**
 * Every source, reached through the registry as the app reaches it, against the stand-in sites
 * over the real HTTP path (okhttp, hosts file, TLS): its lists, a series with its chapters, a
 * chapter's text or file, and its search.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class SourcesTest(private val sourceId: String) {
    /**
     * Each id is wrapped in a one-element array because the runner passes each array as the
     * constructor's arguments. The "{0}" pattern names each run after its id.
     */
    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun sources() = listOf(
            "wuxiaworld", "boxnovel", "novel_planet", "read_top_novels", "skynovels", "novelspread", "neumanga",
            "wuxiaworldonline", "hako", "read_light_novel", "scan-manga", "bakanovel", "wuxianovels"
        ).map { arrayOf<Any>(it) }

        const val UA = "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0"
    }

    /**
     * The registry is asked on every access, and !! fails at once for an id it does not know.
     */
    private val site get() = SiteRegistry.getOrCreate(sourceId)!!

    @Before
    fun startSites() = StandInSites.start()

    private fun seriesId(s: Series) = Library.seriesId(sourceId, s)

    private fun chapterId(s: Series, c: Chapter) = Library.chapterId(sourceId, s, c)

    private fun bean(s: Series) = SeriesBean(sourceId, false, seriesId(s), s.name)

    /** A page fetched and parsed as the loaders do it: shared client, desktop User-Agent, page URL as base. */
    private fun fetch(url: String): Document {
        // execute blocks until the response arrives, and the body is read once as a string.
        val response = HttpClientHolder.client.newCall(Request.Builder().url(url).addHeader("User-Agent", UA).get().build()).execute()
        // Passing the URL as base lets Jsoup resolve relative links on the page.
        return Jsoup.parse(response.body()!!.string(), url)
    }

    /**
     * Parsed names are compared after trim, so whitespace around the text on the page does not
     * matter.
     */
    private fun assertFromDataSet(source: String, id: String, name: String) {
        assertEquals(sourceId, source)
        val s = Library.series.firstOrNull { seriesId(it) == id }
        assertNotNull("unknown series id $id", s)
        assertEquals(s!!.name, name.trim())
    }

    @Test
    fun theRegistryGivesTheOneSource() {
        val s = site
        assertEquals(sourceId, s.id())
        // Asking twice gives the same instance, an unknown id gives null, and the default source
        // id also resolves.
        assertSame(s, SiteRegistry.getOrCreate(sourceId))
        assertNull(SiteRegistry.getOrCreate("no-such-source"))
        assertNotNull(SiteRegistry.getOrCreate(ReadLightNovelSource.getDefaultSource()))
    }

    @Test
    fun bundledListNamesTheSeriesTheSiteServes() {
        val rows = mutableMapOf<String, List<Array<String>>>()
        // The bundled zip holds one CSV per source plus a counts file; each entry is read into
        // rows keyed by its name.
        ZipInputStream(RuntimeEnvironment.getApplication().assets.open("ranobe.zip")).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // ZipInputStream reports end of data at the end of the current entry, so readAll
                // stops there. The reader is not closed, because closing it would close the zip.
                val reader = CSVReaderBuilder(InputStreamReader(zip, "UTF8")).withCSVParser(CSVParserBuilder().withSeparator(';').build()).build()
                rows[entry.name] = reader.readAll()
            }
        }
        // Each row is [id, name, cover URL]. Both sides are compared as sets, so neither order nor
        // duplicates count.
        assertEquals(Library.series.map { listOf(seriesId(it), it.name, Library.coverUrl(sourceId, it)) }.toSet(),
            rows.getValue("$sourceId.csv").map { it.toList() }.toSet())
        // single fails if the counts file has no row for this source or more than one.
        assertEquals(Library.series.size.toString(), rows.getValue("_lists_counts.csv").single { it[0] == sourceId }[1])
    }

    @Test
    fun listsParseIntoTheSeriesOfTheDataSet() {
        val s = site
        var lists = 0
        // A null latest URL means the source has no such list. Each parsed item is one series with
        // one chapter, and that chapter must be among the series' chapters.
        s.latestUrl()?.let { url ->
            val latest = s.parseChapterList(fetch(url))!!
            assertTrue(latest.isNotEmpty())
            for (item in latest) {
                assertFromDataSet(item.series.source, item.series.id, item.series.name)
                val series = Library.series.first { seriesId(it) == item.series.id }
                assertTrue(item.chapters.single().id in series.chapters.map { chapterId(series, it) })
            }
            lists++
        }
        // The popular list goes through parseSeriesList and the recent list through parseSeries; a
        // null URL skips that list.
        for ((url, parse) in listOf<Pair<String?, (Document) -> List<ISeries>>>(s.popularUrl() to { s.parseSeriesList(it) }, s.recentUrl() to { s.parseSeries(it) })) {
            if (url == null) continue
            val list = parse(fetch(url)).map { it as SeriesBean }
            assertTrue(list.isNotEmpty())
            list.forEach { assertFromDataSet(it.source, it.id, it.name) }
            lists++
        }
        // wuxiaworld, neumanga and hako give no list URL
        assertEquals(sourceId !in setOf("wuxiaworld", "neumanga", "hako"), lists > 0)
    }

    @Test
    fun seriesPageGivesItsChaptersAndTheNewest() {
        val s = site
        for (series in Library.series) {
            val url = ChapterStore.resolve(s.seriesUrl(seriesId(series)))!!
            val doc = fetch(url)
            val details = s.getSeriesChapters(bean(series), doc)!!
            assertEquals(series.name, details.series.name)
            // oldest first, as the series screen, its resume button and range selection take them
            assertEquals(series.chapters.map { chapterId(series, it) }, details.chapters.map { it.id })
            // parseChapter on the series page gives the newest chapter, the last one in the list.
            assertEquals(chapterId(series, series.chapters.last()), s.parseChapter(bean(series), doc).id)
        }
    }

    @Test
    fun chapterPageGivesItsTextOrItsFile() {
        val s = site
        val series = Library.series[1]
        val first = series.chapters.first()
        val chapter = ChapterBean(chapterId(series, first), first.title, null, -1)
        val text = s.parseChapterText(fetch(ChapterStore.resolve(s.buildChapterUrl(bean(series), chapter))!!))!!
        // The second paragraph of the first chapter must appear in the parsed text, which is also
        // the failure message.
        assertTrue(text, text.contains(first.paragraphs[1]))
        // Script tags must not survive in the parsed text.
        assertTrue(text, !text.contains("<script"))

        if (sourceId in setOf("novel_planet", "bakanovel")) {
            // the last chapter is a PDF: its URL, then the file itself through the download client
            val last = series.chapters.last()
            val doc = fetch(s.buildChapterUrl(bean(series), ChapterBean(last.id, last.title, null, -1))!!)
            // For a file chapter, parseChapterText gives null and findFileUrl gives the file's
            // URL.
            assertNull(s.parseChapterText(doc))
            val file = s.findFileUrl(doc)!!
            val expected = if (sourceId == "novel_planet") "https://drive.google.com/files/${series.id}-${last.id}.pdf"
                else "https://www.bakanovel.com/uploads/${series.id}-${last.id}.pdf"
            assertEquals(expected, file.toString())
            // The file is fetched with a separately built HttpClient, and the response must be a
            // 200 with a PDF content type.
            val response = HttpClient(HttpClient.HttpClientBuilder()).newCall(HttpRequest.Builder().url(file).get().build()).execute()
            assertEquals(200, response.code)
            assertEquals("application/pdf", response.body.contentType().toString())
            response.body.close()
        }
    }

    @Test
    fun searchFormFindsTheSeriesByName() {
        val s = site
        // Sources without a search form report a null layout id.
        if (sourceId in setOf("wuxiaworld", "hako", "bakanovel", "wuxianovels")) {
            // no search form on these sites
            assertNull(s.searchLayoutId())
            return
        }
        val context = RuntimeEnvironment.getApplication()
        // The search form is inflated into a parent, the name field is filled, and
        // parseSeriesListFromView runs the search from the view's fields.
        val view = s.createView(context, LayoutInflater.from(context), FrameLayout(context))!!
        view.findViewById<EditText>(ResourceIds.editTextName).setText("silver")
        val found = s.parseSeriesListFromView(view)!!.map { it as SeriesBean }
        // "silver" matches exactly one series in the data set: "The Silver Road".
        assertEquals(1, found.size)
        assertFromDataSet(found[0].source, found[0].id, found[0].name)
        assertEquals("The Silver Road", found[0].name.trim())
    }
}
