/*
 * Builds a zip of novel catalogues by scraping a fixed set of listing sites in the background. It
 * writes one CSV per site, plus a table of row counts. doInBackground walks sites in order. For
 * each id it clears the shared entries list, then runs the matching scrape method, which appends
 * NovelEntry rows while following that site's next-page links. It then records the count and has
 * writeSiteCsv sort the list and write it as its own zip entry. After the last site,
 * writeCountsCsv adds the counts entry and the stream is closed; onPreExecute must run before
 * onPostExecute, since it creates the dialog the latter dismisses, an order AsyncTask's execute
 * keeps.
 */
package unnamed

import android.app.ProgressDialog
import android.content.Context
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import okhttp3.Request
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStreamWriter
import java.net.URL
import java.net.URLDecoder
import java.text.Collator
import java.util.LinkedHashSet
import java.util.Locale
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * The params passed to execute are never read, and doInBackground returns 1 in every case, even
 * when every site fails.
 */
class NovelListTask(private val context: Context) : AsyncTask<Any, Int, Int>() {
	private lateinit var progressDialog: ProgressDialog
	/**
	 * Rows of the site being processed. All scrape methods append here, doInBackground clears it
	 * before each site, and writeSiteCsv sorts it in place, so during doInBackground it holds one
	 * site's rows at a time.
	 */
	private val entries = mutableListOf<NovelEntry>()
	/**
	 * Row count per site id. As a sorted map, it lists ids in string order rather than sites
	 * order. A site whose scrape throws gets no entry.
	 */
	private val counts = sortedMapOf<String, Int>()
	/**
	 * Order in which doInBackground scrapes; it is public and mutable, so it can be narrowed
	 * before execute. An id with no branch in the when still gets an empty CSV and a count of 0.
	 * An id listed twice makes the second putNextEntry throw a duplicate-entry ZipException, which
	 * is logged and that pass skipped.
	 */
	var sites = listOf(
			NovelPlanetSource.sourceId,
			ReadLightNovelSource.sourceId,
			ScanMangaSource.sourceId,
			WuxiaWorldSource.sourceId,
			BakaNovelSource.sourceId,
			SkyNovelsSource.sourceId,
			NeumangaSource.sourceId,
			WuxiaWorldOnlineSource.sourceId,
			BoxnovelSource.sourceId,
			HakoSource.sourceId,
			NovelSpreadSource.sourceId,
			ReadTopNovelsSource.sourceId,
			WuxiaNovelsSource.sourceId
	)

