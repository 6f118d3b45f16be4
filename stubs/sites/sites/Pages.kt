/*
 * Each reply is a bare HTML fragment, JSON text or redirect, with no html, head or body element
 * and only a few nested elements per page, unlike the live sites, which serve whole documents.
 */
package sites

import org.json.JSONArray
import org.json.JSONObject
import sites.StandInSites.Reply
import sites.StandInSites.Request
import sites.StandInSites.html
import sites.StandInSites.text

/**
 * Each site's pages, in the structure its source parses, generated from [Library]. A series' chapter
 * list runs in the order its parser expects, so that the app keeps it oldest first.
 */
object Pages {
    private val all get() = Library.series

    private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    /** The value of a multipart/form-data field, or null. */
    private fun formField(body: String, name: String) =
        Regex("name=\"${Regex.escape(name)}\"\\r?\\n(?:[^\\r\\n]+\\r?\\n)*\\r?\\n(.*?)\\r?\\n--", RegexOption.DOT_MATCHES_ALL)
            .find(body)?.groupValues?.get(1)

    // http://www.wuxiaworld.co: /{id}/ and /{id}/{chapter}
    fun wuxiaWorld(r: Request): Reply? {
        val s = Library.find(r.segments.getOrNull(0)) ?: return null
        if (r.segments.size == 1) return html(
            "<div id=\"info\"><h1>${esc(s.name)}</h1><p>Author:${esc(s.author)}</p></div><div id=\"intro\">${esc(s.summary)}</div>" +
                "<div id=\"list\"><dl><dt>${esc(s.name)} » Volume 1</dt>" +
                s.chapters.joinToString("") { "<dd><a href=\"/${s.id}/${it.id}\">${it.title}</a></dd>" } + "</dl></div>")
        val c = s.chapter(r.segments[1]) ?: return null
        return html("<div id=\"content\">${c.html}<script>ad()</script></div>")
    }

    // https://boxnovel.com: Madara theme
    private fun boxItem(s: Series) =
        "<div class=\"col\"><div class=\"page-item-detail\"><div class=\"item-thumb\"><a href=\"/novel/${s.id}/\"><img src=\"/covers/${s.id}.jpg\"></a></div>" +
            "<div class=\"item-summary\"><div class=\"post-title\"><h5><a href=\"/novel/${s.id}/\">${esc(s.name)}</a></h5></div>" +
            "<div class=\"list-chapter\">" + s.chapters.reversed().take(2).joinToString("") {
                "<div class=\"chapter-item\"><span class=\"chapter\"><a href=\"/novel/${s.id}/${it.id}\">${it.title}</a></span><span class=\"post-on\">Jan 0${it.number}, 2020</span></div>"
            } + "</div></div></div></div>"

    fun boxNovel(r: Request): Reply? {
        val q = r.query["s"]
        if (q != null) return html("<div class=\"c-tabs-item\">" + Library.search(q).joinToString("") { s ->
            "<div class=\"row\"><div class=\"c-tabs-item__content\"><div class=\"col-4\"><div class=\"tab-thumb\"><a href=\"/novel/${s.id}/\"><img src=\"/covers/${s.id}.jpg\"></a></div></div>" +
                "<div class=\"col-8\"><div class=\"tab-summary\"><div class=\"post-title\"><h4><a href=\"/novel/${s.id}/\">${esc(s.name)}</a></h4></div></div></div></div></div>"
        } + "</div>")
        if (r.segments.isEmpty() || r.segments == listOf("novel")) return html(
            "<div class=\"page-content-listing\"><div class=\"page-listing-item\"><div class=\"row\">" + all.joinToString("") { boxItem(it) } + "</div></div></div>")
        val s = Library.find(r.segments.getOrNull(1)) ?: return null
        // Each chapter's date is built from its number into a fixed January 2020 day, whereas the
        // live site lists each chapter's actual release date.
        if (r.segments.size == 2) return html(
            "<div class=\"author-content\"><a href=\"/author/x\">${esc(s.author)}</a></div><div class=\"genres-content\"><a href=\"/genre/x\">${s.genre}</a></div>" +
                "<div class=\"summary-heading\"><h5>Status</h5></div><div class=\"summary-content\">${s.status}</div>" +
                "<div class=\"summary__content\"><p>${esc(s.summary)}</p></div><ul class=\"main\">" +
                s.chapters.joinToString("") { "<li class=\"wp-manga-chapter\"><a href=\"/novel/${s.id}/${it.id}\">${it.title}</a><span class=\"chapter-release-date\"><i>Jan 0${it.number}, 2020</i></span></li>" } + "</ul>")
        val c = s.chapter(r.segments[2]) ?: return null
        return html("<div class=\"read-container\"><div class=\"reading-content\">${c.html}<script>ad()</script></div></div>")
    }

