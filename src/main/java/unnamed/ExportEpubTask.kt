/*
 * Builds an EPUB 3 archive from a series and a list of its chapters on a background task, and
 * shows a progress dialog while it runs. doInBackground picks an output file under external
 * storage and writes zip entries in a fixed order: the stored mimetype, container.xml, an optional
 * cover, one XHTML file per chapter that has text in the reading database, then the navigation
 * page and the package document. Chapter file names, nav links and manifest ids are all numbered
 * from 1 over the same accepted list, so they must stay in step. The dialog is built in
 * onPreExecute, fed ProgressInfo values, and dismissed on completion or cancellation.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Environment
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.squareup.picasso.Picasso
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.zip.CRC32
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import me.zhanghai.android.materialprogressbar.MaterialProgressBar
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import org.intellij.lang.annotations.Language
import org.jsoup.nodes.Document

/**
 * The result is the absolute path of the written file, or null when the activity is gone or any
 * step fails; each written chapter publishes one ProgressInfo.
 */
class ExportEpubTask(activity: MainActivity, val series: SeriesBean, val chapters: List<ChapterBean>) : ActivityTask<Unit, ExportEpubTask.ProgressInfo, String>(activity) {
    companion object {
        /**
         * Points readers to epub/package.opf, the exact entry name writePackage creates.
         */
        @Language("XML")
        private var CONTAINER_XML = """
        <?xml version="1.0" encoding="UTF-8"?>
        <container xmlns="urn:oasis:names:tc:opendocument:xmlns:container" version="1.0">
            <rootfiles>
                <rootfile full-path="epub/package.opf" media-type="application/oebps-package+xml"/>
            </rootfiles>
        </container>
        """.trimIndent()
    }

    /**
     * Both are set in onPreExecute; dialogView is kept so the progress widgets can be looked up on
     * each update.
     */
    private var progressDialog: Dialog? = null
    private var dialogView: View? = null

    private fun ZipOutputStream.writeContainer() {
        // writeMimetype leaves the stream default at STORED; every later entry is a bare ZipEntry
        // that takes the stream default, and STORED would require its size and CRC in advance.
        setMethod(ZipOutputStream.DEFLATED)

        putNextEntry(ZipEntry("META-INF/container.xml"))
        CONTAINER_XML.toByteArray().run { write(this) }
        closeEntry()
    }

    private fun ZipOutputStream.writeMimetype() {
        // mimetype entry is stored uncompressed
        setMethod(ZipOutputStream.STORED)
        // A STORED entry must carry its CRC and both sizes before putNextEntry, so they are
        // computed from the same bytes that are written below.
        val crc = CRC32().apply { update("application/epub+zip".toByteArray()) }
        val entry = ZipEntry("mimetype").apply {
            method = ZipEntry.STORED
            compressedSize = "application/epub+zip".toByteArray().size.toLong()
            size = "application/epub+zip".toByteArray().size.toLong()
            this.crc = crc.value
        }
        putNextEntry(entry)
        "application/epub+zip".toByteArray().run { write(this) }
        closeEntry()
    }

    private fun ZipOutputStream.writeChapter(index: Int, chapter: String) {
        putNextEntry(ZipEntry("epub/chapters/$index.xhtml"))

        val doc = HtmlParser.parse(chapter, "").apply {
            outputSettings().apply {
                // XML syntax makes the output well-formed, for example void elements are written
                // self-closed, as an XHTML reader expects.
                syntax(Document.OutputSettings.Syntax.xml)
            }

            // Adds the XHTML, XML and OPS namespaces to the root element; if the parsed document
            // has no html element, nothing is added.
            select("html").run {
                if (!this.isEmpty()) {
                    this.first().apply {
                        attr("xmlns", "http://www.w3.org/1999/xhtml")
                        attr("xmlns:xml", "http://www.w3.org/XML/1998/namespace")
                        attr("xmlns:epub", "http://www.idpf.org/2007/ops")
                        attr("xml:lang", "ja")
                    }
                }
            }
        }
        // XML parsers know only the five predefined entities, so the named &nbsp; is rewritten as
        // the numeric reference for the same character.
        @Language("XHTML")
        val xhtmlChapter = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<!DOCTYPE html>\n" +
                doc.html().replace("&nbsp;", "&#160;")
        xhtmlChapter.toByteArray().run { write(this) }

        closeEntry()
    }

