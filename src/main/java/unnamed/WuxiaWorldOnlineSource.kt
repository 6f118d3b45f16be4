/*
 * Adapts the wuxiaworld.online site to the app's Site interface. It builds page URLs from series
 * and chapter ids and turns Jsoup documents from that site into SeriesBean, ChapterBean and
 * SeriesChaptersBean values by means of CSS selectors. Ids come from ChapterStore.extractId
 * applied to absolute links, with index 1 for series and 2 for chapters, which matches the
 * baseUrl/seriesId/chapterId layout used by buildChapterUrl. Search works differently:
 * parseSeriesListFromView reads the query from the inflated search layout and makes its own
 * blocking HTTP call through HttpClientHolder. Entries that lack a needed field are skipped
 * instead of failing the whole page.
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
import okhttp3.Request
import okhttp3.Response
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

class WuxiaWorldOnlineSource : Site {

	private val baseUrl = "https://wuxiaworld.online"

	/**
	 * Returns the first div.content-area after cleanContent has run on it, or null when the page
	 * has none.
	 */
	override fun parseChapterText(doc: Document): String? {
		val elements = doc.select("div.content-area")
		if (elements.isNotEmpty()) {
			// first() cannot be null here because the selection was checked to be non-empty.
			val el: Element = elements.first()
			cleanContent(el)
			return el.html()
		}
		return null
	}

	override fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View {
		// searchLayoutId here always returns a layout, so the !! cannot throw.
		return inflater.inflate(searchLayoutId()!!, parent, false)
	}

	override fun displayName(): String {
		return "Wuxiaworld Online"
	}

	override fun searchLayoutId(): Int? {
		return R.layout.source_search_wuxiaworldonline
	}

	override fun recentUrl(): String? {
		return null
	}

	override fun buildChapterUrl(book: SeriesBean, chapter: ChapterBean): String {
		return "$baseUrl/${book.id}/${chapter.id}"
	}

	override fun latestUrl(): String {
		return baseUrl
	}

	override fun popularUrl(): String {
		return baseUrl.joinUrl("/wuxia-list?view=list&sort=popularity")
	}

	override fun findFileUrl(doc: Document): URL? {
		return null
	}

	override fun id(): String {
		return sourceId
	}

	override fun seriesUrl(id: String): String {
		return "$baseUrl/$id/"
	}

	override fun locale(): Locale {
		return Locale.ENGLISH
	}

	override fun getSeriesChapters(series: SeriesBean, doc: Document): SeriesChaptersBean {
		var imgUrl: String?
		run {
			val e = doc.select("li:has(span:containsOwn(Author)) > a")
			imgUrl = if (e.isNotEmpty()) e.first().ownText() else null
		}
		var genre: String?
		run {
			// Genre link texts are trimmed and joined with "; ", so the links "Action" and "
			// Fantasy " yield "Action; Fantasy".
			val elements = doc.select("li:has(span:containsOwn(Genres)) > a")
			genre = if(elements.isNotEmpty()){
				val sb = StringBuilder(100)
				for(el in elements) {
					if(sb.isNotEmpty()) {
						sb.append("; ")
					}
					sb.append(el.ownText().trim())
				}
				sb.toString()
			} else {
				null
			}
		}
		var status: String?
		run {
			val e = doc.select("li:has(span:containsOwn(Status)) > a")
			status = if (e.isNotEmpty()) e.first().ownText() else null
		}
		var desc: String?
		run {
			// The description is the own text of the first paragraph that directly follows an h2
			// inside div#noidungm, so text inside child elements is left out.
			val e = doc.select("div#noidungm > h2 + p")
			desc = if (e.isNotEmpty()) e.first().ownText() else null
		}
		// A new SeriesBean keeps the source, id, name and image of the given series and adds the
		// scraped fields.
		val seriesEx = SeriesBean(
			series.source,
			false,
			series.id,
			series.name,
			series.imageUrl,
			null,
			genre,
			null,
			imgUrl,
			status,
			desc
		)
		val serie = SeriesChaptersBean(seriesEx)
		val elements = doc.select("div.chapter-list > div.row > span > a")
		if (elements.isNotEmpty()) {
			for (el in elements) {
				val name = el.ownText()
				val url = el.absUrl("href")
				// Links that yield no chapter id are skipped.
				val chID = ChapterStore.extractId(url, 2)

				if (chID != null && name != null) {
					// Titles are normalised from the first case-insensitive "chapter ": "Vol 1
					// Chapter 12: Start" becomes "Chapter 12: Start", while "Prologue" becomes
					// "Chapter Prologue".
					serie.chapters += ChapterBean(
						chID,
						if (name.contains("chapter ", ignoreCase = true)) {
							"Chapter ${name.substring(name.indexOf("chapter ", ignoreCase = true) + "chapter ".length)}"
						} else {
							"Chapter $name"
						},
						"",
						-1L
					)
				}
			}
		}
		return serie
	}

	override fun parseSeriesList(doc: Document): List<ISeries> {
		val list = mutableListOf<ISeries>()

		// An update_item is kept only when it has an image, a link and a title, and its link
		// yields a series id.
		val elements = doc.select("div > div.update_item")
		for(e in elements) {
			val images = e.select("div.update_image > a > img")
			val elements2 = e.select("h3 > a")
			val img = if (images.isNotEmpty()) images.first().absUrl("src") else null
			val url = if (elements2.isNotEmpty()) elements2.first().absUrl("href") else null
			val title = if (elements2.isNotEmpty()) elements2.first().ownText() else null

			if (title != null && url != null && img != null) {
				val seriesId = ChapterStore.extractId(url, 1) ?: continue
				list += SeriesBean(sourceId, false, seriesId, title, img)
			}
		}
		return list
	}

	override fun parseChapter(series: SeriesBean, doc: Document): ChapterBean {
		return super.parseChapterDefault(series, doc)
	}

	override fun parseChapterList(doc: Document): List<SeriesChaptersBean> {
		// On the latest-updates page each item becomes a series carrying a single chapter, taken
		// from the second li, because Jsoup's :eq index starts at zero.
		val items = doc.select("div > div.itemupdate")
		val list = mutableListOf<SeriesChaptersBean>()
		for(item in items) {
			val seriesImg = item.select("a > img")
			val seriesName = item.select("ul > li > h3 > a")
			val latestChapter = item.select("ul > li:eq(1) > span > a")

			val seriesImgUrl = if (seriesImg.isNotEmpty()) seriesImg.first().absUrl("src") else null
			val seriesUrl = if(seriesName.isNotEmpty()) seriesName.first().absUrl("href") else null
			val title = if (seriesName.isNotEmpty()) seriesName.first().ownText() else null

			val chapRef = if (latestChapter.isNotEmpty()) latestChapter.first().absUrl("href") else null
			val chapTitle = if (latestChapter.isNotEmpty()) latestChapter.first().ownText() else null

			if (seriesImgUrl != null && seriesUrl != null && title != null && chapRef != null && chapTitle != null) {
				val seriesID = ChapterStore.extractId(seriesUrl, 1) ?: continue
				val chapID = ChapterStore.extractId(chapRef, 2) ?: continue

				val seriesBean = SeriesBean(sourceId, false, seriesID, title.trim(), seriesImgUrl)
				val chapterBean = ChapterBean(chapID, chapTitle, "", -1L)
				val chapEx = SeriesChaptersBean(seriesBean, mutableListOf(chapterBean))
				list += chapEx
			}
		}
		return list
	}

	override fun parseSeriesListFromView(view: View): List<ISeries>? {
		val query = view.findViewById<EditText>(R.id.editTextName).text.toString()
		val search = "$baseUrl"
			.joinUrl("/search.ajax?type=&query=")
		// The query is form-encoded, so "martial god" is sent as query=martial+god.
		val httpUrl = (search + URLEncoder.encode(query, "UTF-8")).toHttpUrlOrNull()?.newBuilder()

		var result: ArrayList<ISeries>? = null
		var response: Response?

		try {
			val client = HttpClientHolder.client
			// Without a shared client no request is made, and an empty list is returned.
			response = if (client == null) {
				null
			} else {
				val request = Request.Builder()
					.url(httpUrl?.build().toString())
					.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
					.addHeader("Referer", baseUrl)
					.addHeader("X-Requested-With", "XMLHttpRequest")
					.get()
					.build()
				client.newCall(request).execute()
			}

			// The result is created only after the request, so a failed request returns null,
			// while an error during parsing returns the series found so far.
			result = arrayListOf()

			if(response != null) {
				// Using the search URL as the base URI lets absUrl resolve relative links.
				val htmlDoc = Jsoup.parse(response.body!!.string(), search)
				response.body?.close()

				val elements = htmlDoc.select("ul > li")

				for (el in elements) {
					// The leading ">" limits these matches to direct children of the li.
					val images = el.select("> img")
					val names = el.select("> span.resultname > a")

					when {
						images.isNotEmpty() -> {
							if(names.isNotEmpty()) {
								val url = images.first().absUrl("src")
								val seriesUrl = names.first().absUrl("href")
								val title = names.first().ownText().trim()
								val id = ChapterStore.extractId(seriesUrl, 1) ?: continue
								result.add(SeriesBean(sourceId, false, id, title, url))
							}
						}
					}
				}
			}
		} catch(e: IOException) {
			Log.e("Rabone", e.message ?: "null", e)
			return result
		} catch(e: Exception) {
			AppUtils.logError(e, "Rabone", e)
			return result
		}
		return result
	}

	override fun parseSeries(doc: Document): List<ISeries> {
		// This source has no parser for this page type, and calling it always throws.
		throw UnsupportedOperationException()
	}

	companion object {
		/**
		 * A mutable companion value shared by every instance, used both as id() and as the source
		 * of the beans built here.
		 */
		var sourceId = "wuxiaworldonline"
	}
}
