/*
 * Robolectric tests of the reader on a series kept in the library. Before each test, ReaderApp
 * stores chapters 1 to 3, launches the app, opens the series and reads index 1, the chapter with
 * id 2. Settings are changed through the options menu and its dialogs, then checked in the default
 * SharedPreferences and on the shown HtmlTextView. reopen pops back to the series screen and opens
 * the same chapter as a new ReadingFragment, so a kept setting is checked as a fresh reader reads
 * it. Its block runs while the series screen shows, before that reader exists.
 */
package unnamed

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.speech.tts.TextToSpeech
import android.os.Environment
import android.view.KeyEvent
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SeekBar
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import java.io.File
import net.pelnolin.ranobe.bean.ChapterBean
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowTextToSpeech
import org.sufficientlysecure.htmltextview.HtmlTextView

/** J11 (read a chapter) and J12 (the reader's settings), offline from the library. */
@RunWith(RobolectricTestRunner::class)
class ReaderTest {
    /**
     * The same default preferences the app reads; tests write settings here and check what the
     * dialogs stored.
     */
    private val prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
    private lateinit var activity: MainActivity
    private lateinit var reader: ReadingFragment

    @Before
    fun openReader() {
        ReaderApp.storeSeries()
        activity = ReaderApp.launch()
        // Index 1 is list position 2, so the reader opens chapter 2, whose text is "Text of
        // chapter 2".
        reader = ReaderApp.readChapter(activity, ReaderApp.openSeries(activity), 1)
    }

    private fun text() = reader.requireView().findViewById<HtmlTextView>(ResourceIds.htmlText)

    private fun menu(id: Int): Dialog {
        // clickMenuItem returns false if the options menu has no such item; the dialog it opens is
        // then the latest one.
        assertTrue(shadowOf(activity).clickMenuItem(id))
        return ShadowDialog.getLatestDialog()
    }