    /**
     * Only the dialog is dismissed here; no message is shown.
     */
    override fun onCancelled(result: String?) {
        progressDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }
    }

    private fun ZipOutputStream.writeNav(chapters: List<ChapterBean>) {
        putNextEntry(ZipEntry("epub/nav.xhtml"))
        @Language("XHTML")
        val nav =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<!DOCTYPE html>\n" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" lang=\"en\" xml:lang=\"en\">\n" +
                    "\t<head></head>\n" +
                    "\t<body>\n" +
                    "        <nav epub:type=\"toc\" id=\"toc\">\n" +
                    "            <h2>THE CONTENTS</h2>\n" +
                    "            <ol id=\"tocList\">\n"
        nav.toByteArray().run { write(this) }

        // Link targets use index + 1 so they match the file numbers doInBackground gave the same
        // accepted chapters.
        chapters.forEachIndexed { index, chapter ->
            // Escape the title for XHTML: markup characters, &nbsp; and spaces become entities,
            // characters outside printable ASCII become numeric references
            val title = chapter.chapter
            val sb = StringBuilder(100)
            val length = title.length
            var i = 0
            // Worked trace: "a&nbsp;<b>" gives "a&#160;&lt;b&gt;".
            while (i < length) {
                val c = title[i]
                when {
                    c == '<' -> sb.append("&lt;")
                    c == '>' -> sb.append("&gt;")
                    // A literal "&nbsp;" is six characters; i += 5 plus the i++ below moves past
                    // all of it.
                    c == '&' -> if (i + 6 <= length && title.substring(i, i + 6) == "&nbsp;") {
                        sb.append("&#160;")
                        i += 5
                    } else {
                        sb.append("&amp;")
                    }
                    // Checked before the printable ASCII range, which also contains the space. For
                    // example "A B" becomes "A&#160;B" and "é" becomes "&#233;".
                    c == ' ' -> sb.append("&#160;")
                    // Printable ASCII other than the characters above is copied unchanged.
                    c in ' '..'~' -> sb.append(c)
                    else -> sb.append("&#").append(c.toInt()).append(';')
                }
                i++
            }
            val chapterTitle = sb.toString()
            "                <li><a href=\"chapters/${index + 1}.xhtml\">$chapterTitle</a></li>\n".toByteArray()
                .run { write(this) }
        }

        "            </ol>\n        </nav>\n\t</body>\n</html>".toByteArray().run { write(this) }
        closeEntry()
    }

    /**
     * Returns true only when both cover entries were written; a null imageUrl, a null bitmap or
     * any exception yields false, and writePackage then leaves the cover out of the manifest and
     * spine.
     */
    private fun ZipOutputStream.writeCover(title: String): Boolean {
        return series.imageUrl?.let {
            try {
                // Picasso's get() loads synchronously, which fits here because this runs from
                // doInBackground; inside the block this is the Bitmap.
                Picasso.get().load(it).get()?.run bitmapBlock@{
                    putNextEntry(ZipEntry("epub/cover/cover.xhtml"))
                    @Language("XHTML")
                    val xhtmlCover =
                        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                                "<!DOCTYPE html>\n" +
                                "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\" lang=\"en\" xml:lang=\"en\">\n" +
                                "\t<head>\n" +
                                "\t\t<title><![CDATA[$title]]></title>\n" +
                                "\t</head>\n" +
                                "\t<body>\n" +
                                "\t\t<img src=\"cover.jpg\" alt=\"Cover Image\" title=\"Cover Image\" />\n" +
                                "\t</body>\n" +
                                "</html>"
                    xhtmlCover.toByteArray().run { write(this) }
                    closeEntry()

                    putNextEntry(ZipEntry("epub/cover/cover.jpg"))
                    // this@writeCover is the zip stream, so the JPEG bytes go straight into the
                    // cover.jpg entry at quality 100.
                    this.compress(Bitmap.CompressFormat.JPEG, 100, this@writeCover)
                    closeEntry()

                    true
                } ?: false
            } catch (exception: Exception) {
                exception.logError()
                false
            }
        } ?: false
    }

    override fun onPreExecute(activity: MainActivity) {
        // The dialog is not cancelable, so it closes only through onPostExecute or onCancelled.
        dialogView = activity.layoutInflater.inflate(R.layout.dialog_delete_chapters, null, false)
        val b = AlertDialog.Builder(activity).apply {
            setView(dialogView)
            setCancelable(false)
        }
        progressDialog = b.show().apply {
            // The bar's max starts at the number of requested chapters, the same max that each
            // ProgressInfo carries.
            dialogView.findById<MaterialProgressBar>(R.id.materialProgressBar)?.max = chapters.size
            dialogView.findById<MaterialProgressBar>(R.id.materialProgressBar)?.progress = 0
        }
    }

    /**
     * Only the first value is used. For progress 3 of max 8 the label reads 3 * 100 / 8 = 37 %,
     * using integer division.
     */
    override fun onProgressUpdate(vararg values: ProgressInfo) {
        progressDialog?.apply {
            // Returns from onProgressUpdate, since apply is inline; updates after the dialog
            // closes are ignored.
            if (!isShowing) return

            // The first update swaps the indeterminate bar for the determinate one.
            dialogView.findById<MaterialProgressBar>(R.id.materialProgressBarIndeterminate)?.visibility = View.GONE
            dialogView.findById<MaterialProgressBar>(R.id.materialProgressBar)?.visibility = View.VISIBLE
            dialogView.findById<TextView>(R.id.currentChapterTextView)?.text = values[0].chapterTitle
            dialogView.findById<TextView>(R.id.progressionTextView)?.text = "${values[0].progress * 100 / values[0].max} %"
            dialogView.findById<MaterialProgressBar>(R.id.materialProgressBar)?.progress = values[0].progress
            dialogView.findById<MaterialProgressBar>(R.id.materialProgressBar)?.max = values[0].max
        }
    }

    override fun doInBackground(vararg params: Unit): String? {
        // Nothing is written when the activity has been released or is finishing.
        val activity = activityRef?.get() ?: return null
        if (activity.isFinishing) return null

        val db = ReadingDatabase(activity)
        val (file, title) = try {
            val outdir: File? = if (Environment.getExternalStorageDirectory() != null) {
                File(Environment.getExternalStorageDirectory(), "Ranobe").run {
                    File(this, "epub").apply {
                        mkdirs()
                    }
                }
            } else {
                null
            }
            if (outdir == null) return null

            // Example: series "Foo" with chapters "Chapter 1: Start" through "Chapter 12 - End"
            // gives "Foo [1 - 12]", and a single chapter gives "Foo [1]". An empty list makes
            // first() throw, which the catch below turns into null.
            val title =
                "${series.name} [${chapters.first().chapter.normalizeChapterName()}${if (chapters.size > 1) " - ${chapters.last().chapter.normalizeChapterName()}" else ""}]"
            // Only the file name is sanitized; the raw title goes into the cover, metadata and
            // identifier.
            Pair(File(outdir, title.sanitizeName() + ".epub"), title)
        } catch (ex: Exception) {
            ex.logError()
            return null
        }

        try {
            // use closes the stream on success or failure, which also writes the zip central
            // directory.
            ZipOutputStream(BufferedOutputStream(FileOutputStream(file))).use { zos ->
                zos.setLevel(Deflater.BEST_COMPRESSION)
                // The mimetype entry is written first, with the cover before any chapter.
                zos.writeMimetype()
                zos.writeContainer()

                val hasCover = zos.writeCover(title)

                // index grows only for chapters with stored text, so skipped chapters leave no gap
                // in file numbers; progress is still reported against chapters.size, so the bar
                // may stop short of full.
                var index = 0
                val acceptedChapters = mutableListOf<ChapterBean>()
                chapters.forEach { chapter ->
                    val chapterData = db.getChapterData(series.source, series.id, chapter.id)
                    if (chapterData?.text != null) {
                        index++
                        acceptedChapters.add(chapter)
                        zos.writeChapter(index, chapterData.text)
                        publishProgress(ProgressInfo(chapter.chapter, index, chapters.size))
                    }
                }

                // Both receive acceptedChapters so the nav links and manifest list exactly the
                // files written above.
                zos.writeNav(acceptedChapters)
                zos.writePackage(hasCover, title, acceptedChapters)
            }

            // Reached only after use has closed and finished the archive.
            return file.absolutePath
        } catch (ex: Exception) {
            Log.e("Rabone",ex.message.toString(),ex)
            return null;
        }
    }

    /**
     * Writes the OPF as one entry in pieces; its manifest and spine must list the same files as
     * the entries written earlier.
     */
    private fun ZipOutputStream.writePackage(
        hasCover: Boolean,
        title: String,
        chapters: List<ChapterBean>
    ) {
        // Both formatters use UTC, so together they give dcterms:modified in the form
        // yyyy-MM-ddTHH:mm:ssZ.
        @SuppressLint("SimpleDateFormat")
        val date = SimpleDateFormat("yyyy-MM-dd").apply { timeZone = TimeZone.getTimeZone("UTC") }
        @SuppressLint("SimpleDateFormat")
        val time = SimpleDateFormat("HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }

        this.putNextEntry(ZipEntry("epub/package.opf"))
        // nameUUIDFromBytes gives a name-based version 3 UUID, so identical input bytes give the
        // same identifier.
        @Language("XML")
        val xmlPackage =
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\" unique-identifier=\"uid\">\n" +
                    "\t<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">\n" +
                    // One identifier per series and chapter range, the same each time that book is saved.
                    "\t\t<dc:identifier id=\"uid\">urn:uuid:${UUID.nameUUIDFromBytes("${series.source}/${series.id}/$title".toByteArray())}</dc:identifier>\n" +
                    "\t\t<dc:title>${TextUtils.htmlEncode(title)}</dc:title>\n" +
                    "\t\t<dc:language>ja</dc:language>\n" +
                    "\t\t<meta property=\"dcterms:modified\">${date.format(Calendar.getInstance().time)}T${time.format(Calendar.getInstance().time)}Z</meta>\n" +
                    "\t</metadata>\n" +
                    "\t<manifest>\n"
        xmlPackage.toByteArray().run { this@writePackage.write(this) }

        // Cover items appear only when writeCover succeeded, so the manifest names only entries
        // that exist.
        if (hasCover) {
            "\t\t<item href=\"cover/cover.xhtml\" id=\"cover\" media-type=\"application/xhtml+xml\"/>\n".toByteArray()
                .run { this@writePackage.write(this) }
            "\t\t<item href=\"cover/cover.jpg\" id=\"cover-img\" media-type=\"image/jpeg\"/>\n".toByteArray()
                .run { this@writePackage.write(this) }
        }

        "\t\t<item href=\"nav.xhtml\" id=\"toc\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>\n".toByteArray()
            .run { this@writePackage.write(this) }
        // Ids c1 to cN and hrefs follow the same 1-based numbering as writeChapter and writeNav.
        chapters.forEachIndexed { index, _ ->
            "\t\t<item href=\"chapters/${index + 1}.xhtml\" id=\"c${index + 1}\" media-type=\"application/xhtml+xml\"/>\n".toByteArray()
                .run { this@writePackage.write(this) }
        }

        "\t</manifest>\n".toByteArray().run { this@writePackage.write(this) }
        "\t<spine>\n".toByteArray().run { this@writePackage.write(this) }
        // The cover, when present, comes first in the spine, so reading opens on it.
        if (hasCover) {
            "\t\t<itemref idref=\"cover\" properties=\"page-spread-right\"/>\n".toByteArray()
                .run { this@writePackage.write(this) }
        }
        // Spine order is the order of the accepted chapters.
        chapters.forEachIndexed { index, _ ->
            "\t\t<itemref idref=\"c${index + 1}\"/>\n".toByteArray()
                .run { this@writePackage.write(this) }
        }

        "\t</spine>\n".toByteArray().run { this@writePackage.write(this) }
        "</package>".toByteArray().run { this@writePackage.write(this) }
        closeEntry()
    }

    private fun String.normalizeChapterName(): String {
        var chapterTitle = trim()
        // Drops everything up to and including the first "chapter", in any case; 7 is its length.
        // For "Chapter 12 - End", the text after it, trimmed, is "12 - End".
        if (chapterTitle.contains("chapter", true)) {
            chapterTitle =
                chapterTitle.substring(chapterTitle.indexOf("chapter", 0, true) + 7).trim()
        }
        // Keep only the part before the first separator
        val separatorIndex = chapterTitle.indexOfAny(charArrayOf(':', '-', '?', ' '), 0, false)
        // Continuing the example, the first separator is the space at index 2, which leaves "12".
        if (separatorIndex >= 0) {
            chapterTitle = chapterTitle.substring(0, separatorIndex).trim()
        }

        // These checks look at the untrimmed receiver and override the result; when both words
        // appear, Prologue wins because it is checked last.
        if (this.contains("epilogue", ignoreCase = true)) chapterTitle = "Epilogue"
        if (this.contains("prologue", ignoreCase = true)) chapterTitle = "Prologue"

        return chapterTitle
    }

    override fun onPostExecute(activity: MainActivity, result: String?) {
        progressDialog?.apply {
            if (isShowing) {
                dismiss()
            }
        }

        // A message with the path and an open action appears only for a non-null result; failures
        // close the dialog silently.
        activityRef?.get()?.let { aliveActivity ->
            result?.let { ChapterStore.showMessage(aliveActivity, R.string.label_chapters_epub_in, arrayOf(it), OpenEpubAction(it, aliveActivity)) }
        }
    }

    /**
     * progress is the 1-based count of chapters written so far, and max is the number of chapters
     * requested.
     */
    class ProgressInfo(val chapterTitle: String, val progress: Int, val max: Int)
}