    // https://novelplanet.com: home tabs, /NovelList search, /Novel/{id}, /Novel/{id}/{chapter}
    private fun planetArticle(s: Series) =
        "<article alink=\"/Novel/${s.id}\"><div class=\"post-preview\"><a href=\"/Novel/${s.id}\"><img src=\"/Uploads/${s.id}.jpg\"></a></div>" +
            "<div class=\"post-content\"><div><a class=\"title\" href=\"/Novel/${s.id}\">${esc(s.name)}</a></div></div></article>"

    fun novelPlanet(r: Request): Reply? {
        if (r.segments.isEmpty()) return html(
            "<div id=\"tab-2\">" + all.reversed().joinToString("") { planetArticle(it) } + "</div><div id=\"tab-3\">" + all.joinToString("") { planetArticle(it) } + "</div>")
        if (r.segments == listOf("NovelList")) return html("<div>" + Library.search(r.query["name"]).joinToString("") { planetArticle(it) } + "</div>")
        val s = Library.find(r.segments.getOrNull(1)) ?: return null
        if (r.segments.size == 2) return html(
            "<div class=\"container\"><div><div>${esc(s.summary)}</div></div></div>" +
                "<div class=\"info\"><p><span>Other name:</span><a>${esc(s.name.uppercase())}</a></p><p><span>Genre:</span><a>${s.genre}</a></p>" +
                "<p><span>Author:</span><a>${esc(s.author)}</a></p><p><span>Status:</span><a>${s.status}</a></p></div>" +
                s.chapters.reversed().joinToString("") { "<div class=\"rowChapter\" alink=\"x\"><a href=\"/Novel/${s.id}/${it.id}?id=${s.index * 100 + it.number}\">${esc(s.name)} ${it.title}</a> <span class=\"date\">(01/0${it.number}/2020)</span></div>" })
        val c = s.chapter(r.segments[2]) ?: return null
        // the last chapter of each series is a file on Google Drive
        if (c == s.chapters.last()) return html("<div id=\"divReadContent\"><p><iframe src=\"https://drive.google.com/file/d/${s.id}-${c.id}/preview\"></iframe></p></div>")
        return html("<div id=\"divReadContent\">${c.html}<script>ad()</script></div>")
    }

    // https://drive.google.com: /uc?id= answers with a redirect to the file
    fun drive(r: Request): Reply? {
        // Answers uc?id= with a 302 to a .pdf path on drive.google.com itself and an empty body,
        // and any other Drive path gives null; the live Google Drive instead sends such downloads
        // on to a separate download host.
        if (r.segments == listOf("uc") && r.query["id"] != null)
            return Reply(302, "text/html", ByteArray(0), mapOf("Location" to "https://drive.google.com/files/${r.query["id"]}.pdf"))
        return null
    }

