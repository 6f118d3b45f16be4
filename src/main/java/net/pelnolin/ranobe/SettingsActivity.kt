/*
 * Shows the app's settings screen and carries out its maintenance actions: database statistics and
 * compaction, a gzip-compressed JSON backup to external storage, restore from such a file, data
 * reset and a per-language text-to-speech voice choice. The activity first fills in missing
 * preference defaults, then hosts SettingsFragment. The fragment fills summaries from the
 * database, cache and storage, and wires click handlers to dialogs and listeners. Backup and
 * restore run as AsyncTasks that show a non-cancelable progress dialog around their background
 * work, and RestoreTask expects the layout BackupTask writes, including its key order. A
 * successful restore finishes the activity with a restart request in its result.
 */
package net.pelnolin.ranobe

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.speech.tts.TextToSpeech
import android.util.JsonReader
import android.util.JsonToken
import android.util.JsonWriter
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import androidx.appcompat.app.AlertDialog
import androidx.core.content.PermissionChecker

import com.anggrayudi.materialpreference.PreferenceActivityMaterial
import com.anggrayudi.materialpreference.PreferenceFragmentMaterial
import com.anggrayudi.materialpreference.SwitchPreference

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.DatabaseStats
import net.pelnolin.ranobe.bean.SeriesBean

import unnamed.BackupFileFilter
import unnamed.CheckedItemsListener
import unnamed.ClearDataClickListener
import unnamed.ImageFileFilter
import unnamed.PreferenceHelper
import unnamed.ReadingDatabase
import unnamed.SettingsItemClickListener
import unnamed.TtsVoiceClickListener
import unnamed.WriteStorageDismissListener
import unnamed.decodeText
import unnamed.dismissSafely
import unnamed.encodeText
import unnamed.formatBytes

/**
 * Settings activity.
 */
class SettingsActivity : PreferenceActivityMaterial() {
  /**
   * Builds the preference tree from R.xml.settings in a single pass of onCreatePreferences,
   * computing summaries at that moment; only the reset summary has its own method for recomputing
   * later. The TextToSpeech engine it holds lives from onCreatePreferences to onDestroyView and is
   * used only by chooseTtsVoice.
   */
  class SettingsFragment : PreferenceFragmentMaterial() {

    /**
     * Created only on API 21 and above; it stays null otherwise, which chooseTtsVoice treats as
     * not ready.
     */
    var tts: TextToSpeech? = null
    /**
     * Becomes true in the engine's init callback on success. Initialisation finishes
     * asynchronously after the constructor returns, so voice clicks do nothing until then.
     */
    var ttsReady = false

