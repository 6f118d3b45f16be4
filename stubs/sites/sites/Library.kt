package sites

/**
 * The one small data set the stand-in sites serve (and assets/ranobe.zip lists): three series of
 * three chapters each. Every site shows the same series in its own page structure.
 */
class Chapter(val number: Int, val title: String, val paragraphs: List<String>) {
    val id get() = "chapter-$number"
    val html get() = paragraphs.joinToString("") { "<p>$it</p>" }
}

class Series(
    val index: Int,
    val id: String,
    val name: String,
    val author: String,
    val genre: String,
    val status: String,
    val summary: String,
    val chapters: List<Chapter>
) {
    fun chapter(id: String) = chapters.firstOrNull { it.id == id }
}

object Library {
    private fun chapters(name: String, vararg lines: String) = lines.mapIndexed { i, line ->
        Chapter(i + 1, "Chapter ${i + 1}", listOf("$name, chapter ${i + 1}.", line))
    }

    val series = listOf(
        Series(0, "silver-road", "The Silver Road", "Mara Quill", "Fantasy", "Ongoing",
            "A courier carries one last letter along the old road.",
            chapters("The Silver Road", "The road began at the mill.", "Rain fell on the second day.", "The letter reached the city.")),
        Series(1, "ash-and-ember", "Ash and Ember", "Tomas Reyes", "Action", "Completed",
            "Two smiths share one forge and one rivalry.",
            chapters("Ash and Ember", "The forge was cold at dawn.", "A blade cracked in the quench.", "They struck the last blow together.")),
        Series(2, "harbor-lights", "Harbor Lights", "Ines Varga", "Romance", "Ongoing",
            "A lighthouse keeper writes to a sailor she has never met.",
            chapters("Harbor Lights", "The lamp needed oil again.", "A letter came with the tide.", "She answered it at midnight."))
    )

    fun find(id: String?) = series.firstOrNull { it.id == id }

    /** Each source id of the app with the site that serves it. */
    val sites = linkedMapOf(
        "boxnovel" to "https://boxnovel.com", "bakanovel" to "https://www.bakanovel.com", "hako" to "https://ln.hako.re",
        "neumanga" to "https://neumanga.tv", "novel_planet" to "https://novelplanet.com", "novelspread" to "https://www.novelspread.com",
        "read_light_novel" to "https://www.readlightnovel.org", "read_top_novels" to "https://readtopnovels.com",
        "scan-manga" to "http://www.scan-manga.com", "skynovels" to "http://www.skynovels.net", "wuxianovels" to "https://wuxianovels.org",
        "wuxiaworld" to "http://www.wuxiaworld.co", "wuxiaworldonline" to "https://wuxiaworld.online"
    )

    /** The id a source's pages give the series: neumanga keeps ".html", scan-manga prefixes its number. */
    fun seriesId(source: String, s: Series) = when (source) {
        "neumanga" -> "${s.id}.html"
        "scan-manga" -> "${100 + s.index}/${s.id}"
        else -> s.id
    }

    fun chapterId(source: String, s: Series, c: Chapter) = if (source == "scan-manga") "${(100 + s.index) * 10 + c.number}" else c.id

    fun coverUrl(source: String, s: Series) = "${sites[source]}/covers/${s.id}.jpg"

    /** The series whose name contains the query, ignoring case; an empty query finds all. */
    fun search(query: String?) = series.filter { query.isNullOrBlank() || it.name.contains(query.trim(), ignoreCase = true) }

    /** The release the update check reads: one version above the app's versionCode 312. */
    const val RELEASE_JSON = """{"version":313,"path":"https://downloads.example/releases/ranobe-3.1.3.apk","name":"3.1.3","changelog":["Faster chapter lists","Fixed night mode"]}"""
}
