/*
 * Adapts one French web site to the app's Site contract, limited to light novels. It scrapes
 * series details and chapter options from HTML pages, searches through a JSON endpoint, and lists
 * novels with a POSTed filter page plus one JSON popup request per entry. Requests go through the
 * shared HttpClientHolder.client, are skipped when it is null, and each carries a fixed desktop
 * browser User-Agent. Series ids are two URL segments joined by '/', and buildChapterUrl uses only
 * the first of them.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import okhttp3.MultipartBody
import org.json.JSONArray
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import java.net.URL
import java.net.URLEncoder
import java.util.Locale

class ScanMangaSource : Site {
	/**
	 * Null when no such article exists; otherwise the HTML of the first match, after cleanContent.
	 */
	override fun parseChapterText(doc: Document): String? {
		val elements = doc.select("article.aLN")
		return if (!elements.isEmpty()) {
			val article = elements.first()
			cleanContent(article)
			return article.html()
		} else null
	}
	
	
	/**
	 * searchLayoutId in this final class always returns a layout id, so the !! cannot fail here.
	 */
	override fun createView(context: Context, inflater: LayoutInflater, group: ViewGroup): View =
		inflater.inflate(searchLayoutId()!!, group, false)
	
	override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String {
		// Only the part of the series id before the first slash is used, e.g. series id "x/y" and
		// chapter id "c" give .../lecture-en-ligne/x/c/.
		return "http://www.scan-manga.com/lecture-en-ligne/${series.id.substringBefore('/')}/${chapter.id}/"
	}
	
	override fun id(): String {
		return sourceId
	}
	
	/**
	 * Prefixes a path with the host of this site.
	 */
	override fun seriesUrl(url: String) = "http://www.scan-manga.com/$url"
	
	override fun locale(): Locale {
		return Locale.FRENCH
	}
	
	/**
	 * Joins each element's trimmed own text with "; ", e.g. authors A and B give "A; B"; an empty
	 * list gives null, and an element with no text adds no separator when nothing came before it.
	 */
	private fun joinOwnText(elements: List<Element>): String? {
		return if (!elements.isEmpty()) {
			val builder = StringBuilder(100)
			for (element in elements) {
				if (builder.isNotEmpty()) {
					builder.append("; ")
				}
				builder.append(element.ownText().trim())
			}
			builder.toString()
		} else null
	}
	
	/**
	 * Reads the technical sheet list items by position (0 genres, 2 authors, 3 status, 6
	 * published) and the description into a new SeriesBean, then loads the reading page named in
	 * an inline script to collect chapters.
	 */
	override fun getSeriesChapters(bean: SeriesBean, doc: Document): SeriesChaptersBean {
		val authors = joinOwnText(doc.select("div.contenu_texte_fiche_technique > ul > li:eq(2) > a"))
		val licElements = doc.select("div.contenu_texte_fiche_technique > ul > li:eq(3)")
		// Own text only, so text inside child elements of that list item is left out.
		val gnlLic: String? = if (!licElements.isEmpty()) licElements.first().ownText() else null
		val genres = joinOwnText(doc.select("div.contenu_texte_fiche_technique > ul > li:eq(0) > a"))
		val published = joinOwnText(doc.select("div.contenu_texte_fiche_technique > ul > li:eq(6)"))
		val descrElements = doc.select("p[itemprop=description]")
		val descr: String? = if (!descrElements.isEmpty()) descrElements.first().text() else null
		
		val chaptersBean = SeriesChaptersBean(SeriesBean(bean.source, false, bean.id, bean.name, bean.imageUrl, null, genres = genres, year = published, author = authors, status = gnlLic, summary = descr))
		// A missing marker gives -1, and the second indexOf then searches from the start of the
		// HTML.
		val seriesDocUrl = doc.html().indexOf("\$('.startRead').prop('href','")
		val endUrl = doc.html().indexOf("');", seriesDocUrl)
		// Both markers must be found in order; otherwise the bean is returned with details and no
		// chapters.
		if (seriesDocUrl > 0 && endUrl > seriesDocUrl) {
			// 29 is the length of the script prefix searched above
			val readUrl = doc.html().substring(seriesDocUrl + 29, endUrl)
			val client = HttpClientHolder.client
			val response = if (client != null) {
				val builder = AppUtils.newRequestBuilder(readUrl)
				builder.headers.add("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				AppUtils.buildCall(builder.headers, "Referer", doc.baseUri(), builder, client).execute()
			} else null
			if (response != null) {
				// The body is read fully before it is closed; failures here are not caught and
				// leave this method, unlike in the search and list methods.
				val chapterDoc = parse(response.body.string(), readUrl)
				response.body.close()
				
				// Options of the first ln_pref block's select: each value becomes a chapter id and
				// its trimmed text the title, and options with blank text are dropped.
				val result = chapterDoc.select("section > div.ln_pref:eq(0) > select.srcFdef > option")
				if (!result.isEmpty()) {
					for (el in result) {
						val txt = el.ownText().trim()
						val attr = el.attr("value")
						if (attr != null && txt.isNotEmpty()) {
							chaptersBean.chapters.add(ChapterBean(attr, txt, "", -1L))
						}
					}
				}
			}
		}
		// Reverses the page's option order; this also runs when no chapter was added.
		chaptersBean.chapters.reverse()
		return chaptersBean
	}
	
	override fun parseSeriesList(doc: Document): List<ISeries> {
		// Listing from a single document is not supported; parseSeries makes its own requests
		// instead.
		throw UnsupportedOperationException()
	}
	
	override fun parseChapter(series: SeriesBean, doc: Document): ChapterBean {
		return parseChapterDefault(series, doc)
	}
	
	override fun parseChapterList(doc: Document): List<SeriesChaptersBean> {
		throw UnsupportedOperationException()
	}
	
	/**
	 * Returns null for blank input or for a failure before the list is created, an empty list
	 * without a client, and after a later failure the entries added so far.
	 */
	override fun parseSeriesListFromView(searchView: View): MutableList<ISeries?>? {
		val input = searchView.findViewById<EditText>(R.id.editTextName)
		val text = input.text.toString().trim()
		var list: MutableList<ISeries?>? = null
		
		if (text.isNotEmpty()) {
			try {
				val client = HttpClientHolder.client
				val response = if (client != null) {
					val builder = HttpRequest.Builder()
					// The term is URL-encoded as UTF-8, so a space becomes "+".
					builder.url("http://www.scan-manga.com/qsearch.json?term=" + URLEncoder.encode(text, "UTF-8"))
					builder.headers.add("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
					builder.headers.add("Referer", "http://www.scan-manga.com")
					builder.headers.add("X-Requested-With", "XMLHttpRequest")
					builder.headers.add("Accept", "application/json")
					builder.headers.add("Cookie", "prefACC=2")
					builder.get()
					client.newCall(builder.build()).execute()
				} else null
				
				list = arrayListOf()
				if (response != null) {
					val array = JSONArray(response.body.string())
					response.body.close()
					
					for (i in 0 until array.length()) {
						// Each result is an array: index 0 the name, 1 the page URL, 4 an image
						// path appended to the image host.
						val obj = array.getJSONArray(i)
						val seriesName = obj.getString(0)
						val url = obj.getString(1)
						val imageUrl = "http://www.scan-manga.com:8080/img" + obj.getString(4)
						// Two URL segments joined by '/', the form buildChapterUrl splits again.
						val id: String? = ChapterStore.extractId(url, 1) + "/" + ChapterStore.extractId(url, 2)
						
						// only novels are listed
						if (seriesName.endsWith("(Novel)")) {
							// The space before the marker is kept, so "Title (Novel)" becomes
							// "Title ".
							val name = seriesName.substringBeforeLast("(Novel)")
							if (id != null) {
								list.add(SeriesBean(sourceId, false, id, name, imageUrl))
							}
						}
					}
				}
				return list
			} catch (e: Exception) {
				AppUtils.logError(e, "Rabone", e)
			}
		}
		return list
	}
	
	override fun findFileUrl(doc: Document): URL {
		throw UnsupportedOperationException()
	}
	
	/**
	 * POSTs a multipart form with mySM=0 to the filter page, keeps the first link of each listing
	 * whose logo marks a novel, and fetches one JSON popup per new link to get its cover.
	 */
	override fun parseSeries(doc: Document): List<ISeries> {
		val list = arrayListOf<ISeries>()
		// Holds the URLs already added, so a series linked twice in the listing appears once.
		val cache: HashSet<String> = LinkedHashSet()
		
		try {
			val Url = "http://www.scan-manga.com/PublicationsFilter_0_0_0_50.load?1"
			
			val bodyBuilder = MultipartBody.Builder()
			bodyBuilder.setType(MultipartBody.FORM)
			bodyBuilder.addFormDataPart("mySM", "0")
			val body = bodyBuilder.build()
			
			val client = HttpClientHolder.client
			val response = if (client != null) {
				val builder = HttpRequest.Builder()
				builder.url(Url)
				builder.headers.add("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
				builder.headers.add("Referer", doc!!.baseUri())
				builder.headers.add("X-Requested-With", "XMLHttpRequest")
				builder.headers.add("Content-Type", "application/x-www-form-urlencoded")
				builder.headers.add("Cookie", "prefACC=2")
				builder.method("POST", body)
				client.newCall(builder.build()).execute()
			} else null
			// Without a client the empty list is returned.
			if (response == null) {
				return list
			}
			
			val result = parse(response.body.string(), Url).select("div.listing:has(div.logo_manga:has(div.pub_novel)) > span.left > a:eq(0)")
			response.body.close()
			
			for (el in result) {
				var name = el.ownText().trim()
				val url = el.attr("href")
				val rel = el.attr("rel")
				val id: String? = ChapterStore.extractId(url, 1) + "/" + ChapterStore.extractId(url, 2)
				
				// A URL joins the cache only after its popup succeeded, so a repeat of an entry
				// that was skipped earlier is tried again.
				if (cache.contains(url)) {
					continue
				}
				
				if (name.endsWith("(Novel)")) {
					name = name.substringBeforeLast("(Novel)")
				}
				
				if (id == null) {
					continue
				}
				
				val popupClient = HttpClientHolder.client
				val popupResponse = if (popupClient != null) {
					val builder = HttpRequest.Builder()
					// The link's rel attribute keys the popup, e.g. rel 123 requests
					// popmanga_123.json.
					builder.url("http://www.scan-manga.com/popmanga_" + rel + ".json")
					builder.headers.add("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
					builder.headers.add("Referer", doc!!.baseUri())
					builder.headers.add("X-Requested-With", "XMLHttpRequest")
					builder.headers.add("Accept", "application/json")
					builder.get()
					popupClient.newCall(builder.build()).execute()
				} else null
				if (popupResponse == null) {
					continue
				}
				
				// Index 5 of the popup array is used as the cover file name under the manga image
				// folder.
				val doc2 = JSONArray(popupResponse.body.string())
				popupResponse.body.close()
				
				val series = SeriesBean(sourceId, false, id, name, "http://www.scan-manga.com:8080/img/manga/" + doc2.getString(5))
				
				list.add(series)
				
				cache.add(url)
			}
		} catch (e: Exception) {
			AppUtils.logError(e, "Rabone", e)
		}
		
		return list
	}
	
	override fun displayName(): String {
		return "Scan Manga"
	}
	
	override fun recentUrl(): String {
		return "http://www.scan-manga.com"
	}
	
	/**
	 * Null, like latestUrl, since this source offers no popular listing.
	 */
	override fun popularUrl(): String? {
		return null
	}
	
	companion object {
		/**
		 * A var, so reassigning it changes what id() reports and the source stored in each
		 * SeriesBean built afterwards.
		 */
		@JvmField
		var sourceId = "scan-manga"
	}
	
	override fun searchLayoutId(): Int? {
		return R.layout.source_search_scanmanga
	}
	
	override fun latestUrl(): String? {
		return null
	}
	
	
}
