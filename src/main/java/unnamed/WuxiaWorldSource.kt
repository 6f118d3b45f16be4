/*
 * Implements a Site for one web novel source that only builds series and chapter URLs and parses a
 * series page and chapter text. The list, search and file lookups return null or throw
 * UnsupportedOperationException. getSeriesChapters reads the author, description and chapter list
 * from the series page, and parseChapterText returns the cleaned content HTML.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.ISeries
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import org.jsoup.nodes.Document
import java.net.URL
import java.util.Locale

class WuxiaWorldSource: Site {

    companion object {
        /**
         * Returned by id() as this source's identifier; it is a var, so a change affects every
         * instance.
         */
        var sourceId: String = "wuxiaworld"
    }

    override fun searchLayoutId(): Int? {
        return null
    }
    override fun seriesUrl(query: String): String {
        return "http://www.wuxiaworld.co/$query/"
    }

    override fun buildChapterUrl(bean: SeriesBean, chapter: ChapterBean): String{
        // The chapter URL joins the series id and the chapter id as path segments.
        return "http://www.wuxiaworld.co/${bean.id}/${chapter.id}"
    }

    override fun parseChapter(bean: SeriesBean, doc: Document): ChapterBean {
        return super.parseChapter(bean, doc)
    }

    override fun parseSeries(doc: Document): List<ISeries> {
        throw UnsupportedOperationException()
    }

    override fun parseSeriesList(doc: Document): List<ISeries> {
        throw UnsupportedOperationException()
    }

    override fun id(): String {
        return sourceId
    }
    override fun displayName(): String {
        return "Wuxiaworld";
    }
    override fun latestUrl(): String? {
        return null
    }

    override fun popularUrl(): String? {
        return null
    }

    override fun locale(): Locale {
        return Locale.ENGLISH
    }

    override fun parseChapterList(doc: Document): List<SeriesChaptersBean> {
        throw UnsupportedOperationException()
    }

    override fun findFileUrl(doc: Document): URL? {
        return null;
    }

    /**
     * Builds a new bean from the incoming bean's source, id, name and image URL plus the parsed
     * author and description. It then walks the first chapter list's dt headers and dd entries in
     * document order.
     */
    override fun getSeriesChapters(bean: SeriesBean, doc: Document): SeriesChaptersBean {
        var authorEls = doc.select("div#info > p:contains(Author)")
        var author: String? = null;
        if(authorEls.isNotEmpty()) {
            // Only the first matching paragraph's own text is used, with the "Author:" label
            // removed; surrounding spaces are kept.
            author = authorEls.first().ownText().replace("Author:", "")
        }
        val descEls = doc.select("div#intro")
        var desc: String? = null
        if(descEls.isNotEmpty()) {
            desc = descEls.first().ownText()
        }
        val ret = SeriesBean(bean.source, false, bean.id, bean.name, bean.imageUrl, null, null, null, author, null, desc)
        val cret = SeriesChaptersBean(ret)
        val chapterCollEls = doc.select("div#list > dl")

        if(chapterCollEls.isNotEmpty()) {
            // Relative chapter links are resolved against the page's base URI.
            val base = java.net.URL(doc.baseUri())
            // volume prefix for the chapters that follow a section header
            var volName: String? = null
            val elms = chapterCollEls.first().select("dt, dd")
            for(elm in elms) {
                if("dt".equals(elm.tag().name,true)) {
                    // A header such as "X » Volume 3" yields "Volume 3". The prefix is reset at
                    // every header, so chapters after a skipped header get no prefix.
                    val secName = elm.ownText().substringAfter('»').trim()
                    volName = null
                    if(secName.equals("text", true) || (!secName.startsWith("book", true) && !secName.startsWith("volume", true))) {
                        continue
                    }
                    val nameChunks = secName.split(" ")
                    if(nameChunks.size > 1) {
                        // The first nonblank word after the leading word becomes the prefix, so
                        // "Book  2 Rise" gives "2".
                        for(chunk in nameChunks.subList(1, nameChunks.size)) {
                            if(chunk.trim().isNotEmpty() && volName == null) {
                                volName = chunk
                            }
                        }
                    } else {
                        continue
                    }
                } else if("dd".equals(elm.tag().name,true)) {
                    var cEls = elm.select("a")
                    if(cEls.isNotEmpty()) {
                        val chName = cEls.text()
                        // Entries whose link yields no id are skipped; the name joins the text of
                        // all links in the entry.
                        val id = ChapterStore.extractId(ChapterStore.resolve(base, cEls.first().attr("href")), 2)
                        val url = ""
                        if (id != null) {
                            // With prefix "2", a chapter named "Chapter 5" is stored as "2 Chapter
                            // 5", with an empty URL and -1 as the last argument.
                            val ch = ChapterBean(id, volName?.let{ "$it $chName"} ?: chName , url, -1)
                            cret.chapters.add(ch)
                        }
                    }
                }
            }
        }
        return cret
    }

    override fun recentUrl(): String? {
        return null
    }

    override fun parseSeriesListFromView(view: View): List<ISeries> {
        throw UnsupportedOperationException()
    }

    override fun createView(context: Context, inflater: LayoutInflater, parent: ViewGroup): View? {
        return null
    }

    override fun parseChapterText(doc: Document): String? {
        val els = doc.select("div#content")
        if(els.isNotEmpty()) {
            val el = els.first()
            cleanContent(el)
            return el.html()
        } else {
            return null
        }
    }
}
