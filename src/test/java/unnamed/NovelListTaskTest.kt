package unnamed

import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import sites.StandInSites

/**
 * The list task (the hidden tool that writes ranobe.zip) reads the SkyNovels A-Z page, the one site
 * its run is narrowed to, and writes that site's entry byte for byte as the bundled asset has it.
 */
@RunWith(RobolectricTestRunner::class)
class NovelListTaskTest {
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
        assertEquals(entry(app.assets.open("ranobe.zip"), "skynovels.csv"), entry(out.toByteArray().inputStream(), "skynovels.csv"))
    }
}