    override fun onDestroyView() {
      super.onDestroyView()
      // Releases the engine's connection together with the view whose preference clicks use it.
      tts?.shutdown()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
      // Inflates the whole settings XML; rootKey is not consulted, so every instance gets the full
      // tree.
      addPreferencesFromResource(R.xml.settings)

      val context = activity
      if (context != null) {
        // Database statistics
        var stats: DatabaseStats? = null
        // The statistics connection is opened and closed here. Any exception, such as a missing
        // table, is logged and leaves stats null, so the summary keeps its XML text.
        val readingDb = ReadingDatabase(context)
        try {
          readingDb.openDatabase()
          readingDb.database?.let { db ->
            val cursor = db.rawQuery("pragma page_size", null)
            // page_size times page_count gives the database size in bytes as SQLite counts it; for
            // example 4096-byte pages × 250 pages = 1,024,000 bytes. An empty cursor yields 0, and
            // use closes each cursor even if reading it throws.
            val pageSize = cursor?.use { if (it.moveToFirst()) it.getLong(0) else 0L } ?: 0L
            val pageVar = db.rawQuery("pragma page_count", null)
            val pageCount = pageVar?.use { if (it.moveToFirst()) it.getLong(0) else 0L } ?: 0L
            val databaseSize = pageSize * pageCount
            val seriesVar = db.rawQuery("select count(*) from R_SERIES", null)
            // Each count query returns one row; the ?: 0 fallbacks cover a null cursor.
            val seriesCount = seriesVar?.use { if (it.moveToFirst()) it.getInt(0) else 0 } ?: 0
            val chaptersVar = db.rawQuery("select count(*) from R_SERIES_CHAPTER", null)
            val chaptersCount = chaptersVar?.use { if (it.moveToFirst()) it.getInt(0) else 0 } ?: 0
            val bookmarksVar = db.rawQuery("select count(*) from R_BOOKMARK", null)
            val bookmarksCount = bookmarksVar?.use { if (it.moveToFirst()) it.getInt(0) else 0 } ?: 0
            stats = DatabaseStats(databaseSize, seriesCount, chaptersCount, bookmarksCount)
          }
        } catch (e: Exception) {
          Log.e("Rabone", e.message.toString(), e)
        } finally {
          readingDb.close()
        }
        if (stats != null) {
          val prefStats = findPreference("setting_database_stats")
          // The three counts fill the first placeholders in order, and the size shown is the
          // database file's length as read from the file system.
          prefStats?.summary =
              getString(R.string.settings_database_stats_summary, stats.seriesCount, stats.chaptersCount, stats.bookmarksCount, formatBytes(context.getDatabasePath("ranobe.db").length()))
        }
      }

      // Database vacuum
      val prefVacuum = findPreference("setting_database_vacuum")
      // Rebuilds the database file with VACUUM, which drops free pages. Errors are logged and the
      // click is still reported as handled.
      prefVacuum?.setOnPreferenceClickListener {
        val context = activity
        if (context != null) {
          val readingDb = ReadingDatabase(context)
          try {
            readingDb.openDatabase()
            readingDb.database?.execSQL("VACUUM")
          } catch (e: Exception) {
            Log.e("Rabone", e.message.toString(), e)
          } finally {
            readingDb.close()
          }
        }
        true
      }

      // Backup user data
      val prefBackup = findPreference("setting_backup")
      prefBackup?.setOnPreferenceClickListener {
        // The permission check and the task launch happen in startBackup.
        startBackup()
        true
      }

      // Restore
      val prefRestore = findPreference("setting_restore")
      prefRestore?.setOnPreferenceClickListener {
        // Listing the backup files and the permission check happen in showRestoreDialog.
        showRestoreDialog()
        true
      }

      // Check for new version of application
      if (Build.VERSION.SDK_INT < 21) {
        // Below API 21 the update-check switch is still shown but disabled.
        val prefCheckUpdate = findPreference("setting_check_updates") as SwitchPreference?
        prefCheckUpdate?.isEnabled = false
      }

      val prefReset = findPreference("setting_reset")
      prefReset?.setOnPreferenceClickListener {
        val context = activity
        if (context != null) {
          // One array backs both listeners: CheckedItemsListener updates it as boxes are toggled,
          // and ClearDataClickListener reads the same instance when OK is pressed.
          // setMultiChoiceItems pairs each flag with an entry of R.array.label_reset by index, and
          // all three start checked.
          val selected = booleanArrayOf(true, true, true)

          val builder = AlertDialog.Builder(context)
          builder.setTitle(R.string.setting_reset)
          builder
              .setMultiChoiceItems(R.array.label_reset, selected, CheckedItemsListener(selected))
          builder.setNegativeButton(android.R.string.cancel, null)
          builder.setPositiveButton(android.R.string.ok, ClearDataClickListener(selected, context, this))
          builder.show()
        }
        true
      }

      // Text to speech (TTS)
      if (Build.VERSION.SDK_INT >= 21) {
        // Each TTS preference passes its own key and a language code. A preference without a key
        // throws rather than passing a missing name on.
        findPreference("setting_tts_en")?.setOnPreferenceClickListener {
          val ln = Locale.ENGLISH.language
          chooseTtsVoice(it.key ?: throw NullPointerException(), ln)
          true
        }
        findPreference("setting_tts_fr")?.setOnPreferenceClickListener {
          val ln = Locale.FRENCH.language
          chooseTtsVoice(it.key ?: throw NullPointerException(), ln)
          true
        }
        findPreference("setting_tts_es")?.setOnPreferenceClickListener {
          chooseTtsVoice(it.key ?: throw NullPointerException(), "es")
          true
        }
        findPreference("setting_tts_vi")?.setOnPreferenceClickListener {
          chooseTtsVoice(it.key ?: throw NullPointerException(), "vi")
          true
        }
        findPreference("setting_tts_id")?.setOnPreferenceClickListener {
          chooseTtsVoice(it.key ?: throw NullPointerException(), "id")
          true
        }
        // Summaries show the voice stored under setting_tts_voice_<code>, or the default label
        // when none has been chosen yet.
        val prefs = PreferenceHelper.getDefaultSharedPreferences(activity)
        findPreference("setting_tts_en")?.summary =
            prefs.getString("setting_tts_voice_en", getString(R.string.settings_tts_language_default))
        findPreference("setting_tts_fr")?.summary =
            prefs.getString("setting_tts_voice_fr", getString(R.string.settings_tts_language_default))
        findPreference("setting_tts_es")?.summary =
            prefs.getString("setting_tts_voice_es", getString(R.string.settings_tts_language_default))
        findPreference("setting_tts_vi")?.summary =
            prefs.getString("setting_tts_voice_vi", getString(R.string.settings_tts_language_default))
        findPreference("setting_tts_id")?.summary =
            prefs.getString("setting_tts_voice_id", getString(R.string.settings_tts_language_default))

        // The init result arrives after construction; any status other than SUCCESS leaves
        // ttsReady false for the life of this view.
        val ttsListener = TextToSpeech.OnInitListener { status ->
          if (status == TextToSpeech.SUCCESS)
            ttsReady = true
        }
        // this.context is the fragment's host context; the engine stays bound to it until
        // onDestroyView.
        tts = TextToSpeech(this.context, ttsListener)
      } else {
        // Below API 21 the engine's language list cannot be queried, so the whole TTS section is
        // hidden.
        findPreference("setting_title_tts")?.isVisible = false
      }

      // Filled last, after the listeners above are in place; the same method can be called again
      // to refresh the figures.
      updateResetSummary()

      // Background images
      val ctx = activity
      if (ctx != null) {
        // This text stays only when external storage reports no root directory.
        var s = ctx.getString(R.string.label_no_background_images)
        // Images live in external storage/Ranobe/backgrounds. A missing folder is created on the
        // spot, and the count is then 0.
        val exdir = Environment.getExternalStorageDirectory()
        if (exdir != null) {
          val mypath = File(exdir, "Ranobe")
          val backgrounds = File(mypath, "backgrounds")

          var numberOfImages = 0
          if (backgrounds.exists()) {
            // Only files accepted by ImageFileFilter are counted; a null listing, as for an
            // unreadable folder, counts as 0.
            val images = backgrounds.listFiles(ImageFileFilter)
            if (images != null && images.isNotEmpty())
              numberOfImages = images.size
          } else {
            backgrounds.mkdirs()
          }

          // With 0 images the summary shows the folder where images go. Otherwise the plural
          // resource gets the count twice, once to pick the form and once as a format argument; in
          // English, 3 selects the "other" form, formatted with 3 and the folder path.
          s = if (numberOfImages == 0) {
            ctx.getString(R.string.label_background_no_image, backgrounds.absolutePath)
          } else {
            ctx.resources
                .getQuantityString(R.plurals.label_background_images, numberOfImages, numberOfImages, backgrounds.absolutePath)
          }
        }
        val selector = findPreference("setting_imgage_background")
        selector?.summary = s
      }
    }