    // https://readtopnovels.com and https://wuxianovels.org (same engine): //popular-novel, //latest-chapters,
    // //{id}, //{id}/{chapter}, POST //service/search
    fun readTopNovels(r: Request, base: String): Reply? {
        val first = r.segments.getOrNull(0)
        if (first == "popular-novel") {
            // two series a page: the paged list wuxianovels' list task follows
            val page = r.query["page"]?.toIntOrNull() ?: 1
            val items = all.drop((page - 1) * 2).take(2)
            val next = if (page * 2 < all.size) "<ul class=\"pagination\"><li><a href=\"${base}popular-novel?page=${page + 1}\">»</a></li></ul>" else ""
            return html("<div class=\"content\"><div>" + items.joinToString("") { s ->
                "<div class=\"row\"><div>${s.index + 1}</div><div><a href=\"$base/${s.id}\"><img src=\"/covers/${s.id}.jpg\"></a></div><div><a href=\"$base/${s.id}\">${esc(s.name)}</a></div></div>"
            } + "</div></div><div class=\"content-inner\"><div class=\"row\">" + items.joinToString("") { s ->
                "<a href=\"${base}${s.id}\" title=\"${esc(s.name)}\"><img src=\"/covers/${s.id}.jpg\"></a>"
            } + "</div></div>$next")
        }
        if (first == "latest-chapters") return html("<div class=\"manga_updates\">" + all.joinToString("") { s ->
            "<dl><dd><div class=\"manga-cover\"><a href=\"$base/${s.id}\"><img src=\"/covers/${s.id}.jpg\"></a></div></dd><dt><a href=\"$base/${s.id}\">${esc(s.name)}</a></dt></dl>"
        } + "</div>")
        if (first == "service" && r.segments.getOrNull(1) == "search" && r.method == "POST") {
            val array = JSONArray()
            Library.search(formField(r.body, "phrase")).forEach { s ->
                array.put(JSONObject().put("title", s.name).put("url", "$base/${s.id}").put("image", "${base}covers/${s.id}.jpg"))
            }
            return text(array.toString(), "application/json")
        }
        val s = Library.find(first) ?: return null
        if (r.segments.size == 1) return html(
            "<table><tr><th>Categories</th><td><a href=\"/c\">${s.genre}</a></td></tr><tr><th>Author</th><td><a href=\"/a\">${esc(s.author)}</a></td></tr></table>" +
                "<div class=\"note\"><p>Summary</p><p>${esc(s.summary)}</p></div><ul class=\"chapter-list\">" +
                s.chapters.joinToString("") { "<li><a href=\"$base/${s.id}/${it.id}\"><span class=\"val\">${it.title}</span><span class=\"date\">2020-01-0${it.number}</span></a></li>" } + "</ul>")
        val c = s.chapter(r.segments[1]) ?: return null
        return html("<div id=\"_content\">${c.html}<script>ad()</script></div>")
    }

    // http://www.skynovels.net: / (Top block), /novelas/ (A-Z), /novela/{id}/ and /{id}/, /{id}/{chapter}, /?s=
    fun skyNovels(r: Request): Reply? {
        val q = r.query["s"]
        if (q != null) return html("<main>" + Library.search(q).joinToString("") { s ->
            "<div><div><a href=\"/${s.id}/\"><img src=\"/covers/${s.id}.jpg\"></a></div><div><h3><a href=\"/${s.id}/\">${esc(s.name)}</a></h3></div></div>"
        } + "</main>")
        if (r.segments.isEmpty()) return html("<div class=\"container\"><h2>Top</h2><div>" + all.joinToString("") { s ->
            "<div><a href=\"/${s.id}/\" title=\"${esc("<strong>${esc(s.name)}</strong>")}\"><img src=\"/covers/${s.id}.jpg\"></a></div>"
        } + "</div></div>")
        // the A-Z list the app's list task (NovelListTask) reads
        if (r.segments == listOf("novelas")) return html("<main id=\"main\"><article><div class=\"entry-content\">" + all.joinToString("") { s ->
            "<div class=\"row\"><div><a href=\"/${s.id}/\"><img src=\"${Library.coverUrl("skynovels", s)}\"></a></div><div><h3><a href=\"/${s.id}/\">${esc(s.name)}</a></h3></div></div>"
        } + "</div></article></main>")
        val segs = if (r.segments[0] == "novela") r.segments.drop(1) else r.segments
        val s = Library.find(segs.getOrNull(0)) ?: return null
        if (segs.size == 1) return html(
            "<div class=\"col-sm-8\"><div class=\"row\"><div><strong>Autor:</strong>${esc(s.author)}</div></div></div><div class=\"descriptionNovel\">${esc(s.summary)}</div>" +
                "<div class=\"accordion\"><div class=\"card\"><div><div class=\"card-body\"><div><div>" +
                s.chapters.joinToString("") { "<a href=\"/${s.id}/${it.id}\">${it.title}</a>" } + "</div></div></div></div></div></div>")
        val c = s.chapter(segs[1]) ?: return null
        return html("<div class=\"entry-content\">${c.html}<div class=\"readoffline-embed\">offline</div><a class=\"su-button\">Next</a></div>")
    }

