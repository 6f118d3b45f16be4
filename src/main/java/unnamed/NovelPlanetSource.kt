/*
 * Adapts one novel website to the app's Site contract: it gives fixed page addresses, turns jsoup
 * Documents fetched by the caller into series cards, series details with chapter lists and chapter
 * HTML, and builds a search form whose choices become a listing request. Listing pages and search
 * results are read the same way, from `article` cards carrying an `alink` attribute. A chapter
 * page yields its text directly, or null when it only embeds an iframe, in which case findFileUrl
 * resolves a Drive download through one redirect. parseSeriesListFromView expects the view built
 * by createView, since it reads the buttons that createView fills. State shared across calls is
 * limited to the lazy date format and the companion's sourceId.
 */
package unnamed

import android.content.Context
import android.net.Uri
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
import org.jsoup.Connection
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.select.Elements
import java.io.IOException
import java.net.URL
import java.net.URLDecoder
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

/**
 * Holds no per-series state, so one instance can parse pages of any series from this site.
 */
class NovelPlanetSource : Site {
  /**
   * Built on first use with the device's default locale; the pattern matches the chapter dates
   * left after the parentheses are stripped, e.g. "03/14/2019".
   */
  val dateFormat: Lazy<DateFormat> = lazy<DateFormat> {
    SimpleDateFormat("MM/dd/yyyy")
  }

  override fun id(): String {
    return sourceId
  }
  override fun displayName(): String {
    return "Novel Planet"
  }
  override fun popularUrl(): String {
    return "https://novelplanet.com"
  }
  override fun recentUrl(): String {
    return "https://novelplanet.com"
  }
  override fun seriesUrl(s: String): String {
    return "https://novelplanet.com/Novel/$s"
  }
  override fun buildChapterUrl(series: SeriesBean, chapter: ChapterBean): String {
    return "https://novelplanet.com/Novel/" + series.id + "/" + chapter.id
  }
  override fun locale(): Locale {
    return Locale.ENGLISH
  }
  /**
   * Returns null: this source gives no separate latest-updates address.
   */
  override fun latestUrl(): String? {
    return null
  }