    /**
     * Recomputes the reset summary from four figures: the number of stored preference entries, the
     * number and total size of plain files directly inside cacheDir/network_cache, and the
     * database file length. Subdirectories are neither counted nor descended into; for example,
     * files of 1000, 2000 and 500 bytes give 3 files and 3500 bytes. A missing cache folder gives
     * 0 files and 0 bytes.
     */
    internal fun updateResetSummary() {
      val context = activity
      if (context != null) {
        val prefs = PreferenceHelper.getDefaultSharedPreferences(context)
        // Counts keys of every type, including the defaults written in onCreate.
        val sharedPreferences = prefs.all.size

        var networkCache = 0
        var networkCacheSize: Long = 0
        val cache = context.cacheDir
        val networkCacheDir = File(cache, "network_cache")
        val cacheList = if (networkCacheDir.exists() && networkCacheDir.isDirectory)
          networkCacheDir.listFiles()
        else
          null
        if (cacheList != null) {
          for (f in cacheList) {
            if (f.isFile) {
              ++networkCache
              networkCacheSize += f.length()
            }
          }
        }

        // File.length() is 0 when the database file does not exist.
        val databaseSize = context.getDatabasePath("ranobe.db").length()

        val pref = findPreference("setting_reset")
        pref?.summary = context.getString(R.string.setting_reset_summary, sharedPreferences, networkCache, formatBytes(networkCacheSize), formatBytes(databaseSize))
      }
    }

    /**
     * Shows a single-choice list of the engine's locales for one language code and hands the pick
     * to TtsVoiceClickListener together with the preference key. setLanguage runs first, so a
     * language reported as missing data or unsupported ends the method with no dialog. Locales are
     * matched on their language part only: for "en" the list could hold en_US and en_GB, as
     * written by Locale.toString. The stored voice preselects its entry, and -1 checks none, as
     * also happens when the stored value is no longer offered.
     */
    private fun chooseTtsVoice(id: String, language: String) {
      // Returns silently before initialisation finishes, and on API levels where no engine was
      // created.
      if (!ttsReady || tts == null)
        return

      val locale = Locale(language)
      // setLanguage also switches the engine's current language as a side effect of this check.
      val result = tts?.setLanguage(locale)
      // The language is not usable
      if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
        return

      val languages = ArrayList<String>()

      val available = tts?.availableLanguages
      if (available != null)
        for (availableLocale in available) {
          if (availableLocale.language == language)
            languages.add(availableLocale.toString())
        }

      if (languages.size == 0) {
        // activity!! throws if the fragment has been detached by the time of the click.
        val builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.settings_tts)
        builder.setMessage(R.string.settings_tts_message_no_language)
        builder.show()
      } else {
        val builder = AlertDialog.Builder(activity!!)
        val prefs = PreferenceHelper.getDefaultSharedPreferences(activity)
        var curIndex: Int = -1
        // The key suffix is the language code, matching the names read for the summaries in
        // onCreatePreferences.
        val currentVoice = prefs.getString("setting_tts_voice_" + language, null)
        if (currentVoice != null)
          curIndex = languages.indexOf(currentVoice)
        val langs = languages.toTypedArray<CharSequence>()
        // The listener gets the same list the dialog shows, so a clicked index maps to the same
        // locale string.
        builder.setSingleChoiceItems(langs, curIndex, TtsVoiceClickListener(this, language, languages, id))
        builder.show()
      }
    }