    // https://www.novelspread.com: /tag/new-releases[?order=hot], /novel/{id}/, /chapter/{id}/{chapter},
    // XHR /chapter/{n}, /novels/search/{q}
    fun novelSpread(r: Request): Reply? {
        val segs = r.segments
        if (segs == listOf("tag", "new-releases")) {
            val list = if (r.query["order"] == "hot") all else all.reversed()
            return html("<div class=\"list-con\"><ul>" + list.joinToString("") { s ->
                "<li><div class=\"main-l\"><a href=\"/novel/${s.id}/\"><img data-src=\"/covers/${s.id}.jpg\"></a></div><div class=\"main-r\"><h4><a href=\"/novel/${s.id}/\">${esc(s.name)}</a></h4></div></li>"
            } + "</ul></div>")
        }
        if (segs.size == 3 && segs[0] == "novels" && segs[1] == "search") return html("<ul class=\"match\">" + Library.search(segs[2]).joinToString("") { s ->
            "<li><div class=\"pic\"><a href=\"/novel/${s.id}/\"><img data-src=\"/covers/${s.id}.jpg\"></a></div><div><h4><a href=\"/novel/${s.id}/\">${esc(s.name)}</a></h4></div></li>"
        } + "</ul>")
        if (segs.size == 2 && segs[0] == "novel") {
            val s = Library.find(segs[1]) ?: return null
            return html("<div class=\"syn\">${esc(s.summary)}</div><div class=\"novel-classInto\">${esc(s.author)}</div><div class=\"volumeBox\"><ul>" +
                s.chapters.joinToString("") { "<li>${it.number} <a href=\"/chapter/${s.id}/${it.id}\">${it.paragraphs[1]}</a></li>" } + "</ul></div>")
        }
        if (segs.size == 2 && segs[0] == "chapter") {
            val n = segs[1].toIntOrNull() ?: return null
            val c = all.getOrNull(n / 100)?.chapters?.getOrNull(n % 100 - 1) ?: return null
            return text(JSONObject().put("data", JSONObject().put("chapter_content", c.html)).toString(), "application/json")
        }
        if (segs.size == 3 && segs[0] == "chapter") {
            val s = Library.find(segs[1]) ?: return null
            // A chapter the library lacks still has its page, and its content answers 404.
            val number = s.chapter(segs[2])?.number ?: 99
            return html("<div class=\"main-body\"><div class=\"text-body\" data-chapter-id=\"${s.index * 100 + number}\"></div></div>")
        }
        return null
    }

    // https://neumanga.tv: /lightnovel/{id}.html with load_chapters, XHR per uploader tab, /lightnovel/{id}/{chapter},
    // /lightnovel/advanced_search
    fun neumanga(r: Request): Reply? {
        val segs = r.segments
        if (segs.getOrNull(0) != "lightnovel") return null
        if (segs.getOrNull(1) == "advanced_search") return html("<div class=\"row\">" + Library.search(r.query["name_search_query"]).joinToString("") { s ->
            "<div class=\"bolx\"><img src=\"/covers/${s.id}.jpg?v=1\"><div><h2>${esc(s.name)} <a href=\"/lightnovel/${s.id}.html\">Read</a></h2></div></div>"
        } + "</div>")
        if (segs.size == 2 && segs[1].endsWith(".html")) {
            val s = Library.find(segs[1].removeSuffix(".html")) ?: return null
            return html("<span itemprop=\"text\">alternative name: ${esc(s.name.uppercase())}</span><span id=\"genres\">${s.genre}</span><span id=\"authors\">${esc(s.author)}</span>" +
                "<span>status: <a href=\"/s\">${s.status}</a></span><div class=\"summary\"><p>${esc(s.summary)}</p></div>" +
                "<div class=\"item-name\" data-name=\"translator\">translator</div>" +
                "<script>function load_chapters(uploader){var url='https://neumanga.tv/lightnovel/${s.id}/chapters/'+uploader;fetch(url);}</script>")
        }
        val s = Library.find(segs.getOrNull(1)) ?: return null
        if (segs.size == 4 && segs[2] == "chapters") {
            val content = "<div class=\"scans\"><div class=\"cdvol\" data-vol=\"1\"><ul>" +
                s.chapters.joinToString("") { "<li><span><a href=\"/lightnovel/${s.id}/${it.id}\"><h3>${it.title}</h3></a></span></li>" } + "</ul></div></div>"
            return text(JSONObject().put("content", content).toString(), "application/json")
        }
        val c = s.chapter(segs.getOrNull(2) ?: return null) ?: return null
        return html("<div id=\"ln-content\">${c.html}<script>ad()</script></div>")
    }