	/**
	 * Pages through the list endpoint with the same User-Agent, Referer and X-Requested-With
	 * headers on every request. Image sources are read with attr, not absUrl, so relative ones
	 * stay relative.
	 */
	internal fun scrapeBakaNovel() {
		val uv = HttpClientHolder.client?.newCall(Request.Builder().url("https://www.bakanovel.com/changeMangaList?type=image")
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.addHeader("Referer", "https://www.bakanovel.com/liste-novels")
				.addHeader("X-Requested-With", "XMLHttpRequest")
				.build())?.execute()
		var baseUrl = "https://www.bakanovel.com/changeMangaList?type=image"
		// A null client leaves uv and doc null, so the loop never runs. A network error thrown by
		// execute propagates to doInBackground, which skips the site.
		var doc: Document? = uv?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, baseUrl)
		}
		while (doc != null) {
			Log.e("url", doc.baseUri())
			for (code in doc.select("div > div.media")) {
				val ou = code.select("div.media-left > a > img")
				val ol = code.select("div.media-body > h5 > a")
				if (ou.isEmpty() || ol.isEmpty()) continue
				val img = ou.first().attr("src")
				val url = ChapterStore.extractId(ol.first().attr("href"), 2)
				val name = ol.first().text().trim()
				url?.let {
					entries.add(NovelEntry(url, name, img))
				}
			}
			var nextUrl: String? = null
			val ou = doc.select("ul.pagination > li > a[rel=next]")
			if (!ou.isEmpty()) {
				nextUrl = ou.first().attr("href")
				// The next link names changeMangaList and is rewritten to filterList with a fixed
				// query appended. For example, changeMangaList?type=image&page=2 becomes
				// filterList?type=image&page=2&cat=&alpha=&sortBy=name&asc=true&author=&tag=.
				nextUrl = nextUrl.replace("changeMangaList", "filterList") + "&cat=&alpha=&sortBy=name&asc=true&author=&tag="
				val newRequest = Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.addHeader("Referer", "https://www.bakanovel.com/liste-novels")
						.addHeader("X-Requested-With", "XMLHttpRequest")
						.build()
				val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
				baseUrl = nextUrl
				// A null response makes doc null, which ends the while loop.
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, baseUrl)
				}
			} else {
				break
			}
		}
	}

	@Throws(IOException::class)
	internal fun writeSiteCsv(zos: ZipOutputStream, code: String) {
		// putNextEntry closes any entry still open first, so each site's CSV follows the previous
		// one in the same stream.
		val zipEntry = ZipEntry("$code.csv")
		zos.putNextEntry(zipEntry)
		// Semicolon-separated, with a double quote as both quote and escape character, so an
		// embedded quote is doubled. The name Say "Hi"; Now is written as "Say ""Hi""; Now".
		val w: CsvWriter = CsvWriter(OutputStreamWriter(zos, "UTF8"), ';', '"', '"', "\n")
		val row = arrayOfNulls<String>(3)
		val comparator = Collator.getInstance(Locale.ENGLISH)
		// PRIMARY strength ignores case and accent differences, so Éclair and eclair compare
		// equal. They keep their list order, since sortWith is stable.
		comparator.strength = Collator.PRIMARY
		entries.sortWith(LetterFirstComparator(comparator))
		// Destructuring follows NovelEntry's constructor order: code, name, img.
		for ((slug, name, img) in entries) {
			row[0] = slug
			row[1] = name
			row[2] = img
			// rows without an image are written with two columns only
			val last = if (row[2] == null) 2 else 3
			// sliceArray copies the chosen columns, so the writer never receives the reused row
			// array itself.
			val t = row.sliceArray(0 until last)
			// A row that fails to write is dropped and the loop goes on. Failures from
			// putNextEntry or the final flush still reach doInBackground.
			try {
				w.writeNext(t, false, StringBuilder(1024))
			} catch (e: IOException) {
			}

			Log.e("Rabone", "${row[0]} ${row[1]} ${row[2]}")
		}
		// The writer is flushed, not closed. Without this, text buffered in the OutputStreamWriter
		// would reach zos later, inside the next entry, or not at all.
		w.writer.flush()
	}

	@Throws(IOException::class)
	internal fun writeCountsCsv(zos: ZipOutputStream) {
		val zipEntry = ZipEntry("_lists_counts.csv")
		zos.putNextEntry(zipEntry)
		val w: CsvWriter = CsvWriter(OutputStreamWriter(zos, "UTF8"), ';', '"', '"', "\n")
		// Two columns per row: the site id, then its row count in decimal. A site with 152 rows
		// gives its id, a semicolon and 152.
		val row = arrayOfNulls<String>(2)
		for (i in counts) {
			row[0] = i.key
			row[1] = i.value.toString()
			try {
				w.writeNext(row, false, StringBuilder(1024))
			} catch (e: IOException) {
			}
		}
		// Flushed for the same reason as in writeSiteCsv. Closing zos in doInBackground then
		// finishes this last entry.
		w.writer.flush()
	}

	/**
	 * Starts at the alphabetical listing and continues while a div.nav-previous link exists,
	 * following that link as the next page. It waits 5 seconds before each request and sends the
	 * current page as Referer.
	 */
	internal fun scrapeBoxNovel() {
		val baseUrl = "https://boxnovel.com/novel/?m_orderby=alphabet"
		val request = Request.Builder().url(baseUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build()
		val response = HttpClientHolder.client?.newCall(request)?.execute()
		var doc: Document? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, baseUrl)
		}
		while (true) {
			doc?.let {
				Log.e("url", it.baseUri())
				for (code in it.select("div.page-content-listing > div.page-listing-item > div.row > div > div.page-item-detail")) {
					val ou = code.select("div.item-thumb > a > img")
					val os = if (ou.isEmpty()) null else ou.first().absUrl("srcset")
					val ol = code.select("div.item-summary > div > h5 > a")
					var img = if (ou.isEmpty()) null else ou.first().absUrl("src")
					// second candidate of the srcset, without its width descriptor
					val imgBak = os?.substringAfter(",", "")?.trim()?.substringBefore(" ")?.trim()
					val url = if (ol.isEmpty()) null else ol.first().absUrl("href")
					val name = if (ol.isEmpty()) null else ol.first().ownText()
					// With srcset "a-110.jpg 110w, a-175.jpg 175w", imgBak is a-175.jpg and
					// replaces src. With no comma, substringAfter returns its "" default and src
					// is kept.
					img = if (imgBak == null || imgBak == "") img else imgBak
					// An item is added only when url, name and image are all non-null and an id
					// can be extracted.
					url?.let {
						name?.let {
							img?.let {
								val uri = ChapterStore.extractId(url, 2)
								uri?.let {
									entries.add(NovelEntry(uri, name, img))
								}
							}
						}
					}
				}
			}
			var nextUrl: String? = null
			val en = doc?.select("div.nav-previous > a")
			// Read before doc is replaced. en is non-null only when doc is, so referer is non-null
			// whenever the next request is built.
			val referer = doc?.baseUri()
			if (en != null && !en.isEmpty()) {
				Thread.sleep(5000)
				val nextPage = en.first().absUrl("href")
				nextUrl = nextPage
				val newRequest = Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.addHeader("Referer", referer!!)
						.build()
				val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
				val newBaseUrl = nextUrl
				// A null response makes doc null, so en is null on the next pass and the loop
				// breaks.
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, newBaseUrl)
				}
			} else {
				break
			}
		}
	}

	/**
	 * Fetches one list page per letter, a to z, through Jsoup's own connection instead of the
	 * shared OkHttp client. There is no paging within a letter.
	 */
	internal fun scrapeReadTopNovels() {
		for (c in 'a'..'z') {
			val url = "https://www.readtopnovels.com/novel-list/$c"
			Log.e("url", url)
			val rp = Jsoup.connect(url)
			rp.header("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
			// Lifts Jsoup's default body size limit so long list pages are read whole. A
			// non-success status makes execute throw, and doInBackground then drops the whole
			// site, including letters already read.
			rp.maxBodySize(Int.MAX_VALUE)
			rp.method(Connection.Method.GET)
			rp.execute()
			val doc = rp.response().parse()
			doc?.let {
				for (code in it.select("ul.manga-list > li > a")) {
					val name = code.ownText()
					val urlBase = code.absUrl("href")
					val slug = ChapterStore.extractId(urlBase, 1)
					// The cover is built from the slug rather than read from the page, with one
					// trailing '-' removed. Slug my-novel- gives .../cover/tbn/my-novel.jpg.
					val url = slug?.removeSuffix("-")?.let { "https://www.readtopnovels.com/uploads/chapters/cover/tbn/$it.jpg" }
					url?.let {
						urlBase?.let {
							name?.let {
								slug?.let {
									entries.add(NovelEntry(slug, name.trim(), url))
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Walks each category in turn, following rel=next links with a 1 second pause between pages.
	 */
	internal fun scrapeNovelSpread() {
		// A novel listed under several categories is added once, under its first extracted id.
		val seen = LinkedHashSet<String>()
		val sect = arrayOf("fantasy",
						   "martial-arts",
						   "immortal-heroes",
						   "science-fiction",
						   "realistic-fiction",
						   "romantic-fiction",
						   "horror-fiction",
						   "game-&-sport",
						   "military-fiction",
						   "historical-fiction",
						   "category/yaoi")
		for (sc in sect) {
			val baseUrl = "https://www.novelspread.com/category/$sc"
			val request = Request.Builder().url(baseUrl)
					.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
					.build()
			val response = HttpClientHolder.client?.newCall(request)?.execute()
			var doc: Document? = response?.let {
				val body = it.body!!.string()
				Jsoup.parse(body, baseUrl)
			}
			while (true) {
				doc?.let {
					Log.e("url", it.baseUri())
					for (code in it.select("div.list-con > ul > li")) {
						val ou = code.select("div.main-l > a > img")
						val ol = code.select("div.main-r > h4 > a")
						if (ou.isEmpty() || ol.isEmpty()) continue
						val img = ou.first().absUrl("data-src")
						val name = ol.first().ownText()
						val url = ol.first().absUrl("href")
						val uri = ChapterStore.extractId(url, 2)
						if (uri != null && !seen.contains(uri)) {
							entries.add(NovelEntry(uri, name, img))
							seen.add(uri)
						}
					}
				}
				var nextUrl: String? = null
				// When the last response gave no document, break ends only this category's paging;
				// the outer loop moves on to the next category.
				val en = doc?.select("ul.pagination > li > a[rel=next]") ?: break
				if (!en.isEmpty()) {
					Thread.sleep(1000)
					val nextPage = en.first().absUrl("href")
					nextUrl = nextPage
					val newRequest = Request.Builder().url(nextUrl)
							.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
							.build()
					val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
					val newBaseUrl = nextUrl
					doc = newResponse?.let {
						val body = it.body!!.string()
						Jsoup.parse(body, newBaseUrl)
					}
				} else {
					break
				}
			}
		}
	}

	internal fun scrapeNeuManga() {
		val baseUrl = "https://neumanga.tv/lightnovel?mode=image&sortby=name"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(baseUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Document? = response?.let{
			val body = it.body!!.string()
			Jsoup.parse(body, baseUrl)
			       }
		while (doc != null) {
			Log.e("url", doc.baseUri())
			for (code in doc.select("div.row > div.bolx")) {
				val ou = code.select("img")
				val ol = code.select("div > h2 > a")
				if (ou.isEmpty() || ol.isEmpty()) continue
				// Drops the query string from the image address, so cover.jpg?v=3 becomes
				// cover.jpg. With no '?', substringBeforeLast returns the whole string.
				val img = ou.first().absUrl("src").substringBeforeLast("?")
				val url = ol.first().absUrl("href")
				val name = ol.first().ownText()
				// Items with an empty name are skipped.
				if (name.isNotEmpty() && url != null) {
					val uri = ChapterStore.extractId(url, 2)
					uri?.let {
						entries.add(NovelEntry(uri, name.trim(), img))
					}
				}
			}
			var nextUrl: String? = null
			val ou = doc.select("ul.pagination > li > a[rel=next]")
			if (!ou.isEmpty()) {
				nextUrl = ou.first().absUrl("href")
				val newRequest = Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.build()
				val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
				val newBaseUrl = nextUrl
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, newBaseUrl)
				}
			} else {
				break
			}
		}
	}

	internal fun scrapeHakoNovels() {
		val baseUrl = "https://ln.hako.re/danh-sach"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(baseUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Document? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, baseUrl)
		}
		while (doc != null) {
			Log.e("url", doc.baseUri())
			for (code in doc.select("div.container > div.row > div > section.thumb-section-flow > main > div")) {
				val ou = code.select("div.series-title > a")
				// The cover comes from a data-bg attribute on a div and is kept as written, not
				// resolved.
				val ol = code.select("div.thumb-wrapper > a > div > div[data-bg]")
				if (ou.isEmpty() || ol.isEmpty()) continue
				val url = ou.first().absUrl("href")
				val name = ou.first().ownText()
				val img = ol.first().attr("data-bg")
				val uri = ChapterStore.extractId(url, 2)
				uri?.let {
					entries.add(NovelEntry(uri, name, img))
				}
			}
			var nextUrl: String? = null
			// The next page is the link right after the one marked current, unless it is disabled.
			// On the last page nothing matches and paging stops.
			val ou = doc.select("div.pagination_wrap > a.current + a:not(.disabled)")
			if (!ou.isEmpty()) {
				nextUrl = ou.first().absUrl("href")
				val newRequest = Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.build()
				val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
				val newBaseUrl = nextUrl
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, newBaseUrl)
				}
			} else {
				break
			}
		}
	}

	/**
	 * Reads a single ranking page, with no paging. The name and image come from the img's title
	 * and data-original attributes.
	 */
	internal fun scrapeScanManga() {
		val baseUrl = "http://www.scan-manga.com/TOP-Novel.html"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(baseUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Element? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, baseUrl)
		}
		doc?.let {
			for (code in it.select("div.image_manga > a[href]")) {
				val dn = code.select("img")
				val url1 = code.attr("href")
				val name = if (dn.isEmpty()) null else dn.first().attr("title")
				val img = if (dn.isEmpty()) null else dn.first().attr("data-original")
				// An anchor without an img has a null name and is skipped.
				name?.let {
					// The id joins two extractId results with '/'.
					val uri = ChapterStore.extractId(url1, 1) + "/" + ChapterStore.extractId(url1, 2)
					// A trailing (Novel) marker is cut, so Foo (Novel) becomes Foo. A name with
					// the marker elsewhere is only trimmed.
					val name2 = if (name.endsWith("(Novel)")) name.substringBeforeLast("(Novel)").trim() else name.trim()
					entries.add(NovelEntry(uri, name2, img))
				}
			}
		}
	}

	internal fun scrapeWuxiaNovels() {
		val url = "https://wuxianovels.org/popular-novel"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(url)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Document? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, url)
		}
		while (doc != null) {
			Log.e("url", doc.baseUri())
			// Each anchor that contains an image is one item. Its name is the anchor's title
			// attribute, trimmed.
			for (code in doc.select("div.content-inner > div.row a:has(img)")) {
				val url1 = code.absUrl("href")
				val name = code.attr("title").trim()
				val dn = code.select("img")
				if (dn.isEmpty()) continue
				val img = dn.first().absUrl("src")
				img?.let{
					url1?.let {
						name?.let {
							val uri = ChapterStore.extractId(url1, 1)
							uri?.let {
								entries.add(NovelEntry(uri, name, img))
							}
						}
					}
				}
			}
			var nextUrl: String? = null
			// The next page is the pagination link whose text contains »; when none is found,
			// paging ends.
			val ou = doc.select("ul.pagination > li > a:contains(»)")
			if (!ou.isEmpty()) {
				nextUrl = ou.first().absUrl("href")
				val newResponse = HttpClientHolder.client?.newCall(Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.build())?.execute()
				val newBaseUrl = nextUrl
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, newBaseUrl)
				}
			} else {
				break
			}
		}
	}

	/**
	 * Reads a single page, with no paging. The image src is kept as written, not resolved.
	 */
	internal fun scrapeSkyNovels() {
		val url = "http://www.skynovels.net/novelas/"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(url)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Element? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, url)
		}
		doc?.let{
			for (code in it.select("main#main > article > div.entry-content > div.row")) {
				val dn = code.select("div > a > img")
				val ol = code.select("div > h3 > a")
				if (dn.isEmpty() || ol.isEmpty()) continue
				val img = dn.first().attr("src")
				val url2 = ol.first().absUrl("href")
				val name = ol.first().ownText()
				if (name.isNotEmpty() && url2 != null) {
					val uri = ChapterStore.extractId(url2, 1)
					uri?.let {
						entries.add(NovelEntry(uri, name.trim(), img))
					}
				}
			}
		}
	}

	/**
	 * Reads a single page, with no paging. The cover comes from each item's popover markup. Items
	 * without that image still get an entry with a null img, written as a two-column row.
	 */
	internal fun scrapeReadLightNovel() {
		val url = "https://www.readlightnovel.org/novel-list"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(url)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Element? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, url)
		}
		doc?.let {
			for (code in it.select("div.list-by-word > div.list-by-word-body > ul > li")) {
				val dn = code.select("> a")
				val dv = code.select("> div.popover  div.pop-cover > img")
				val name = if (dn.isEmpty()) null else dn.first().ownText()
				val url1 = if (dn.isEmpty()) null else dn.first().attr("href")
				val img = if (dv.isEmpty()) null else dv.first().attr("src")
				name?.let {
					url1?.let {
						val uri = ChapterStore.extractId(url1, 1)
						uri?.let {
							entries.add(NovelEntry(uri, name.trim(), img))
						}
					}
				}
			}
		}
	}

	internal fun scrapeWuxiaWorldMobile() {
		val queryUrl = URL("http://m.wuxiaworld.co/category/0/1.html")
		val url = "http://m.wuxiaworld.co/category/0/1.html"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(url)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Document? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, url)
		}
		while (doc != null) {
			Log.e("url", doc.baseUri())
			for (code in doc.select("div.hot_sale > a")) {
				val ou = code.select("img[data-original]")
				val ol = code.select("p.title")
				var img = if (ou.isEmpty()) null else ou.first().attr("data-original")
				val url1 = if (ou.isEmpty()) null else ou.first().attr("href")
				if (img == null || url1 == null) continue
				// When data-original ends in BookImages, the image is taken from
				// ChapterStore.resolve, given queryUrl and the img's src.
				if (img.endsWith("BookImages")) {
					img = ChapterStore.resolve(queryUrl, ou.first().attr("src"))
				}
				// The entry id comes from the anchor's own href, made absolute against queryUrl.
				val pageUrl = URL(queryUrl, code.attr("href")).toExternalForm()
				img = if (ou.isEmpty()) null else img
				val name = if (ol.isEmpty()) null else ol.first().ownText()
				if (img != null && name != null) {
					val uri = ChapterStore.extractId(pageUrl, 1)
					uri?.let {
						entries.add(NovelEntry(uri, name, img))
					}
				}
			}
			var nextUrl: String? = null
			val ou = doc.select("a#nextPage")
			if (!ou.isEmpty()) {
				nextUrl = ou.first().attr("href")
				// A next link ending in 28.html is changed to 29.html, so that page number is
				// never requested.
				if (nextUrl.endsWith("28.html")) {
					nextUrl = nextUrl.replace("28.html", "29.html")
				}
				nextUrl = URL(queryUrl, nextUrl).toExternalForm()
				val newRequest = Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.addHeader("Referer", doc.baseUri())
						.build()
				val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
				val newBaseUrl = nextUrl
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, newBaseUrl)
				}
			} else {
				break
			}
		}
	}

	internal fun scrapeWuxiaWorldOnline() {
		val baseUrl = "https://wuxiaworld.online/wuxia-list?view=list"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(baseUrl)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Document? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, baseUrl)
		}
		// Holds every page URL already chosen, starting with the first, so nav links back to
		// earlier pages are not fetched again.
		val visited = mutableSetOf(baseUrl)
		while (doc != null) {
			Log.e("url", doc.baseUri())
			for (code in doc.select("div > div.update_item")) {
				val ou = code.select("div.update_image > a > img")
				val ol = code.select("h3 > a")
				val img = if (ou.isEmpty()) null else ou.first().absUrl("src")
				val url1 = if (ol.isEmpty()) null else ol.first().absUrl("href")
				val name = if (ol.isEmpty()) null else ol.first().ownText()
				name?.let {
					url1?.let {
						img?.let {
							val uri = ChapterStore.extractId(url1, 1)
							uri?.let {
								entries.add(NovelEntry(uri, name, img))
							}
						}
					}
				}
			}
			var nextUrl: String? = null
			val ou = doc.select("div#page-nav > a")
			if (!ou.isEmpty()) {
				// Waits 5 seconds between page requests. The first link in page-nav to a page not read
				// yet is taken as the next page; a first or previous page link is passed over.
				Thread.sleep(5_000)
				// On page 2 with links to pages 1, 2 and 3 in that order, add returns false for 1
				// and 2, so 3 is taken and recorded. Only the chosen link is added. If every link
				// was seen, the loop ends.
				nextUrl = ou.map { it.absUrl("href") }.firstOrNull { visited.add(it) } ?: break
				val newRequest = Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.addHeader("Referer", doc.baseUri())
						.build()
				val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
				val newBaseUrl = nextUrl
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, newBaseUrl)
				}
			} else {
				break
			}
		}
	}

	internal fun scrapeNovelPlanet() {
		val queryUrl = URL("https://novelplanet.com/NovelList")
		val url = "https://novelplanet.com/NovelList"
		val response = HttpClientHolder.client?.newCall(Request.Builder().url(url)
				.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				.build())?.execute()
		var doc: Document? = response?.let {
			val body = it.body!!.string()
			Jsoup.parse(body, url)
		}
		while (doc != null) {
			Log.e("url", doc.baseUri())
			// Articles with an alink attribute are items, except those holding an a.aNewChapInHome
			// whose href is just #. alink gives the link used for the id.
			for (code in doc.select("div > article[alink]:not(:has(a.aNewChapInHome[href=\"#\"]))")) {
				val url1 = code.attr("alink")
				val ou = code.select("div.post-preview > a > img")
				val ol = code.select("div.post-content > div > a.title")
				var img = if (ou.isEmpty()) null else ou.first().attr("src")
				val name = if (ol.isEmpty()) null else ol.first().ownText()
				// proxied images carry the real address in the "url" query parameter
				img = img?.let{
					val imgUrl = URL(queryUrl, it).toExternalForm()
					Uri.parse(imgUrl).getQueryParameter("url")?.let { URLDecoder.decode(it, "UTF-8") } ?: imgUrl
				}
				name?.let {
					url1?.let {
						val uri = ChapterStore.extractId(url1, 2)
						uri?.let {
							entries.add(NovelEntry(uri, name.trim(), img))
						}
					}
				}
			}
			var nextUrl: String? = null
			val ou = doc.select("ul.pager > li > a:contains(next)")
			if (!ou.isEmpty()) {
				nextUrl = URL(queryUrl, ou.first().attr("href")).toExternalForm()
				if ('#' in nextUrl) {
					nextUrl = nextUrl.substringBefore("#")
				}
				val newRequest = Request.Builder().url(nextUrl)
						.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
						.build()
				val newResponse = HttpClientHolder.client?.newCall(newRequest)?.execute()
				val newBaseUrl = nextUrl
				doc = newResponse?.let {
					val body = it.body!!.string()
					Jsoup.parse(body, newBaseUrl)
				}
			} else {
				break
			}
		}
	}

	override fun doInBackground(vararg params: Any): Int {
		val path = Environment.getExternalStorageDirectory()
		// Written to ranobe.zip at the external storage root. FileOutputStream replaces any
		// earlier file of that name.
		val file = File(path, "ranobe.zip")
		var zos: ZipOutputStream? = null
		try {
			zos = ZipOutputStream(BufferedOutputStream(FileOutputStream(file)))
			zos.setLevel(Deflater.BEST_COMPRESSION)
			for (code in sites) {
				// Cleared per site so each CSV and count covers only that site's rows.
				entries.clear()
				System.gc()
				// Each site has its own try, so one site's failure is logged and the rest still
				// run. A site whose scrape throws gets neither a count nor a CSV entry.
				try {
					when(code){
						NovelPlanetSource.sourceId -> scrapeNovelPlanet()
						ReadLightNovelSource.sourceId -> scrapeReadLightNovel()
						ScanMangaSource.sourceId -> scrapeScanManga()
						WuxiaWorldSource.sourceId -> scrapeWuxiaWorldMobile()
						BakaNovelSource.sourceId -> scrapeBakaNovel()
						SkyNovelsSource.sourceId -> scrapeSkyNovels()
						NeumangaSource.sourceId -> scrapeNeuManga()
						WuxiaWorldOnlineSource.sourceId -> scrapeWuxiaWorldOnline()
						BoxnovelSource.sourceId -> scrapeBoxNovel()
						HakoSource.sourceId -> scrapeHakoNovels()
						NovelSpreadSource.sourceId -> scrapeNovelSpread()
						ReadTopNovelsSource.sourceId -> scrapeReadTopNovels()
						WuxiaNovelsSource.sourceId -> scrapeWuxiaNovels()
					}
					// The count is stored before the CSV is written, so a site whose write fails
					// still appears in the counts file.
					counts[code] = entries.size
					writeSiteCsv(zos, code)
				}
				catch (e: Exception) {
					Log.e("Rabone", "${e.message}", e)
				}
			}
			// Runs only if creating the stream succeeded; the outer catch covers failures there
			// and here.
			writeCountsCsv(zos)
		}
		catch (e: Exception) {
			Log.e("Rabone", "${e.message}", e)
		}
		finally {
			try {
				// close finishes the open entry and writes the zip's central directory. The file
				// is not a readable zip until this runs.
				zos?.close()
			}
			catch (e: IOException) {
				Log.e("Rabone", "" + e.message, e)
			}
			catch (e: Exception) {
				Log.e("Rabone", "${e.message}", e)
			}
		}
		return 1
	}

	override fun onPostExecute(o: Int?) {
		super.onPostExecute(o)
		// progressDialog is lateinit and set in onPreExecute. The isShowing check skips a dialog
		// that was already closed.
		if (progressDialog.isShowing) {
			progressDialog.dismiss()
		}
	}

	override fun onPreExecute() {
		super.onPreExecute()
		// Indeterminate, since no progress values are sent.
		progressDialog = ProgressDialog(context).apply {
			setTitle("Refreshing the lists")
			isIndeterminate = true
			show()
		}
	}

	override fun onProgressUpdate(vararg values: Int?) {
		super.onProgressUpdate(*values)
	}

	// names starting with a non-letter sort before the others
	class LetterFirstComparator(val collator: Collator) : Comparator<NovelEntry> {
		override fun compare(lhs: NovelEntry, rhs: NovelEntry): Int {
			// Compares "starts with a non-letter" flags. 3 Kingdoms sorts before Abyss, while two
			// names of the same kind fall through to the collator.
			return when ((!lhs.name[0].isLetter()) to (!rhs.name[0].isLetter())) {
				true to false -> -1
				false to true -> 1
				else -> collator.compare(lhs.name, rhs.name)
			}
		}
	}

	/**
	 * Field order sets the CSV column order through destructuring in writeSiteCsv. A null img
	 * gives a two-column row.
	 */
	data class NovelEntry(val code: String, val name: String, val img: String?) {
		override fun toString(): String = "Data(code=$code, name=$name, img=$img)"
	}
}

/**
 * opencsv's CSVWriter with the writer it was given and its three-argument writeNext open to the
 * task, which flushes the writer instead of closing it (that would close the zip stream).
 */
class CsvWriter(val writer: java.io.Writer, separator: Char, quote: Char, escape: Char, lineEnd: String) :
	com.opencsv.CSVWriter(writer, separator, quote, escape, lineEnd) {
	public override fun writeNext(nextLine: Array<out String?>?, applyQuotesToAll: Boolean, appendable: Appendable) =
		super.writeNext(nextLine, applyQuotesToAll, appendable)
}
