/*
 * Robolectric tests of the Settings screen, opened from MainActivity's drawer. Each test clicks
 * preferences and answers dialogs, then checks the default preferences, ReadingDatabase and files
 * under the Ranobe folder of external storage. The tests cover switches and lists, database
 * statistics and vacuum, gzip JSON backup and restore and their failures, the reset dialog,
 * text-to-speech voices per language and the background image folder. EngineShadow makes the
 * engine's available languages equal to its voices' locales, so a test sets both with
 * ShadowTextToSpeech.addVoice. Dialogs are taken from ShadowDialog after the main looper is idled
 * so they are shown.
 */
package net.pelnolin.ranobe

import android.Manifest
import android.content.DialogInterface
import android.database.sqlite.SQLiteDatabase
import android.os.Environment
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.util.JsonWriter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import androidx.preference.TwoStatePreference
import com.google.android.material.navigation.NavigationView
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import sites.StandInSites
import unnamed.SourceSeriesFragment
import unnamed.ResourceIds
import unnamed.ReaderApp
import unnamed.ReadingDatabase
import unnamed.SeriesChaptersFragment
import unnamed.encodeText
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.nio.file.Files
import java.nio.file.Paths
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** The engine's languages are its voices' locales, as the platform's TextToSpeech gives them. */
@Implements(TextToSpeech::class)
class EngineShadow : ShadowTextToSpeech() {
    /**
     * The voices' locales go into a set, so several voices in one locale give one language.
     */
    @Implementation
    protected fun getAvailableLanguages(): Set<Locale> = voices.map { it.locale }.toSet()
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EngineShadow::class])
class SettingsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Unlike the settings, one database object is kept for the whole test.
     */
    private val db = ReadingDatabase(app)
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val ranobe get() = File(Environment.getExternalStorageDirectory(), "Ranobe")

    /** Opens Settings from the drawer of the launched app, as the Settings item does. */
    private fun openSettings(main: MainActivity): SettingsActivity.SettingsFragment {
        // Calls the drawer handler directly; Robolectric only records the start, so
        // SettingsActivity is built from the recorded intent.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_settings))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
        return settings.supportFragmentManager.findFragmentByTag("Settings") as SettingsActivity.SettingsFragment
    }

    private fun summary(fragment: SettingsActivity.SettingsFragment, key: String) = fragment.findPreference(key)!!.summary.toString()

    private fun click(fragment: SettingsActivity.SettingsFragment, key: String) = fragment.findPreference(key)!!.performClick()

    /** The dialog on top, once drawn. */
    private fun latestDialog(): AlertDialog {
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun assertStarts(prefix: String, text: String) = assertTrue(text, text.startsWith(prefix))

    /** Taps a list preference and picks the entry shown as [entry]. */
    private fun choose(fragment: SettingsActivity.SettingsFragment, key: String, entry: String) {
        click(fragment, key)
        val list = latestDialog().listView
        // The index is found by entry text; first() throws if no entry shows that text.
        list.performItemClick(null, (0 until list.count).first { list.adapter.getItem(it).toString() == entry }, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun message() = latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString()

    /**
     * storeSeries(3) gives s1 three chapters; the second series has one chapter and a summary with
     * non-ASCII letters, quotes and a line break to test escaping in backups.
     */
    private fun storeTwoSeries() {
        ReaderApp.storeSeries(3)
        val second = SeriesBean("boxnovel", true, "s2", "Second Series", summary = "Ünïcode \"quoted\"\nlines")
        // saveSeries gives back the row id that saveChapterText needs.
        val rowId = db.saveSeries(second)!!
        db.saveChapterText(rowId, ChapterBean("1", "Chapter 1", "2021-05-01", 0L), "<p>Zweite Geschichte</p>")
    }

    @Test
    fun plainPreferencesShowTheirDefaultsAreStoredAndAppliedBackInMain() {
        val main = ReaderApp.launch()
        val fragment = openSettings(main)
        assertEquals(listOf("Follow the system", "Series of the source"),
                listOf("setting_night_mode3", "setting_start_screen").map { summary(fragment, it) })
        val switches = listOf("setting_fullscreen", "setting_check_new_version", "setting_check_updates",
                "setting_viewer_restore_position", "setting_viewer_double_tap_top")
        assertEquals(listOf(false, true, false, true, true), switches.map { (fragment.findPreference(it) as TwoStatePreference).isChecked })

        click(fragment, "setting_fullscreen")
        click(fragment, "setting_check_new_version")
        choose(fragment, "setting_start_screen", "Bookmarks")
        choose(fragment, "setting_night_mode3", "Night")
        assertTrue(prefs.getBoolean("setting_fullscreen", false))
        assertFalse(prefs.getBoolean("setting_check_new_version", true))
        // The list stores "F" for the entry shown as Bookmarks.
        assertEquals("F", prefs.getString("setting_start_screen", null))
        assertEquals("Bookmarks", summary(fragment, "setting_start_screen"))

        // Back in MainActivity the night mode is applied.
        val settings = fragment.requireActivity()
        // Back sets the result; the test hands it to MainActivity, since Robolectric does not
        // deliver it.
        settings.onBackPressed()
        shadowOf(main).receiveResult(settings.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The default night mode is process-wide state, so it is set back for the tests that
        // follow.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * SQLite's data_version changes for a connection when another connection has committed a
     * change to the file.
     */
    private fun dataVersion(watcher: SQLiteDatabase) = watcher.rawQuery("pragma data_version", null).use { it.moveToFirst(); it.getLong(0) }

    @Test
    fun databaseStatisticsAndVacuum() {
        val main = ReaderApp.launch()
        // Only the start is checked, as the text goes on after the counts.
        assertStarts("0 series, 0 chapters, 0 bookmarks, ", summary(openSettings(main), "setting_database_stats"))

        storeTwoSeries()
        db.addBookmark(ReaderApp.series)
        db.saveSeries(SeriesBean("boxnovel", true, "s3", "Third"))
        val fragment = openSettings(main)
        // Three series (s1, s2, s3), four chapters (three of s1, one of s2) and one bookmark.
        assertStarts("3 series, 4 chapters, 1 bookmarks, ", summary(fragment, "setting_database_stats"))

        // The vacuum rewrites the file: a connection kept open sees it changed, the data stays.
        val watcher = SQLiteDatabase.openDatabase(app.getDatabasePath("ranobe.db").path, null, SQLiteDatabase.OPEN_READONLY)
        val before = dataVersion(watcher)
        click(fragment, "setting_database_vacuum")
        assertTrue(dataVersion(watcher) != before)
        watcher.close()
        assertEquals(3, db.getSeries().size)
    }

    @Test
    fun backupThenRestoreRoundTripsSettingsBookmarksHistoryAndLibrary() {
        storeTwoSeries()
        db.addBookmark(ReaderApp.series)
        db.setHistoryRead("boxnovel", "s1", "2", true)
        db.setChapterPosition(false, "boxnovel", "s1", "2", 120)
        prefs.edit().putString("setting_start_screen", "L").putInt("font_size_sp", 18)
                .putStringSet("SETTING_BOOKMARKS_UPDATES", setOf("boxnovel/s1")).commit()
        val main = ReaderApp.launch()

        // Back up: first the storage permission is asked for.
        var fragment = openSettings(main)
        // Without the permission the first click only shows the request message.
        click(fragment, "setting_backup")
        assertEquals(app.getString(R.string.label_request_storage_permission), message())
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                shadowOf(fragment.requireActivity()).lastRequestedPermission.requestedPermissions.toList())
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        click(fragment, "setting_backup")
        val backups = File(ranobe, "backups")
        // Done once one file exists and the progress dialog is no longer showing.
        ReaderApp.waitUntil("the backup") { backups.listFiles()?.size == 1 && !latestDialog().isShowing }
        val backup = backups.listFiles()!![0]
        // The name holds the date and time of the backup to the second.
        assertTrue(backup.name, Regex("backup-\\d{4}-\\d\\d-\\d\\d_\\d\\d\\.\\d\\d\\.\\d\\d\\.json\\.gz").matches(backup.name))
        val json = JSONObject(GZIPInputStream(backup.inputStream()).reader().readText())
        assertEquals("L", json.getJSONObject("settings").getString("setting_start_screen"))
        val library = json.getJSONObject("database").getJSONArray("library")
        assertEquals(2, library.length())
        val first = library.getJSONObject(0)
        // Summary and chapter text are stored in the form encodeText gives.
        assertEquals(encodeText("About it"), first.getString("summary"))
        assertEquals(encodeText("<p>Text of chapter 1</p>"), first.getJSONArray("chapters").getJSONObject(0).getString("text"))

        // The data changes, then the backup is restored.
        ReadingDatabase(app).clearAll()
        db.saveSeries(SeriesBean("boxnovel", true, "other", "Other"))
        prefs.edit().clear().putString("setting_night_mode3", "L").commit()
        fragment = openSettings(main)
        click(fragment, "setting_restore")
        val list = latestDialog()
        // The restore list offers the backup by file name.
        assertEquals(backup.name, list.listView.adapter.getItem(0).toString())
        list.listView.performItemClick(null, 0, 0)
        val settings = fragment.requireActivity()
        ReaderApp.waitUntil("the restore") { settings.isFinishing }
        // The app restarts.
        shadowOf(main).receiveResult(settings.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertTrue(main.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // Series "other" is gone, so the restore replaces the library rather than merging into it.
        assertEquals(listOf("s1", "s2"), db.getSeries().map { it.id }.sorted())
        val second = db.getSeriesChapters("boxnovel", "s2")!!
        assertEquals("Ünïcode \"quoted\"\nlines", second.series.summary)
        assertEquals("<p>Zweite Geschichte</p>", db.getChapterData("boxnovel", "s2", "1")!!.text)
        assertEquals(listOf("1", "2", "3"), db.getSeriesChapters("boxnovel", "s1")!!.chapters.map { it.id })
        assertEquals(listOf("s1"), db.getBookmarks().map { it.id })
        assertEquals(120, db.getChapterPosition(false, "boxnovel", "s1", "2"))
        assertTrue(db.getChapterStatus("boxnovel", "s1", "2").read)
        assertEquals("L", prefs.getString("setting_start_screen", null))
        assertEquals(18, prefs.getInt("font_size_sp", 0))
        assertEquals(setOf("boxnovel/s1"), prefs.getStringSet("SETTING_BOOKMARKS_UPDATES", null))
        // The backup had no night mode; after the restore it reads "D", not the "L" set before.
        assertEquals("D", prefs.getString("setting_night_mode3", null))
    }

    @Test
    fun restoreSaysWhenThereIsNoBackupAndTakesOneWithoutLibrary() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ReaderApp.storeSeries(1)
        val main = ReaderApp.launch()
        var fragment = openSettings(main)
        click(fragment, "setting_restore")
        // With no file in the backups folder, restore only shows this message.
        assertEquals(app.getString(R.string.setting_no_backup), message())

        val file = File(ranobe, "backups/backup-2020-01-01_10.00.00.json.gz")
        file.parentFile!!.mkdirs()
        // A backup written by hand with one setting and one bookmark under "favorites" and no
        // "library" key.
        JsonWriter(OutputStreamWriter(GZIPOutputStream(FileOutputStream(file)), "UTF-8")).use {
            it.beginObject().name("settings").beginObject().name("setting_fullscreen").value(true).endObject()
            it.name("database").beginObject().name("favorites").beginArray()
            it.beginObject().name("source").value("boxnovel").name("series_id").value("b1").name("name").value("Kept").endObject()
            it.endArray().endObject().endObject()
        }
        fragment = openSettings(main)
        click(fragment, "setting_restore")
        latestDialog().listView.performItemClick(null, 0, 0)
        ReaderApp.waitUntil("the restore") { fragment.requireActivity().isFinishing }
        assertEquals(listOf("b1"), db.getBookmarks().map { it.id })
        // The stored series is gone although the backup had no library.
        assertEquals(emptyList<SeriesBean>(), db.getSeries())
        assertTrue(prefs.getBoolean("setting_fullscreen", false))
    }

    /** Whether the dialog on top shows this message. */
    private fun shows(text: String) = (ShadowDialog.getLatestDialog() as? AlertDialog)
            ?.findViewById<TextView>(android.R.id.message)?.text?.toString() == text

    @Test
    fun backupOnAFullStorageAndABackupCutShortAreReportedNotTakenAsDone() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ReaderApp.storeSeries(1)
        val main = ReaderApp.launch()
        // A full storage: the names a backup may take in the next seconds lead to /dev/full, where writes fail.
        val backups = File(ranobe, "backups").apply { mkdirs() }
        val now = System.currentTimeMillis()
        // Five names, one per second from now, in the same pattern as backup names.
        val names = (0..4).map { File(backups, "backup-${SimpleDateFormat("yyyy-MM-dd_HH.mm.ss").format(Date(now + it * 1000L))}.json.gz").toPath() }
        // Writes to /dev/full fail for lack of space on Linux, so whichever of these names the
        // backup takes, its write fails.
        names.forEach { Files.createSymbolicLink(it, Paths.get("/dev/full")) }
        var fragment = openSettings(main)
        click(fragment, "setting_backup")
        ReaderApp.waitUntil("the failed backup") { shows(app.getString(R.string.label_error_backup)) }
        // The name it took is not left to be offered for restore.
        assertEquals(names.size - 1, names.count { Files.isSymbolicLink(it) })
        names.forEach { Files.deleteIfExists(it) }

        // A backup cut short in its bookmarks.
        GZIPOutputStream(FileOutputStream(File(backups, "backup-2020-01-01_10.00.00.json.gz"))).writer().use {
            it.write("""{"database":{"favorites":[{"source":"boxnovel","series_id":"b1","name":"Kept"},{"source":""")
        }
        fragment = openSettings(main)
        click(fragment, "setting_restore")
        latestDialog().listView.performItemClick(null, 0, 0)
        ReaderApp.waitUntil("the failed restore") { shows(app.getString(R.string.label_error_restore)) }
        // After a failed restore the settings screen stays open, unlike after a good one.
        assertFalse(fragment.requireActivity().isFinishing)
    }

    /** Opens the reset dialog, leaves checked only the options given, and confirms. */
    private fun reset(fragment: SettingsActivity.SettingsFragment, vararg keep: Int) {
        click(fragment, "setting_reset")
        val dialog = latestDialog()
        // Items 0 to 2 start checked; a click unchecks each one not in keep: 0 settings, 1 network
        // cache, 2 database.
        for (i in 0..2) if (i !in keep) dialog.listView.performItemClick(null, i, i.toLong())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun resetClearsWhatIsChosenAndItsSummaryFollows() {
        StandInSites.start()
        ReaderApp.storeSeries(2)
        val main = ReaderApp.launch()
        // Browsing fills the network cache: a series tapped in the catalogue is fetched from its site.
        ReaderApp.rows(main, SourceSeriesFragment::class.java).first { it.findViewById<TextView>(ResourceIds.titleTextView)?.text == "Harbor Lights" }.performClick()
        ReaderApp.waitUntil("the series screen") { (ReaderApp.shown(main) as? SeriesChaptersFragment)?.view != null }
        val cache = File(app.cacheDir, "network_cache").listFiles()!!.filter { it.isFile }
        assertTrue(cache.isNotEmpty())
        var fragment = openSettings(main)
        // The setting count is read before the summary, which opens with it.
        val settingsCount = prefs.all.size
        assertStarts("$settingsCount settings, ${cache.size} cached files (", summary(fragment, "setting_reset"))

        // The network cache alone: the summary follows, the screen stays.
        reset(fragment, 1)
        assertTrue(cache.none { it.exists() })
        assertStarts("$settingsCount settings, 0 cached files", summary(fragment, "setting_reset"))
        assertFalse(fragment.requireActivity().isFinishing)

        // The settings alone: the database stays, the app restarts.
        reset(fragment, 0)
        assertEquals(0, prefs.all.size)
        assertEquals(1, db.getSeries().size)
        // The result asks MainActivity to restart through the request_activity_restart extra.
        assertTrue(shadowOf(fragment.requireActivity()).resultIntent.getBooleanExtra("request_activity_restart", false))

        // The database alone.
        fragment = openSettings(main)
        reset(fragment, 2)
        assertEquals(0, db.getSeries().size)
        assertTrue(prefs.all.isNotEmpty())
    }

    @Test
    fun ttsVoicePerLanguageIsOfferedAndStored() {
        // Only US English is marked available; the voices decide what is offered.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US)
        for (locale in listOf(Locale.US, Locale.UK, Locale.FRANCE))
            ShadowTextToSpeech.addVoice(Voice(locale.toString(), locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, emptySet()))
        val fragment = openSettings(ReaderApp.launch())
        assertEquals(app.getString(R.string.settings_tts_language_default), summary(fragment, "setting_tts_en"))
        // Init is reported as a success through the shadow, since no engine starts in the test.
        shadowOf(fragment.tts).onInitListener.onInit(TextToSpeech.SUCCESS)

        click(fragment, "setting_tts_en")
        val dialog = latestDialog()
        val adapter = dialog.listView.adapter
        // Only the English voices are offered; the French one is not, and the order is not
        // checked.
        assertEquals(listOf("en_GB", "en_US"), (0 until adapter.count).map { adapter.getItem(it).toString() }.sorted())
        val pick = (0 until adapter.count).first { adapter.getItem(it).toString() == "en_GB" }
        dialog.listView.performItemClick(null, pick, pick.toLong())
        // The choice is stored under the language's key by voice name and shown as the summary.
        assertEquals("en_GB", prefs.getString("setting_tts_voice_en", null))
        assertEquals("en_GB", summary(fragment, "setting_tts_en"))

        // A language the engine lacks: its message.
        ShadowTextToSpeech.addLanguageAvailability(Locale("vi"))
        click(fragment, "setting_tts_vi")
        assertEquals(app.getString(R.string.settings_tts_message_no_language), message())
    }

    @Test
    fun backgroundFolderIsCreatedAndItsImagesCounted() {
        val main = ReaderApp.launch()
        val folder = File(ranobe, "backgrounds")
        // The folder does not exist until Settings is opened.
        assertFalse(folder.exists())
        assertEquals("No image in ${folder.absolutePath}", summary(openSettings(main), "setting_imgage_background"))
        assertTrue(folder.isDirectory)

        // b.PNG counts, so the extension check ignores case; notes.txt does not, which makes two
        // images.
        for (name in listOf("a.jpg", "b.PNG", "notes.txt")) File(folder, name).writeText("x")
        assertEquals("2 images in ${folder.absolutePath}", summary(openSettings(main), "setting_imgage_background"))
    }
}