    // https://wuxiaworld.online: / (latest), /wuxia-list (popular), /{id}/, /{id}/{chapter}, /search.ajax
    fun wuxiaWorldOnline(r: Request): Reply? {
        val segs = r.segments
        if (segs.isEmpty()) return html("<div>" + all.joinToString("") { s ->
            val c = s.chapters.last()
            "<div class=\"itemupdate\"><a href=\"/${s.id}/\"><img src=\"/covers/${s.id}.jpg\"></a><ul><li><h3><a href=\"/${s.id}/\">${esc(s.name)}</a></h3></li><li><span><a href=\"/${s.id}/${c.id}\">${c.title}</a></span></li></ul></div>"
        } + "</div>")
        // Its page-nav leads to a page 2 whose first link goes back to page 1.
        if (segs == listOf("wuxia-list") && r.query["page"] == "2") return html("<div></div><div id=\"page-nav\"><a href=\"/wuxia-list?view=list\">1</a></div>")
        if (segs == listOf("wuxia-list")) return html("<div>" + all.joinToString("") { s ->
            "<div class=\"update_item\"><div class=\"update_image\"><a href=\"/${s.id}/\"><img src=\"/covers/${s.id}.jpg\"></a></div><h3><a href=\"/${s.id}/\">${esc(s.name)}</a></h3></div>"
        } + "</div><div id=\"page-nav\"><a href=\"/wuxia-list?view=list&amp;page=2\">2</a></div>")
        if (segs == listOf("search.ajax")) return html("<ul>" + Library.search(r.query["query"]).joinToString("") { s ->
            "<li><img src=\"/covers/${s.id}.jpg\"><span class=\"resultname\"><a href=\"/${s.id}/\">${esc(s.name)}</a></span></li>"
        } + "</ul>")
        val s = Library.find(segs[0]) ?: return null
        if (segs.size == 1) return html(
            "<ul><li><span>Author</span><a href=\"/a\">${esc(s.author)}</a></li><li><span>Genres</span><a href=\"/g\">${s.genre}</a></li><li><span>Status</span><a href=\"/s\">${s.status}</a></li></ul>" +
                "<div id=\"noidungm\"><h2>Summary</h2><p>${esc(s.summary)}</p></div><div class=\"chapter-list\">" +
                s.chapters.joinToString("") { "<div class=\"row\"><span><a href=\"/${s.id}/${it.id}\">${it.title}</a></span></div>" } + "</div>")
        val c = s.chapter(segs[1]) ?: return null
        return html("<div class=\"content-area\">${c.html}<script>ad()</script></div>")
    }

    // https://ln.hako.re: /truyen/{id}, /truyen/{id}/{chapter}
    fun hako(r: Request): Reply? {
        if (r.segments.getOrNull(0) != "truyen") return null
        val s = Library.find(r.segments.getOrNull(1)) ?: return null
        if (r.segments.size == 2) return html(
            "<div><span>Tác giả:</span><span>${esc(s.author)}</span></div><div><span>Tình trạng dịch:</span><span>${s.status}</span></div>" +
                "<div class=\"summary-content\">${esc(s.summary)}</div><ul class=\"list-chapters\">" +
                s.chapters.joinToString("") { "<li><div class=\"chapter-name\"><a href=\"/truyen/${s.id}/${it.id}\">${it.title}</a></div><div class=\"chapter-time\">0${it.number}/01/2020</div></li>" } + "</ul>")
        val c = s.chapter(r.segments[2]) ?: return null
        return html("<div id=\"chapter-content\">${c.html}<script>ad()</script></div>")
    }