  /**
   * Builds a new SeriesBean from the passed series plus metadata read from labelled paragraphs,
   * then collects one ChapterBean per chapter row. Each metadata field stays null when its label
   * is absent; fields with several links are joined with "; ", so links " Action " and "Fantasy"
   * give "Action; Fantasy". The one StringBuilder is reused and cleared with setLength(0) before
   * each field.
   */
  override fun getSeriesChapters(series: SeriesBean, doc: Document): SeriesChaptersBean {
    var childElements: Elements
    var childElements2: Elements
    var el: Element
    var builder: StringBuilder = StringBuilder(100)
    // jsoup's :contains matches case-insensitively, so "Other Name" on the page still matches
    // "other name".
    childElements = doc.select("p:has(span:contains(other name)) > a")
    var alternativeNames: String? = null
    if (!childElements.isEmpty()) {
      builder.setLength(0)
      for (el in childElements) {
        if (builder.length > 0) {
          builder.append("; ")
        }
        val ft: String = el.ownText()
        builder.append(ft.trim())
      }
      alternativeNames = builder.toString()
    }
    var genres: String? = null
    childElements = doc.select("p:has(span:contains(genre)) > a")
    if (!childElements.isEmpty()) {
      builder.setLength(0)
      for (el in childElements) {
        if (builder.length > 0) {
          builder.append("; ")
        }
        val ft: String = el.ownText()
        builder.append(ft.trim())
      }
      genres = builder.toString()
    }
    var releaseDate: String? = null
    // Only the first match is used, and ownText skips the label span's text, leaving just the date
    // text beside it.
    childElements = doc.select("div.divReplaceP > div:has(span:contains(date release))")
    if (!childElements.isEmpty()) {
      el = childElements.first()
      releaseDate = el.ownText()
    }
    var authors: String? = null
    childElements = doc.select("p:has(span:contains(author)) > a")
    if (!childElements.isEmpty()) {
      builder.setLength(0)
      for (el in childElements) {
        if (builder.length > 0) {
          builder.append("; ")
        }
        val ft: String = el.ownText()
        builder.append(ft.trim())
      }
      authors = builder.toString()
    }
    var status: String? = null
    childElements = doc.select("p:has(span:contains(status)) > a")
    if (!childElements.isEmpty()) {
      builder.setLength(0)
      for (el in childElements) {
        if (builder.length > 0) {
          builder.append("; ")
        }
        val ft: String = el.ownText()
        builder.append(ft.trim())
      }
      status = builder.toString()
    }
    var synopsis: String? = null
    // Takes the first div under the container that has no class, style or id attribute; text()
    // flattens its markup into plain text.
    childElements = doc.select("div.container > div > div:not([class]):not([style]):not([id])")
    if (!childElements.isEmpty()) {
      el = childElements.first()
      synopsis = el.text()
    }
    // Source, id, name and image are carried over from the passed series; only the parsed metadata
    // is new.
    val ret = SeriesChaptersBean(SeriesBean(
      series.source,
      false,
      series.id,
      series.name,
      series.imageUrl,
      alternativeNames,
      genres,
      releaseDate,
      authors,
      status,
      synopsis
    ))
    // Each row needs an anchor for its address and title; its `span.date` is optional.
    childElements = doc.select("div.rowChapter[alink]")
    if (!childElements.isEmpty()) {
      // Relative chapter links are resolved against the document's base URI, which therefore must
      // be an absolute address.
      var baseUrl: URL = URL(doc.baseUri())
      for (el in childElements) {
        childElements2 = el.select("a")
        var url: String? = null
        var title: String? = null
        if (!childElements2.isEmpty()) {
          url = childElements2.first().attr("href")
          url = ChapterStore.resolve(baseUrl, url)
          val ft: String = childElements2.first().ownText()
          // Drops a leading copy of the series name, case-sensitively: "My Novel Chapter 12" with
          // name "My Novel" becomes "Chapter 12".
          title = ft.removePrefix(series.name)
          title = title!!.trim()
        }
        var dateStr: String? = null
        childElements2 = el.select("span.date")
        if (!childElements2.isEmpty()) {
          val ft: String = childElements2.first().ownText()
          dateStr = ft.trim()
          // Strips one parenthesis at each end, so "(03/14/2019)" becomes "03/14/2019".
          dateStr = dateStr!!.removePrefix("(")
          if (dateStr!!.endsWith(")")) {
            dateStr = dateStr!!.substring(0, dateStr!!.length - 1)
          }
          dateStr = dateStr!!.trim()
        }
        // Rows lacking an anchor are skipped, as are rows whose address yields no id.
        if (url != null && title != null) {
          var chapterId: String? = ChapterStore.extractId(url, 3)
          // Cuts any query string from the id, e.g. "ch-1?id=5" becomes "ch-1".
          if (chapterId != null && chapterId!!.contains("?")) {
            chapterId = chapterId!!.substring(0, chapterId!!.indexOf("?"))
          }
          if (chapterId != null) {
            // Stays -1 when the date is missing or does not fit the pattern; parse errors are
            // swallowed so one odd date never drops the chapter.
            var timeStamp: Long = -1
            if (dateStr != null && dateStr!!.isNotEmpty()) {
              try {
                val date: Date = dateFormat.value.parse(dateStr!!)
                timeStamp = date.getTime()
              } catch (ex: Exception) {
                // Ignored...
              }

            }
            val chapter = ChapterBean(chapterId!!, title, dateStr, timeStamp)
            ret.chapters!!.add(chapter)
          }
        }
      }
    }
    // Reverses the collected rows, so the last row on the page becomes the first chapter in the
    // list.
    Collections.reverse(ret.chapters)
    return ret
  }
  /**
   * Throws UnsupportedOperationException on every call.
   */
  override fun parseChapterList(doc: Document): List<SeriesChaptersBean> {
    throw UnsupportedOperationException()
  }
  /**
   * Reads the cards under tab 3 of the page; parseSeries does the same for tab 2, and the search
   * in parseSeriesListFromView for every card.
   */
  override fun parseSeriesList(doc: Document): List<ISeries> {
    val ret: MutableList<ISeries> = ArrayList<ISeries>()
    var baseUrl: URL = URL(doc.baseUri())
    val elements = doc.select("div#tab-3 article[alink]")
    for (el in elements) {
      var key = el.attr("alink")
      var imageUrl: String? = null
      var title: String? = null
      var imgElements = el.select("div.post-preview > a > img")
      if (!imgElements.isEmpty()) {
        val thumbUrl = imgElements.first().attr("src")
        imageUrl = thumbUrl
      }
      var titleElements = el.select("div.post-content > div > a.title")
      if (!titleElements.isEmpty()) {
        title = titleElements.first().ownText()
      }
      if (imageUrl != null) {
        imageUrl = URL(baseUrl, imageUrl).toExternalForm()
        // Prefer the image address carried in the "url" query parameter
        val uri: Uri = Uri.parse(imageUrl)
        val url = uri.getQueryParameter("url")
        if (url != null) {
          imageUrl = URLDecoder.decode(url, "UTF-8")
        }
      }
      if (title != null) {
        // Segment 2 of the alink value is the series id that seriesUrl puts after "/Novel/";
        // entries with no title or no id are skipped.
        val id = ChapterStore.extractId(key, 2)
        if (id != null) {
          ret.add(SeriesBean(sourceId, false, id, title!!.trim(), imageUrl))
        }
      }
    }
    return ret
  }
  /**
   * Returns the inner HTML of the reading area after removing its script tags and passing it to
   * cleanContent; both steps change the passed Document itself.
   */
  override fun parseChapterText(doc: Document): String? {
    val elements: Elements = doc.select("div#divReadContent")
    // Content with an embedded iframe returns null here, so the caller can fall back to
    // findFileUrl for that chapter.
    if (!elements.isEmpty() && elements.first().select("p > iframe").isEmpty()) {
      var content: Element = elements.first()
      val scriptTags: Elements = content.select("script")
      if (!scriptTags.isEmpty()) {
        // Removing the tags from the tree keeps their code out of the html() result.
        scriptTags.remove()
      }
      cleanContent(content)

      return content.html()
    }
    return null
  }
  /**
   * Only a Drive iframe can give a URL: the segment at index 0 of its src must contain
   * "drive.google.com" and the segment at index 3 is used as the file id. Any other iframe, or a
   * Drive request that gives no redirect, returns null.
   */
  override fun findFileUrl(doc: Document): URL? {
    val elements: Elements = doc.select("div#divReadContent > p > iframe[src]")
    if (!elements.isEmpty()) {
      val srcUrl = elements.first().attr("src")
      val srcDomain = ChapterStore.extractId(srcUrl, 0)
      var finalUrl: String? = null
      if (srcDomain != null && srcDomain.contains("drive.google.com")) {
        val driveFileId = ChapterStore.extractId(srcUrl, 3)
        if (driveFileId != null) {
          finalUrl = followGoogleDriveUrl(driveFileId)
        }
      }
      if (finalUrl != null) {
        return URL(finalUrl)
      }
    }
    return null
  }

