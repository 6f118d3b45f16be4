/*
 * Runs NovelListTask's scraping and CSV writing and inspects the zip it produces, both for a
 * single site written into memory and for a full run written to external storage. A task collects
 * a site's list first and writes it later, so each test scrapes before calling writeSiteCsv.
 */
package unnamed

import android.app.Activity
import android.os.AsyncTask
import android.os.Environment
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.InputStream
import java.util.zip.ZipFile
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sites.StandInSites

/**
 * The list task (the hidden tool that writes ranobe.zip): it reads the SkyNovels A-Z page and writes
 * that site's entry byte for byte as the bundled asset has it, runs over the sites it is given, and
 * reads a paged list to its end once.
 */
@RunWith(RobolectricTestRunner::class)
class NovelListTaskTest {
    /**
     * Reads entries in sequence and returns the first one with the given name, decoded as UTF-8;
     * if the stream runs out first, error() throws.
     */
    private fun entry(zip: InputStream, name: String): String {
        ZipInputStream(zip).use { input ->
            while (true) {
                val e = input.nextEntry ?: error("no $name")
                if (e.name == name) return input.readBytes().toString(Charsets.UTF_8)
            }
        }
    }

    @Test
    fun skyNovelsListIsWrittenAsTheBundledAssetHasIt() {
        StandInSites.start()
        val app = RuntimeEnvironment.getApplication()
        val task = NovelListTask(app)
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zos ->
            task.scrapeSkyNovels()
            task.writeSiteCsv(zos, SkyNovelsSource.sourceId)
        }
        // The bundled asset's entry is the expected value, so any byte difference fails.
        assertEquals(entry(app.assets.open("ranobe.zip"), "skynovels.csv"), entry(out.toByteArray().inputStream(), "skynovels.csv"))
    }

    @Test
    fun runCoversTheSitesItIsGiven() {
        val task = NovelListTask(Robolectric.buildActivity(Activity::class.java).setup().get())
        // Given one unknown site id, the run still writes that site's file followed by the counts
        // file.
        task.sites = listOf("nothing")
        task.execute()
        // execute() runs in the background; waiting for FINISHED makes sure the zip is complete
        // before it is opened.
        ReaderApp.waitUntil("the lists") { task.status == AsyncTask.Status.FINISHED }
        ZipFile(File(Environment.getExternalStorageDirectory(), "ranobe.zip")).use { zip ->
            assertEquals(listOf("nothing.csv", "_lists_counts.csv"), zip.entries().toList().map { it.name })
        }
    }

    @Test
    fun pagedListIsReadToItsEndOnce() {
        StandInSites.start()
        val task = NovelListTask(RuntimeEnvironment.getApplication())
        // Runs on a daemon thread joined for at most 30 seconds, so paging that never ends fails
        // the check below instead of hanging the run.
        val scrape = thread(isDaemon = true) { task.scrapeWuxiaWorldOnline() }
        scrape.join(30_000)
        assertFalse("still paging", scrape.isAlive)
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { task.writeSiteCsv(it, WuxiaWorldOnlineSource.sourceId) }
        // Three non-empty lines mean each entry was written once.
        assertEquals(3, entry(out.toByteArray().inputStream(), "${WuxiaWorldOnlineSource.sourceId}.csv").lines().count { it.isNotEmpty() })
    }
}