    // https://www.bakanovel.com: / (latest), /novel/{id}, /novel/{id}/{chapter}; the last chapter of each
    // series is a PDF in a viewer iframe
    fun bakaNovel(r: Request): Reply? {
        val segs = r.segments
        if (segs.isEmpty()) return html("<ul class=\"manga-list\">" + all.joinToString("") { s ->
            "<li class=\"list-group-item\"><a class=\"mng_det_pop\" href=\"/novel/${s.id}\"><img data-original=\"/covers/${s.id}.jpg\"></a>" +
                "<div class=\"manga-item\"><div class=\"heading\"><h2><a href=\"/novel/${s.id}\">${esc(s.name)}</a></h2></div><div class=\"chp-upd\">" +
                s.chapters.reversed().take(2).joinToString("") { "<div class=\"chapter\"><a href=\"/novel/${s.id}/${it.id}\">${it.title}</a><span class=\"chp-dte\">0${it.number}/01/2020</span></div>" } +
                "</div></div></li>"
        } + "</ul>")
        if (segs[0] != "novel") return null
        val s = Library.find(segs.getOrNull(1)) ?: return null
        if (segs.size == 2) return html(
            "<ul class=\"det\"><li class=\"line\"><span class=\"info\">Auteur</span><span class=\"data\">${esc(s.author)}</span></li><li class=\"line\"><span class=\"info\">Statut</span><span class=\"data\">${s.status}</span></li></ul>" +
                "<div class=\"tab-content\"><div><p>${esc(s.summary)}</p></div></div><ul class=\"chapters\">" +
                s.chapters.reversed().joinToString("") { "<li><h5><a href=\"/novel/${s.id}/${it.id}\">${it.title}</a></h5><div class=\"action\"><div class=\"date-chapter-title-rtl\">0${it.number} Jan 2020</div></div></li>" } + "</ul>")
        val c = s.chapter(segs[2]) ?: return null
        if (c == s.chapters.last()) return html("<div id=\"ImgPage\"><iframe src=\"/pdfjs/web/viewer.html?file=/uploads/${s.id}-${c.id}.pdf\"></iframe></div>")
        return html("<div id=\"ImgPage\">${c.html}<script>ad()</script></div>")
    }

    // http://www.scan-manga.com: POST /PublicationsFilter_0_0_0_50.load?1 + /popmanga_{n}.json (recent),
    // /{n}/{id} with the startRead link, /lecture-en-ligne/{n}/{chapter}/, /qsearch.json
    private fun scanNumber(s: Series) = 100 + s.index
    private fun scanChapterId(s: Series, c: Chapter) = (scanNumber(s) * 10 + c.number).toString()

    fun scanManga(r: Request): Reply? {
        val segs = r.segments
        if (segs.isEmpty()) return html("<div>Scan-Manga</div>")
        val first = segs[0]
        if (first == "PublicationsFilter_0_0_0_50.load" && r.method == "POST") return html(all.joinToString("") { s ->
            "<div class=\"listing\"><div class=\"logo_manga\"><div class=\"pub_novel\"></div></div><span class=\"left\"><a href=\"/${scanNumber(s)}/${s.id}\" rel=\"${scanNumber(s)}\">${esc(s.name)}(Novel)</a> <a href=\"/x\">x</a></span></div>"
        })
        if (first.startsWith("popmanga_") && first.endsWith(".json")) {
            val s = all.firstOrNull { "popmanga_${scanNumber(it)}.json" == first } ?: return null
            return text(JSONArray(listOf(s.name, s.author, s.genre, s.status, s.summary, "${s.id}.jpg")).toString(), "application/json")
        }
        if (first == "qsearch.json") {
            val array = JSONArray()
            Library.search(r.query["term"]).forEach { s ->
                array.put(JSONArray(listOf("${s.name}(Novel)", "http://www.scan-manga.com/${scanNumber(s)}/${s.id}", s.author, s.genre, "/manga/${s.id}.jpg")))
            }
            return text(array.toString(), "application/json")
        }
        if (first == "lecture-en-ligne") {
            val s = all.firstOrNull { scanNumber(it).toString() == segs.getOrNull(1) } ?: return null
            val c = s.chapters.firstOrNull { scanChapterId(s, it) == segs.getOrNull(2) } ?: return null
            return html("<section><div class=\"ln_pref\"><select class=\"srcFdef\">" +
                s.chapters.reversed().joinToString("") { "<option value=\"${scanChapterId(s, it)}\">${it.title}</option>" } +
                "</select></div></section><article class=\"aLN\">${c.html}<script>ad()</script></article>")
        }
        val s = all.firstOrNull { scanNumber(it).toString() == first && it.id == segs.getOrNull(1) } ?: return null
        return html("<div class=\"contenu_texte_fiche_technique\"><ul><li><a>${s.genre}</a></li><li>Roman</li><li><a>${esc(s.author)}</a></li><li>Licence</li><li>x</li><li>x</li><li>2020</li></ul></div>" +
            "<p itemprop=\"description\">${esc(s.summary)}</p><a class=\"startRead\">Lire</a>" +
            "<script>\$('.startRead').prop('href','http://www.scan-manga.com/lecture-en-ligne/${scanNumber(s)}/${scanChapterId(s, s.chapters.first())}/');</script>")
    }