    /**
     * Starts BackupTask at once when writing to storage is allowed. Below API 23 that permission
     * is granted at install time; from API 23 it is checked at run time. Without it the user sees
     * an explanation, and WriteStorageDismissListener, given this fragment, handles the dismissal
     * of that dialog.
     */
    internal fun startBackup() {
      val context = activity
      if (context != null) {
        if (Build.VERSION.SDK_INT < 23 ||
            PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          // The task gets the activity because it shows its progress and error dialogs from that
          // context.
          val backupTask = BackupTask(context)
          backupTask.execute()
        } else {
          val builder = AlertDialog.Builder(context)
          builder.setTitle(R.string.setting_backup)
          builder.setMessage(R.string.label_request_storage_permission)
          builder.setPositiveButton(android.R.string.ok, null)
          builder.setOnDismissListener(WriteStorageDismissListener(this))
          builder.show()
        }
      }
    }

    /**
     * Lists the names of files in external storage/Ranobe/backups that BackupFileFilter accepts,
     * and lets the user pick one; the same permission rule as in startBackup applies. Only bare
     * names are listed, and RestoreTask resolves a name against that same folder. The order is
     * whatever listFiles returns, and a missing folder gives an empty list and the no-backup
     * message.
     */
    internal fun showRestoreDialog() {
      val context = activity
      if (context != null) {
        if (Build.VERSION.SDK_INT < 23 ||
            PermissionChecker.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
          var files: MutableList<String> = ArrayList()

          val exdir = Environment.getExternalStorageDirectory()
          val mypath = exdir?.let { File(it, "Ranobe") }
          val backups = mypath?.let { File(it, "backups") }
          if (backups != null) {
            val fl = backups.listFiles(BackupFileFilter)
            if (fl != null) {
              for (f in fl) {
                files.add(f.name)
              }
            }
          }

          if (files.isEmpty()) {
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.setting_restore)
            builder.setMessage(R.string.setting_no_backup)
            builder.setPositiveButton(android.R.string.ok, null)
            builder.show()
          } else {
            // Let the user pick a backup file
            val builder = AlertDialog.Builder(context)
            builder.setTitle(R.string.setting_restore)
            // The click listener gets the same list, so the tapped index selects the matching
            // name.
            builder.setItems(files.toTypedArray<CharSequence>(), SettingsItemClickListener(context, files))
            builder.show()
          }
        } else {
          val builder = AlertDialog.Builder(context)
          builder.setTitle(R.string.setting_restore)
          builder.setMessage(R.string.label_request_storage_permission)
          builder.setPositiveButton(android.R.string.ok, null)
          builder.setOnDismissListener(WriteStorageDismissListener(this))
          builder.show()
        }
      }
    }

  }

  /**
   * Writes the whole user state to one gzip-compressed UTF-8 JSON file in external
   * storage/Ranobe/backups. The file holds a settings object of preference entries and a database
   * object with favorites, history and library arrays, and each library entry carries its chapters
   * last. RestoreTask reads this layout back. The work runs in doInBackground between the progress
   * dialog of onPreExecute and its dismissal in onPostExecute; failed is set on the worker thread
   * and read in onPostExecute.
   */
  class BackupTask(val context: Context) : AsyncTask<Unit, Unit, Unit>() {

    /**
     * Non-null from onPreExecute on; kept so that onPostExecute can dismiss the dialog.
     */
    var progressDialog: Dialog? = null
    /** Set when the backup could not be written whole: its file is then deleted and the user told. */
    var failed = false

    override fun onPreExecute() {
      super.onPreExecute()
      val dialogV = LayoutInflater.from(context).inflate(R.layout.dialog_backup_restore, null, false)
      val builder = AlertDialog.Builder(context)
      builder.setView(dialogV)
      // builder.show() needs a context that can display windows, such as an Activity. The dialog
      // cannot be cancelled while the file is being written.
      builder.setCancelable(false)
      progressDialog = builder.show()
    }

    override fun doInBackground(vararg params: Unit) {
      // Without external storage the task ends here with no file written, and failed stays false.
      val exdir = Environment.getExternalStorageDirectory() ?: return
      val mypath = File(exdir, "Ranobe")
      val backups = File(mypath, "backups")
      backups.mkdirs()
      // The name is "backup-", then the current local time in this pattern, then ".json.gz". Names
      // sort in creation order as text, and two backups started in the same second get the same
      // name.
      val sdf = SimpleDateFormat("yyyy-MM-dd_HH.mm.ss")
      val backupFn = "backup-" + sdf.format(Calendar.getInstance().time) + ".json.gz"
      val backupFile = File(backups, backupFn)

      val readingDb = ReadingDatabase(context)

      var writer: JsonWriter? = null
      try {
        // Stream chain, outermost first: JsonWriter, UTF-8 character encoding, gzip compression,
        // file. Closing the writer closes the whole chain, which also writes the gzip trailer.
        writer = JsonWriter(OutputStreamWriter(GZIPOutputStream(FileOutputStream(backupFile)), "UTF-8"))
        // Indents each nesting level by one space before the text is compressed.
        writer.setIndent(" ")

        // Main root object
        writer.beginObject()

        val sharedPreferences = PreferenceHelper.getDefaultSharedPreferences(context)
        // all returns every stored entry with its typed value.
        val settings = sharedPreferences.all

        // User settings
        writer.name("settings")
        writer.beginObject()
        // Values keep their JSON type: strings as strings, Int, Long and Float as numbers,
        // booleans as booleans, and string sets as arrays of strings. Null values and non-string
        // set items are left out.
        for ((key, value) in settings) {
          if (value == null) {
            continue
          } else if (value is String) {
            writer.name(key).value(value)
          } else if (value is Number) {
            writer.name(key).value(value)
          } else if (value is Boolean) {
            writer.name(key).value(value)
          } else if (value is Set<*>) {
            writer.name(key)
            writer.beginArray()
            for (item0 in value) {
              if (item0 is String)
                writer.value(item0)
            }
            writer.endArray()
          }
        }
        writer.endObject()

        // Database
        writer.name("database")
        writer.beginObject()

        // Favorites
        writer.name("favorites")
        // Each favorite writes four fields; a null cover_url is written as JSON null.
        val favorites = readingDb.getBookmarks()
        writer.beginArray()
        for (favorite in favorites) {
          writer.beginObject()
          writer.name("source").value(favorite.source)
          writer.name("series_id").value(favorite.id)
          writer.name("name").value(favorite.name)
          writer.name("cover_url").value(favorite.imageUrl)
          writer.endObject()
        }
        writer.endArray()

        // Reading history
        writer.name("history")
        // History entries carry ids, the read and added flags and a position; the restore reads
        // back exactly these names.
        val history = readingDb.getHistory()
        writer.beginArray()
        for (trail in history) {
          writer.beginObject()
          writer.name("source").value(trail.source)
          writer.name("series_id").value(trail.seriesId)
          writer.name("chapter_id").value(trail.chapterId)
          writer.name("read").value(trail.read)
          writer.name("added").value(trail.added)
          writer.name("position").value(trail.position)
          writer.endObject()
        }
        writer.endArray()

        // Series with chapters text
        writer.name("library")
        val series = readingDb.getSeries()
        writer.beginArray()
        for (s in series) {
          // getSeriesChapters reloads the series with its chapter list; a null result leaves that
          // series out entirely.
          val s1 = readingDb.getSeriesChapters(s.source, s.id)
          if (s1 != null) {
            // Insert series details
            writer.beginObject()
            writer.name("source").value(s1.series.source)
            writer.name("series_id").value(s1.series.id)
            writer.name("name").value(s1.series.name)
            writer.name("cover_url").value(s1.series.imageUrl)
            writer.name("alternate_names").value(s1.series.otherNames)
            writer.name("genres").value(s1.series.genres)
            writer.name("year").value(s1.series.year)
            writer.name("author").value(s1.series.author)
            writer.name("status").value(s1.series.status)
            // Summary and chapter text go through encodeText, and RestoreTask reverses this with
            // decodeText on these same two fields only.
            writer.name("summary").value(s1.series.summary?.let { encodeText(it) })

            // Insert chapter details and text
            writer.name("chapters")
            writer.beginArray()
            for (chapter in s1.chapters) {
              // Chapters without stored text are not written, so a restore brings back only
              // chapters that had text.
              val data = readingDb.getChapterData(s1.series.source, s1.series.id, chapter.id)
              if (data != null && data.text != null) {
                writer.beginObject()
                writer.name("chapter_id").value(chapter.id)
                writer.name("num").value(chapter.chapter)
                writer.name("date").value(chapter.date)
                writer.name("read").value(chapter.flagRead)
                writer.name("text").value(encodeText(data.text!!))
                writer.endObject()
              }
            }
            writer.endArray()

            writer.endObject()
          }
        }
        writer.endArray()

        writer.endObject()

        // Main object
        writer.endObject()
      } catch (e: Exception) {
        Log.e("Rabone", e.message.toString(), e)
        // Any exception, from storage or from the database, marks the run failed and skips the
        // rest of the document.
        failed = true
      } finally {
        // Closed even after a failure, so the file handle is released before the delete below.
        writer?.close()
        // A partial backup is not left to be offered for restore.
        if (failed) backupFile.delete()
      }
    }

    override fun onPostExecute(result: Unit?) {
      super.onPostExecute(result)
      progressDialog?.dismissSafely()
      // The error dialog appears only when the context is an Activity that is not finishing; on
      // success nothing is shown beyond dismissing the progress dialog.
      if (failed && context is Activity && !context.isFinishing) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.setting_backup)
        builder.setMessage(R.string.label_error_backup)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.show()
      }
    }

  }

  /**
   * Reads the backup named by fileName from external storage/Ranobe/backups and applies it while
   * streaming. Preferences are replaced wholesale, and database rows are cleared and then
   * re-inserted entry by entry. Unknown keys at every level are skipped with skipValue, so extra
   * fields are tolerated. Entries are checked only for the presence of their required fields, and
   * incomplete ones are dropped without notice.
   */
  class RestoreTask(val context: Context, val fileName: String) :
      AsyncTask<Unit, Unit, Unit>() {

    var progressDialog: Dialog? = null
    /** Set when reading the backup failed partway: the restore is then reported, not applied. */
    var failed = false

    override fun onPreExecute() {
      super.onPreExecute()
      val dialogV = LayoutInflater.from(context).inflate(R.layout.dialog_backup_restore, null, false)
      val builder = AlertDialog.Builder(context)
      builder.setView(dialogV)
      builder.setCancelable(false)
      progressDialog = builder.show()
    }

    override fun doInBackground(vararg params: Unit) {
      // Without external storage nothing is read, and failed stays false.
      val exdir = Environment.getExternalStorageDirectory() ?: return
      val mypath = File(exdir, "Ranobe")
      val backups = File(mypath, "backups")
      val backupFile = File(backups, this.fileName)

      var reader: JsonReader? = null
      try {
        // Mirror of the backup chain: file, gzip decompression, UTF-8 decoding, JSON tokens. A
        // file that is not gzip throws here and is reported through failed.
        reader = JsonReader(InputStreamReader(GZIPInputStream(FileInputStream(backupFile)), "UTF-8"))

        // Main object
        reader.beginObject()
        while (reader.hasNext()) {
          val name = reader.nextName()
          if (name == "settings") {
            reader.beginObject()
            val sharedPreferences = PreferenceHelper.getDefaultSharedPreferences(context)
            val editor = sharedPreferences.edit()
            // All existing preferences are dropped first, so keys that the backup lacks are gone
            // after the commit.
            editor.clear()
            while (reader.hasNext()) {
              val item = reader.nextName()
              val next = reader.peek()
              when (next) {
                JsonToken.BOOLEAN -> {
                  editor.putBoolean(item, reader.nextBoolean())
                }
                JsonToken.NUMBER -> {
                  // Numbers are read as long and stored as Int only when they fit. For example, 42
                  // is stored, while 3000000000 is left out and its key stays absent.
                  val valueNumber = reader.nextLong()
                  if (valueNumber >= Integer.MIN_VALUE && valueNumber <= Integer.MAX_VALUE)
                    editor.putInt(item, valueNumber.toInt())
                }
                JsonToken.STRING -> {
                  editor.putString(item, reader.nextString())
                }
                JsonToken.BEGIN_ARRAY -> {
                  reader.beginArray()
                  var values: MutableSet<String> = LinkedHashSet<String>()
                  while (reader.hasNext()) {
                    // Array items are read as strings; the LinkedHashSet keeps their order and
                    // merges duplicates.
                    val value = reader.nextString()
                    values.add(value)
                  }
                  reader.endArray()
                  editor.putStringSet(item, values)
                }
                else -> {
                  reader.skipValue()
                }
              }
            }
            // commit writes synchronously on this worker thread, before the database section is
            // processed.
            editor.commit()

            reader.endObject()
          } else if (name == "database") {
            // Database
            reader.beginObject()

            // Clear all data
            var readingDb: ReadingDatabase? = null
            try {
              readingDb = ReadingDatabase(context)
              // Existing rows are cleared before the first entry is parsed; entries are then added
              // one at a time as they are read.
              readingDb.clearAll()
            } catch (e: Exception) {
              // If construction throws, readingDb stays null, and every later insert is skipped through
              // the ?. calls.
              Log.e("Rabone", e.message.toString(), e)
            }

            while (reader.hasNext()) {
              val item = reader.nextName()
              if (item == "favorites") {
                // Favorites
                reader.beginArray()
                while (reader.hasNext()) {
                  reader.beginObject()
                  var source: String? = null
                  var id: String? = null
                  var bookTitle: String? = null
                  var imageUrl: String? = null
                  while (reader.hasNext()) {
                    val nx = reader.nextName()
                    // Each value is peeked first, so an explicit JSON null is consumed with
                    // nextNull instead of making nextString throw.
                    val ne = reader.peek()
                    when (nx) {
                      "source" -> {
                        source = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "series_id" -> {
                        id = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "name" -> {
                        bookTitle = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "cover_url" -> {
                        imageUrl = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      else -> reader.skipValue()
                    }
                  }

                  // source, series_id and name are required; cover_url may stay null.
                  if (source != null && id != null && bookTitle != null) {
                    val favorite = SeriesBean(source, true, id, bookTitle, imageUrl)
                    readingDb?.addBookmark(favorite)
                  }

                  reader.endObject()
                }

                reader.endArray()
              } else if (item == "history") {
                // History
                reader.beginArray()
                while (reader.hasNext()) {
                  reader.beginObject()
                  var source: String? = null
                  var seriesId: String? = null
                  var chapterId: String? = null
                  // A missing or null flag defaults to false and a missing position to 0, so every
                  // complete entry still writes all three values.
                  var read = false
                  var added = false
                  var position = 0
                  while (reader.hasNext()) {
                    val nx = reader.nextName()
                    val ne = reader.peek()
                    when (nx) {
                      "source" -> {
                        source = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "series_id" -> {
                        seriesId = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "chapter_id" -> {
                        chapterId = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "read" -> {
                        read = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          false
                        } else {
                          reader.nextBoolean()
                        }
                      }
                      "added" -> {
                        added = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          false
                        } else {
                          reader.nextBoolean()
                        }
                      }
                      "position" -> {
                        position = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          0
                        } else {
                          reader.nextInt()
                        }
                      }
                      else -> reader.skipValue()
                    }
                  }

                  // Each history entry takes three separate writes: read flag, added flag, then
                  // saved position.
                  if (source != null && seriesId != null && chapterId != null) {
                    readingDb?.setHistoryRead(source, seriesId, chapterId, read)
                    readingDb?.setChapterAddedInHistory(source, seriesId, chapterId, added)
                    readingDb?.setChapterPosition(false, source, seriesId, chapterId, position)
                  }

                  reader.endObject()
                }
                reader.endArray()
              } else if (item == "library") {
                // Library
                reader.beginArray()
                while (reader.hasNext()) {
                  reader.beginObject()
                  var source: String? = null
                  var id: String? = null
                  var bookTitle: String? = null
                  var imageUrl: String? = null
                  var otherNames: String? = null
                  var genres: String? = null
                  var year: String? = null
                  var author: String? = null
                  var status: String? = null
                  var summary: String? = null

                  // Row id returned by saveSeries for this entry; null means its chapters are read
                  // but not stored.
                  var series: Long? = null

                  while (reader.hasNext()) {
                    val nx = reader.nextName()
                    val ne = reader.peek()
                    when (nx) {
                      "source" -> {
                        source = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "series_id" -> {
                        id = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "name" -> {
                        bookTitle = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "cover_url" -> {
                        imageUrl = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "alternate_names" -> {
                        otherNames = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "genres" -> {
                        genres = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "year" -> {
                        year = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "author" -> {
                        author = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "status" -> {
                        status = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          reader.nextString()
                        }
                      }
                      "summary" -> {
                        summary = if (ne == JsonToken.NULL) {
                          reader.nextNull()
                          null
                        } else {
                          decodeText(reader.nextString())
                        }
                      }
                      "chapters" -> {

                        // The series is saved when the chapters key is reached, so source,
                        // series_id and name must come before chapters in the object, which is the
                        // order the backup writes them in. Fields that appear after chapters do
                        // not reach the saved series.
                        if (source != null && id != null && bookTitle != null) {
                          val item = SeriesBean(source, true, id, bookTitle, imageUrl, otherNames, genres, year, author, status, summary)
                          series = readingDb?.saveSeries(item)
                        } else {
                          series = null
                        }

                        reader.beginArray()

                        while (reader.hasNext()) {
                          reader.beginObject()
                          var chapterId: String? = null
                          var num: String? = null
                          var date: String? = null
                          var read = false
                          var text: String? = null
                          while (reader.hasNext()) {
                            val nxc = reader.nextName()
                            val nec = reader.peek()
                            when (nxc) {
                              "chapter_id" -> {
                                chapterId = if (nec == JsonToken.NULL) {
                                  reader.nextNull()
                                  null
                                } else {
                                  reader.nextString()
                                }
                              }
                              "num" -> {
                                num = if (nec == JsonToken.NULL) {
                                  reader.nextNull()
                                  null
                                } else {
                                  reader.nextString()
                                }
                              }
                              "date" -> {
                                date = if (nec == JsonToken.NULL) {
                                  reader.nextNull()
                                  null
                                } else {
                                  reader.nextString()
                                }
                              }
                              "read" -> {
                                read = if (nec == JsonToken.NULL) {
                                  reader.nextNull()
                                  false
                                } else {
                                  reader.nextBoolean()
                                }
                              }
                              "text" -> {
                                text = if (nec == JsonToken.NULL) {
                                  reader.nextNull()
                                  null
                                } else {
                                  decodeText(reader.nextString())
                                }
                              }
                              else -> reader.skipValue()
                            }
                          }

                          // A chapter is kept only when its series was saved and it has an id, a
                          // number and text; date may be null.
                          if (series != null && chapterId != null && num != null && text != null) {
                            val chapter = ChapterBean(chapterId, num, date, -1, read)
                            readingDb?.saveChapterText(series, chapter, text)
                          }

                          reader.endObject()
                        }

                        reader.endArray()

                      }
                      else -> reader.skipValue()
                    }
                  }
                  reader.endObject()
                }
                reader.endArray()
              } else {
                // Unknown database sections are skipped whole.
                reader.skipValue()
              }
            }

            reader.endObject()

          } else {
            // Unknown top-level keys are skipped, so a file with extra sections still restores.
            reader.skipValue()
          }
        }
        reader.endObject()
      } catch (e: Exception) {
        Log.e("Rabone", e.message.toString(), e)
        // Reading stops at the first exception; anything already committed or inserted before it
        // remains.
        failed = true
      } finally {
        // The reader is closed in finally on both success and failure.
        reader?.close()
      }
    }

    override fun onPostExecute(result: Unit?) {
      super.onPostExecute(result)
      progressDialog?.dismissSafely()
      if (failed && context is Activity && !context.isFinishing) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(R.string.setting_restore)
        builder.setMessage(R.string.label_error_restore)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.show()
      }
      // The activity is closed only after a whole restore. The "request_activity_restart" extra
      // tells the caller to reload with the restored state.
      if (!failed && context is Activity && !context.isFinishing) {
        val intent = Intent()
        intent.putExtra("request_activity_restart", true)
        context.setResult(Activity.RESULT_OK, intent)
        context.finish()
      }
    }

  }

  /**
   * Only defers to the superclass; no state is rebuilt here.
   */
  override fun onConfigurationChanged(newConfig: Configuration) {
    super.onConfigurationChanged(newConfig)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Defaults are written only for keys not yet present, so values the user has set are kept.
    val sharedPreferences = PreferenceHelper.getDefaultSharedPreferences(this)
    val editor = sharedPreferences.edit()

    if (!sharedPreferences.contains("setting_night_mode3"))
      editor.putString("setting_night_mode3", "D")
    if (!sharedPreferences.contains("setting_start_screen"))
      editor.putString("setting_start_screen", "S")
    if (!sharedPreferences.contains("setting_check_new_version"))
      editor.putBoolean("setting_check_new_version", true)
    if (!sharedPreferences.contains("setting_viewer_restore_position"))
      editor.putBoolean("setting_viewer_restore_position", true)
    if (!sharedPreferences.contains("setting_viewer_double_tap_top"))
      editor.putBoolean("setting_viewer_double_tap_top", true)

    // commit is synchronous, so the fragment created below already sees these defaults.
    editor.commit()

    val fm = supportFragmentManager
    val ft = fm.beginTransaction()
    val bundle = Bundle()
    // The root key argument is null; SettingsFragment loads all of R.xml.settings regardless.
    bundle.putString("com.anggrayudi.materialpreference.PreferenceFragmentMaterial.PREFERENCE_ROOT", null)
    val fg = SettingsFragment()
    fg.arguments = bundle
    // Each onCreate, re-creation included, replaces whatever the content container holds with a
    // fresh fragment tagged "Settings".
    ft.replace(android.R.id.content, fg, "Settings")
    ft.commit()

    if (supportActionBar != null) {
      supportActionBar!!.setDisplayHomeAsUpEnabled(true)
      supportActionBar!!.setTitle(R.string.app_name)
      supportActionBar!!.setSubtitle(R.string.nav_settings)
      // resources.getColor(id) reads the toolbar color from the app resources without applying a
      // theme.
      supportActionBar!!.setBackgroundDrawable(ColorDrawable(resources.getColor(R.color.colorToolbar)))
    }

  }

  /**
   * Builds the same rootless SettingsFragment as onCreate. The rootKey passed in is not used, so
   * every request receives the full tree.
   */
  public override fun onBuildPreferenceFragment(rootKey: String?): PreferenceFragmentMaterial {
    val bundle = Bundle()
    bundle.putString("com.anggrayudi.materialpreference.PreferenceFragmentMaterial.PREFERENCE_ROOT", null)
    val fragment = SettingsFragment()
    fragment.arguments = bundle
    return fragment
  }

  override fun onBackPressed() {
    // Back closes the settings screen directly instead of popping fragment entries.
    finish()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    when (item.itemId) {
      android.R.id.home -> {
        // Up in the action bar also finishes the activity; other items return false without
        // reaching the superclass.
        finish()
        return true
      }
    }
    return false
  }

  override fun onBackStackChanged() {
    // Any change to the fragment back stack closes the activity.
    finish()
  }

}