  // Requests the Drive download link without following redirects, trying up to
  // three times on I/O errors, and returns the redirect target if there is one.
  private fun followGoogleDriveUrl(driveFileId: String): String? {
    // Counts failed tries; the loop stops at the first response or after three IOExceptions, e.g.
    // fail, fail, succeed uses the third response.
    var attempts = 0
    var response: Connection.Response? = null
    while (attempts < 3 && response == null) {
      try {
        response = Jsoup.connect("https://drive.google.com/uc?id=" + driveFileId)
          .userAgent("Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
          .timeout(20000)
          .method(Connection.Method.GET)
          .ignoreContentType(true)
          .followRedirects(false)
          .execute()
      } catch (e: IOException) {
        // An error status such as 404 raises jsoup's HttpStatusException, an IOException, so it is
        // retried too; other exception types leave this method.
        attempts++
      }
    }
    // Only 301 and 302 count as redirects; any other status, or a redirect without a Location
    // header, gives null.
    if (response != null && (response.statusCode() == 301 || response.statusCode() == 302)) {
      if (response.hasHeader("Location")) {
        return response.header("Location")
      }
    }
    return null
  }

  override fun parseSeries(doc: Document): List<ISeries> {
    val ret: MutableList<ISeries> = ArrayList<ISeries>()
    var baseUrl: URL = URL(doc.baseUri())
    val elements = doc.select("div#tab-2 article[alink]")
    for (el in elements) {
      var key = el.attr("alink")
      var imageUrl: String? = null
      var title: String? = null
      var imgElements = el.select("div.post-preview > a > img")
      if (!imgElements.isEmpty()) {
        val thumbUrl = imgElements.first().attr("src")
        imageUrl = thumbUrl
      }
      var titleElements = el.select("div.post-content > div > a.title")
      if (!titleElements.isEmpty()) {
        title = titleElements.first().ownText()
      }
      if (imageUrl != null) {
        imageUrl = URL(baseUrl, imageUrl).toExternalForm()
        val uri: Uri = Uri.parse(imageUrl)
        val url = uri.getQueryParameter("url")
        if (url != null) {
          imageUrl = URLDecoder.decode(url, "UTF-8")
        }
      }
      if (title != null) {
        val id = ChapterStore.extractId(key, 2)
        if (id != null) {
          ret.add(SeriesBean(sourceId, false, id, title!!.trim(), imageUrl))
        }
      }
    }
    return ret
  }
  override fun parseSeriesListFromView(view: View): List<ISeries>? {
    var editText: EditText
    var selectListButton: SelectListButton

    editText = view.findViewById<EditText>(ResourceIds.editTextName)
    var text: String = editText.text.toString()
    selectListButton = view.findViewById<SelectListButton>(ResourceIds.statusButton)
    var status: String? = selectListButton.currentValue
    selectListButton = view.findViewById<SelectListButton>(ResourceIds.genreButton)
    var genre: String? = selectListButton.currentValue
    selectListButton = view.findViewById<SelectListButton>(ResourceIds.orderButton)
    var order: String? = selectListButton.currentValue

    // okhttp3's HttpUrl builder percent-encodes each added parameter value.
    val builder = HttpUrl.parse("https://novelplanet.com/NovelList")!!.newBuilder()

    if (text.isNotEmpty()) {
      builder.addQueryParameter("name", text)
    }
    if (!status.isNullOrEmpty()) {
      builder.addQueryParameter("status", status)
    }
    if (!genre.isNullOrEmpty() && genre != "All") {
      builder.addQueryParameter("genres", genre)
    }
    if (!order.isNullOrEmpty() && order != "name") {
      builder.addQueryParameter("order", order)
    }

    // Stays null when the request or the reading of its answer fails
    var ret: MutableList<ISeries>? = null
    try {
      val client = HttpClientHolder.client
      // With no shared client, no request is made and an empty list, not null, is returned.
      val response = if (client != null) {
        val request = Request.Builder()
        request.url(builder.build().toString())
        request.addHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:67.0) Gecko/20100101 Firefox/67.0")
        request.get()
        client.newCall(request.build()).execute()
      } else {
        null
      }
      ret = ArrayList<ISeries>()
      if (response != null) {
        // The base address is given explicitly because a document parsed from a string has none,
        // and the card parsing below resolves image addresses against it.
        val doc: Document = Jsoup.parse(response.body()!!.string(), "https://novelplanet.com/NovelList")
        response.body()!!.close()
        // Unlike the tab selectors of the listing pages, this takes every card directly under any
        // div.
        val elements = doc.select("div > article[alink]")
        var baseUrl: URL = URL(doc.baseUri())
        for (el in elements) {
          var key = el.attr("alink")
          var imageUrl: String? = null
          var title: String? = null
          var imgElements = el.select("div.post-preview > a > img")
          if (!imgElements.isEmpty()) {
            val thumbUrl = imgElements.first().attr("src")
            imageUrl = thumbUrl
          }
          var titleElements = el.select("div.post-content > div > a.title")
          if (!titleElements.isEmpty()) {
            title = titleElements.first().ownText()
          }
          if (imageUrl != null) {
            imageUrl = URL(baseUrl, imageUrl).toExternalForm()
            val uri: Uri = Uri.parse(imageUrl)
            val url = uri.getQueryParameter("url")
            if (url != null) {
              imageUrl = URLDecoder.decode(url, "UTF-8")
            }
          }
          if (title != null) {
            val id = ChapterStore.extractId(key, 2)
            if (id != null) {
              ret.add(SeriesBean(sourceId, false, id, title!!.trim(), imageUrl))
            }
          }
        }
      }
    } catch (e: IOException) {
      // Both branches log under the same tag and return null instead of a partial list.
      Log.e("Rabone", e.message.toString(), e)
      ret = null
    } catch (e: Exception) {
      Log.e("Rabone", e.message.toString(), e)
      ret = null
    }
    return ret
  }