    // https://www.readlightnovel.org: / (latest), /top-novel (popular), /{id}, /{id}/{chapter}, POST /detailed-search
    private fun lightNovelBlock(s: Series) =
        "<div class=\"top-novel-block\"><div class=\"top-novel-header\"><h2><a href=\"https://www.readlightnovel.org/${s.id}\">${esc(s.name)}</a></h2></div>" +
            "<div class=\"top-novel-content\"><div class=\"top-novel-cover\"><a href=\"/${s.id}\"><img src=\"https://www.readlightnovel.org/covers/${s.id}.jpg\"></a></div></div></div>"

    fun readLightNovel(r: Request): Reply? {
        val segs = r.segments
        if (segs.isEmpty()) return html(all.joinToString("") { s ->
            val c = s.chapters.last()
            "<div class=\"novel-block\"><div class=\"novel-title\"><h1><a href=\"https://www.readlightnovel.org/${s.id}/${c.id}\">${esc(s.name)} Ch. ${c.number}</a></h1></div>" +
                "<div class=\"novel-cover\"><a href=\"/${s.id}\"><img src=\"https://www.readlightnovel.org/covers/${s.id}.jpg\" alt=\"${esc(s.name)}\"></a></div></div>"
        })
        if (segs == listOf("top-novel")) return html(all.joinToString("") { lightNovelBlock(it) })
        if (segs == listOf("detailed-search") && r.method == "POST") return html(Library.search(formField(r.body, "keyword")).joinToString("") { lightNovelBlock(it) })
        val s = Library.find(segs[0]) ?: return null
        if (segs.size == 1) return html(
            "<div class=\"novel-detail-header\"><h6>Alternative Names</h6></div><div><ul><li><a>${esc(s.name.uppercase())}</a></li></ul></div>" +
                "<div class=\"novel-detail-header\"><h6>Genre</h6></div><div><ul><li><a>${s.genre}</a></li></ul></div>" +
                "<div class=\"novel-detail-header\"><h6>Author(s)</h6></div><div><ul><li><a>${esc(s.author)}</a></li></ul></div>" +
                "<div class=\"novel-detail-header\"><h6>Status</h6></div><div><ul><li>${s.status}</li></ul></div>" +
                "<div class=\"novel-detail-header\"><h6>Description</h6></div><div><p>${esc(s.summary)}</p></div>" +
                "<div class=\"chapters\"><div class=\"panel\"><div class=\"panel-heading\"><h4><a>Volume 1</a></h4></div><div class=\"panel-collapse\"><div class=\"panel-body\"><div class=\"tab-content\"><div><ul>" +
                s.chapters.joinToString("") { "<li><a href=\"/${s.id}/${it.id}\">CH ${it.number}</a></li>" } + "</ul></div></div></div></div></div></div>")
        val c = s.chapter(segs[1]) ?: return null
        return html("<div class=\"chapter-content3\">${c.html}<div class=\"ads\">ad</div><small class=\"ads-title\">Advertisement</small><script>ad()</script></div>")
    }
}