    /**
     * Each bar holds one channel from 0 to 255, the range Color.rgb takes in the checks.
     */
    private fun setBars(dialog: Dialog, red: Int, green: Int, blue: Int) {
        dialog.findViewById<DiscreteSeekBar>(ResourceIds.seekBarRed).progress = red
        dialog.findViewById<DiscreteSeekBar>(ResourceIds.seekBarGreen).progress = green
        dialog.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).progress = blue
    }

    private fun click(dialog: Dialog, which: Int) {
        (dialog as AlertDialog).getButton(which).performClick()
        // Waits for the close, so the button's effect on preferences and text is done before the
        // checks.
        ReaderApp.waitUntil("the dialog to close") { !dialog.isShowing }
    }

    /** Back to the series screen and the same chapter again. */
    private fun reopen(meanwhile: () -> Unit = {}) {
        activity.supportFragmentManager.popBackStackImmediate()
        ReaderApp.waitUntil("the series screen") { ReaderApp.shown(activity) is SeriesChaptersFragment }
        meanwhile()
        // Replaces the field because text() reads the fragment held here.
        reader = ReaderApp.readChapter(activity, ReaderApp.shown(activity) as SeriesChaptersFragment, 1)
    }

    @Test
    fun tappedChapterIsShownMarkedReadAndTheNextOneFollows() {
        assertEquals("Text of chapter 2", text().text.toString().trim())
        val db = ReadingDatabase(activity)
        // Only chapter 2 is flagged read, in the stored order 1, 2, 3.
        assertEquals(listOf(false, true, false), db.getSeriesChapters("boxnovel", "s1")!!.chapters.map { it.flagRead })

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_next))
        // The !== check waits for a new reader rather than passing on the one already shown.
        ReaderApp.waitUntil("the next chapter") { (ReaderApp.shown(activity) as? ReadingFragment)?.let { it !== reader && it.view != null } == true }
        reader = ReaderApp.shown(activity) as ReadingFragment
        assertEquals("Text of chapter 3", text().text.toString().trim())
    }

    @Test
    fun fontSizeIsAppliedAndKept() {
        val dialog = menu(R.id.action_font_size)
        val bar = dialog.findViewById<SeekBar>(ResourceIds.seekBarSize)
        // The bar holds the size minus 12 sp: the default 14 sp shows as 2, and progress 10 makes
        // 22 sp.
        assertEquals(14 - 12, bar.progress)
        bar.progress = 10
        // Setting progress in code reports fromUser false, so the listener is called by hand as a
        // drag would call it.
        shadowOf(bar).onSeekBarChangeListener.onProgressChanged(bar, 10, true)
        // textSize is in pixels; dividing by scaledDensity turns it back into sp.
        assertEquals(22f, text().textSize / text().resources.displayMetrics.scaledDensity, 0.01f)
        dialog.dismiss()
        ReaderApp.waitUntil("the dialog to close") { !dialog.isShowing }
        assertEquals(22, prefs.getInt("font_size_sp", 0))

        reopen()
        assertEquals(22f, text().textSize / text().resources.displayMetrics.scaledDensity, 0.01f)
    }

    @Test
    fun textColourIsAppliedKeptAndResetRestoresTheStyle() {
        // A size of 20 sp is stored first, so the reset below can be shown to keep it.
        prefs.edit().putInt("font_size_sp", 20).apply()
        var dialog = menu(R.id.action_font_color)
        setBars(dialog, 200, 10, 20)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        // Color.rgb packs the channels with full alpha, matching the int the positive button
        // stores.
        assertEquals(Color.rgb(200, 10, 20), prefs.getInt("text_color", 0))
        assertEquals(Color.rgb(200, 10, 20), text().currentTextColor)

        reopen()
        assertEquals(Color.rgb(200, 10, 20), text().currentTextColor)

        dialog = menu(R.id.action_font_color)
        click(dialog, DialogInterface.BUTTON_NEUTRAL)
        // The neutral button removes the key rather than storing a default colour.
        assertFalse(prefs.contains("text_color"))
        assertNotEquals(Color.rgb(200, 10, 20), text().currentTextColor)
        // The reset keeps the stored size.
        assertEquals(20f, text().textSize / text().resources.displayMetrics.scaledDensity, 0.01f)
    }

    @Test
    fun backgroundColourIsAppliedKeptAndCleared() {
        var dialog = menu(R.id.action_background_color)
        setBars(dialog, 250, 240, 200)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Color.rgb(250, 240, 200), prefs.getInt("background_color", 0))

        reopen()
        // After reopening, the stored colour is the text view's ColorDrawable background.
        assertEquals(Color.rgb(250, 240, 200), (text().background as ColorDrawable).color)

        dialog = menu(R.id.action_background_color)
        click(dialog, DialogInterface.BUTTON_NEUTRAL)
        assertFalse(prefs.contains("background_color"))
        // Clearing removes the background altogether.
        assertEquals(null, text().background)
    }

    @Test
    fun pictureFromTheBackgroundsFolderLiesBehindTheText() {
        // Backgrounds are looked for under Ranobe/backgrounds on external storage.
        val folder = File(Environment.getExternalStorageDirectory(), "Ranobe/backgrounds").apply { mkdirs() }
        File(folder, "paper.png").outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // A non-picture file next to the PNG must not keep the picture from being used.
        File(folder, "notes.txt").writeText("not a picture")
        // Reopened so that a fresh reader looks at the folder.
        reopen()
        assertNotNull(reader.requireView().findViewById<ImageView>(ResourceIds.imageViewBackground).drawable)
    }

    @Test
    fun fontFamilyIsAppliedAndKept() {
        val dialog = menu(R.id.action_font_family) as AlertDialog
        val list = dialog.listView
        // Position 1 of the font list is Serif.
        list.performItemClick(list, 1, 1)
        assertEquals("Serif", prefs.getString("font_family", null))
        // assertSame, since the reader uses the shared Typeface.SERIF object itself.
        assertSame(Typeface.SERIF, text().typeface)

        reopen()
        assertSame(Typeface.SERIF, text().typeface)
    }

    @Test
    fun readAloudUsesTheStoredSpeedAndHighlightColour() {
        var dialog = menu(R.id.action_tts_speech_rate)
        val bar = dialog.findViewById<SeekBar>(ResourceIds.seekBarSpeed)
        // The speed bar holds the rate minus 50: 100 shows as 50, and progress 70 stores 120.
        assertEquals(100 - 50, bar.progress)
        bar.progress = 70
        dialog.dismiss()
        ReaderApp.waitUntil("the dialog to close") { !dialog.isShowing }
        // The key is spelled tss_speed, unlike tts_text_color below.
        assertEquals(120, prefs.getInt("tss_speed", 0))

        dialog = menu(R.id.action_selection_color)
        setBars(dialog, 0, 255, 0)
        click(dialog, DialogInterface.BUTTON_POSITIVE)
        assertEquals(Color.rgb(0, 255, 0), prefs.getInt("tts_text_color", 0))

        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_tts_start))
        val tts: ShadowTextToSpeech = shadowOf(reader.tts)
        // The test reports SUCCESS to the engine's init listener itself, after which the reader
        // speaks the chapter.
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        assertEquals(listOf("Text of chapter 2"), tts.spokenTextList.map { it.trim() })

        dialog = menu(R.id.action_selection_color)
        click(dialog, DialogInterface.BUTTON_NEUTRAL)
        assertFalse(prefs.contains("tts_text_color"))
    }

    @Test
    fun highlightRunnablesMarkTheReadParagraphInTheStoredColour() {
        prefs.edit().putInt("tts_text_color", Color.RED).apply()
        val shown = text().text
        val helper = ReadingFragment.HighlightHelper()
        // Highlights characters 0 to 4 of the shown Spannable, end exclusive, in the stored
        // tts_text_color.
        SetHighlightRunnable(activity, shown, 0, 4, helper).run()
        val spans = (shown as android.text.Spanned).getSpans(0, shown.length, android.text.style.BackgroundColorSpan::class.java)
        assertEquals(listOf(Color.RED), spans.map { it.backgroundColor })
        assertEquals(0 to 4, shown.getSpanStart(spans[0]) to shown.getSpanEnd(spans[0]))
        // Removing leaves no background span on the text.
        RemoveHighlightRunnable(shown, helper).run()
        assertEquals(0, shown.getSpans(0, shown.length, android.text.style.BackgroundColorSpan::class.java).size)
    }

    @Test
    fun volumeKeysReachTheReader() {
        val down = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)
        // The reader takes volume-down, and the activity passes it on and reports it handled;
        // other keys, such as A, are left unhandled.
        assertTrue(reader.handleKeyEvent(down))
        assertTrue(activity.dispatchKeyEvent(down))
        assertFalse(reader.handleKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)))
    }

    @Test
    fun readingPositionIsRestoredOnlyWithTheSetting() {
        // 200 paragraphs give the scroll view room for 300 pixels.
        val long = (1..200).joinToString("") { "<p>Line $it of a long chapter</p>" }
        val db = ReadingDatabase(activity)
        val rowId = db.saveSeries(ReaderApp.series)!!
        // Stores the long text for chapter 2 of the same series.
        db.saveChapterText(rowId, ChapterBean("2", "Chapter 2", "2020-01-02", 0L), long)
        fun scrollY() = reader.requireView().findViewById<ScrollView>(ResourceIds.htmlScroll).scrollY

        reopen {
            // Set while the series screen shows, before the new reader reads the position and the
            // setting.
            db.setChapterPosition(true, "boxnovel", "s1", "2", 300)
            prefs.edit().putBoolean("setting_viewer_restore_position", false).apply()
        }
        assertEquals(0, scrollY())

        reopen {
            db.setChapterPosition(true, "boxnovel", "s1", "2", 300)
            prefs.edit().putBoolean("setting_viewer_restore_position", true).apply()
        }
        // With the setting on, the stored 300 is restored.
        assertEquals(300, scrollY())

        // Leaving the reader keeps where it was.
        reader.requireView().findViewById<ScrollView>(ResourceIds.htmlScroll).scrollTo(0, 120)
        reopen()
        // The scroll to 120 was saved when the reader was left, and the setting is still on.
        assertEquals(120, scrollY())
    }

    @Test
    fun doubleTapGoesToTheTopOnlyWithTheSetting() {
        val db = ReadingDatabase(activity)
        db.saveChapterText(db.saveSeries(ReaderApp.series)!!, ChapterBean("2", "Chapter 2", "2020-01-02", 0L),
                (1..200).joinToString("") { "<p>Line $it</p>" })
        reopen()
        val scroll = reader.requireView().findViewById<ScrollView>(ResourceIds.htmlScroll)
        fun doubleTap() {
            // Two down-up pairs at 0, 50, 150 and 200 ms; the second down comes 100 ms after the
            // first up, well inside Android's default double-tap timeout.
            for ((time, action) in listOf(0L to MotionEvent.ACTION_DOWN, 50L to MotionEvent.ACTION_UP, 150L to MotionEvent.ACTION_DOWN, 200L to MotionEvent.ACTION_UP)) {
                text().dispatchTouchEvent(MotionEvent.obtain(1000L, 1000L + time, action, 10f, 10f, 0))
            }
        }
        // The setting is changed while the reader is open, so the tap handler reads it at tap
        // time.
        prefs.edit().putBoolean("setting_viewer_double_tap_top", false).apply()
        scroll.scrollTo(0, 200)
        doubleTap()
        assertEquals(200, scroll.scrollY)

        prefs.edit().putBoolean("setting_viewer_double_tap_top", true).apply()
        doubleTap()
        assertEquals(0, scroll.scrollY)
    }
}