  override fun searchLayoutId(): Int? {
    return R.layout.source_search_novelplanet
  }
  /**
   * Inflates the search layout without attaching it to the container, then fills the status, genre
   * and order buttons. Each option pairs the value sent in the query with its label; the first
   * option in each list is the one parseSeriesListFromView leaves out of the query.
   */
  override fun createView(context: Context, inflater: LayoutInflater, container: ViewGroup): View {
    val layoutId = searchLayoutId()
    val layout = inflater.inflate(layoutId!!, container, false)

    var selectListButton: SelectListButton

    val statusList: MutableList<SearchOption> = ArrayList<SearchOption>()
    // The empty value stands for all statuses and is skipped by the isNullOrEmpty check.
    statusList.add(SearchOption("", "All"))
    statusList.add(SearchOption("ongoing", "Ongoing"))
    statusList.add(SearchOption("completed", "Completed"))
    selectListButton = layout.findViewById<SelectListButton>(ResourceIds.statusButton)
    selectListButton.setOptions(statusList, true, R.string.label_search_status)

    val genreList: MutableList<SearchOption> = ArrayList<SearchOption>()
    genreList.add(SearchOption("All", "All"))
    genreList.add(SearchOption("Action", "Action"))
    genreList.add(SearchOption("Adult", "Adult"))
    genreList.add(SearchOption("Adventure", "Adventure"))
    genreList.add(SearchOption("Comedy", "Comedy"))
    genreList.add(SearchOption("Drama", "Drama"))
    genreList.add(SearchOption("Ecchi", "Ecchi"))
    genreList.add(SearchOption("Fantasy", "Fantasy"))
    // Values use hyphens where labels use spaces, and the value is sent unchanged as the "genres"
    // parameter.
    genreList.add(SearchOption("Gender-Bender", "Gender Bender"))
    genreList.add(SearchOption("Harem", "Harem"))
    genreList.add(SearchOption("Historical", "Historical"))
    genreList.add(SearchOption("Horror", "Horror"))
    genreList.add(SearchOption("Josei", "Josei"))
    genreList.add(SearchOption("Lolicon", "Lolicon"))
    genreList.add(SearchOption("Martial-Arts", "Martial Arts"))
    genreList.add(SearchOption("Mature", "Mature"))
    genreList.add(SearchOption("Mecha", "Mecha"))
    genreList.add(SearchOption("Mystery", "Mystery"))
    genreList.add(SearchOption("Psychological", "Psychological"))
    genreList.add(SearchOption("Romance", "Romance"))
    genreList.add(SearchOption("School-Life", "School Life"))
    genreList.add(SearchOption("Sci-fi", "Sci-fi"))
    genreList.add(SearchOption("Seinen", "Seinen"))
    genreList.add(SearchOption("Shotacon", "Shotacon"))
    genreList.add(SearchOption("Shoujo", "Shoujo"))
    genreList.add(SearchOption("Shoujo-Ai", "Shoujo Ai"))
    genreList.add(SearchOption("Shounen", "Shounen"))
    genreList.add(SearchOption("Shounen-Ai", "Shounen Ai"))
    genreList.add(SearchOption("Slice-of-Life", "Slice of Life"))
    genreList.add(SearchOption("Smut", "Smut"))
    genreList.add(SearchOption("Sports", "Sports"))
    genreList.add(SearchOption("Supernatural", "Supernatural"))
    genreList.add(SearchOption("Tragedy", "Tragedy"))
    genreList.add(SearchOption("Web-Novel", "Web Novel"))
    genreList.add(SearchOption("Wuxia", "Wuxia"))
    genreList.add(SearchOption("Xianxia", "Xianxia"))
    genreList.add(SearchOption("Xuanhuan", "Xuanhuan"))
    genreList.add(SearchOption("Yaoi", "Yaoi"))
    genreList.add(SearchOption("Yuri", "Yuri"))

    selectListButton = layout.findViewById<SelectListButton>(ResourceIds.genreButton)
    selectListButton.setOptions(genreList, true, R.string.label_search_genre)

    val orderList: MutableList<SearchOption> = ArrayList<SearchOption>()
    // "name" is skipped when building the query, so it adds no order parameter.
    orderList.add(SearchOption("name", "Name"))
    orderList.add(SearchOption("latestupdate", "Latest Updates"))
    orderList.add(SearchOption("daterelease", "Date Releases"))
    orderList.add(SearchOption("mostpopular", "Most Popular"))

    selectListButton = layout.findViewById<SelectListButton>(ResourceIds.orderButton)
    selectListButton.setOptions(orderList, true, R.string.label_search_order)
    return layout
  }

  companion object {
    /**
     * Returned by id() and stored as the source of each card parsed here; getSeriesChapters
     * instead copies the source from the series it is given.
     */
    var sourceId: String = "novel_planet"
  }
}
