package sites

import java.io.File
import java.io.OutputStreamWriter
import java.text.Collator
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * Writes src/main/assets/ranobe.zip from [Library] in the form the app's list task writes it:
 * one `<sourceId>.csv` per source (rows `id;name;cover`, ';'-separated, UTF-8, names starting
 * with a non-letter first, then by name), and `_lists_counts.csv` last (rows `id;count`).
 * Run: see README ("The stand-in sites").
 */
object RanobeZip {
    fun bytes(): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            val collator = Collator.getInstance(Locale.ENGLISH).apply { strength = Collator.PRIMARY }
            val order = compareBy<Series> { it.name.firstOrNull()?.isLetter() == true }.thenComparator { a, b -> collator.compare(a.name, b.name) }
            for (source in Library.sites.keys.sorted()) {
                zip.putNextEntry(ZipEntry("$source.csv").apply { time = 0 })
                val w = OutputStreamWriter(zip, Charsets.UTF_8)
                for (s in Library.series.sortedWith(order)) w.write("${Library.seriesId(source, s)};${s.name};${Library.coverUrl(source, s)}\n")
                w.flush()
            }
            zip.putNextEntry(ZipEntry("_lists_counts.csv").apply { time = 0 })
            val w = OutputStreamWriter(zip, Charsets.UTF_8)
            for (source in Library.sites.keys.sorted()) w.write("$source;${Library.series.size}\n")
            w.flush()
        }
        return out.toByteArray()
    }
}

fun main(args: Array<String>) {
    val file = File(args.firstOrNull() ?: "src/main/assets/ranobe.zip")
    file.parentFile.mkdirs()
    file.writeBytes(RanobeZip.bytes())
    println("wrote $file")
}
