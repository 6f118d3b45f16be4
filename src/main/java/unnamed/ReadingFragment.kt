/*
 * Shows one chapter's HTML for reading and drives the reader's controls. onViewCreated reads the
 * arguments and loads the chapter file into either a WebView (when the HTML holds an img tag) or
 * an HtmlTextView inside a scroll view. It then applies the stored style and, after layout,
 * scrolls to the saved position. Menu items change chapter, open style dialogs whose listeners
 * write preferences and call back into this fragment, and start, pause, resume or stop text to
 * speech. Speech splits the shown text into paragraph ranges and queues each one as an utterance
 * whose id is its paragraph index; the range being spoken is highlighted. onPause stores the
 * scroll position, and onDestroyView shuts speech down and clears the view cache.
 */
package unnamed

import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.util.TypedValue
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.provider.FontRequest
import androidx.core.provider.FontsContractCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.doOnLayout
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import java.io.File
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import net.pelnolin.ranobe.MainActivity
import net.pelnolin.ranobe.R
import net.pelnolin.ranobe.bean.ChapterBean
import net.pelnolin.ranobe.bean.SeriesBean
import net.pelnolin.ranobe.bean.SeriesChaptersBean
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar
import org.sufficientlysecure.htmltextview.HtmlTextView

/**
 * The reader. OpenChapterTask opens it with the series ("series_param"), its chapters
 * ("chapters_param"), the chapter's index ("index_param"), the file holding the chapter's HTML text
 * ("text_file_param") and the stored reading position ("text_position").
 *
 * The text is shown in an HtmlTextView inside a scroll view, or in a WebView when it holds images.
 * The stored settings (font_family, font_size_sp, text_color, background_color, or else a picture
 * from Ranobe/backgrounds) are applied when the view is made; the menu changes them. Text to
 * speech reads the chapter paragraph by paragraph and highlights the paragraph being read
 * (tts_text_color) at the rate tss_speed (percent).
 */
class ReadingFragment : Fragment(), KeyEventHandler {

    /** Holds the span that marks the paragraph being read, so it can be removed again. */
    class HighlightHelper {
        var span: BackgroundColorSpan? = null
    }

    /**
     * Set in onViewCreated, before the touch listeners that use it are attached.
     */
    lateinit var mGestureDetector: GestureDetector
    /**
     * Null while speech is off. onCreateOptionsMenu treats a non-null engine as speaking, so both
     * stop paths shut the engine down and set this to null.
     */
    var tts: TextToSpeech? = null
    /**
     * Only meaningful while tts is set; it decides whether pause or resume is offered in the menu.
     */
    var isPaused = false

    private var series: SeriesBean? = null
    private var chapters: ArrayList<ChapterBean> = ArrayList()
    /**
     * Position of the shown chapter in chapters; previous, next and flings move relative to it.
     */
    private var index = 0
    /**
     * The HtmlTextView's own text after setText, or empty for WebView pages, which therefore give
     * speech no paragraphs.
     */
    private var text: CharSequence = ""
    private val highlightHelper = HighlightHelper()
    /**
     * Character ranges of the non-blank lines of text; a range's index in this list is its
     * utterance id.
     */
    private var paragraphs: List<IntRange> = emptyList()
    /**
     * Index of the paragraph the engine last started. Resume queues from here, so an interrupted
     * paragraph is read again from its beginning.
     */
    private var currentParagraph = 0
    /**
     * Maps ids to views found under this fragment's view; cleared in onDestroyView so a new view
     * is not served views from the old one.
     */
    private val viewCache = HashMap<Int, View?>()

    /**
     * Looks each id up once per view. It returns null without caching when there is no view or no
     * such id, so a later call tries again.
     */
    fun cachedViewById(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = this.view?.findViewById(id) ?: return null
            viewCache[id] = view
        }
        return view
    }

    private fun prefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireContext())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_reading, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws when the fragment was created without arguments.
        val args = requireArguments()
        // MainActivity.replaceFragment stores the series as a Parcelable and the chapters as a
        // Parcelable list.
        series = args.getParcelable("series_param")
        // Copied into a new ArrayList; without the argument the list stays empty, which hides both
        // previous and next.
        args.getParcelableArrayList<ChapterBean>("chapters_param")?.let { chapters = ArrayList(it) }
        index = args.getInt("index_param")
        // A missing path or a missing file gives empty text instead of an error.
        val html = args.getString("text_file_param")?.let { File(it).takeIf { f -> f.exists() }?.readText() } ?: ""

        mGestureDetector = GestureDetector(requireContext(), ReaderGestureListener())
        val htmlText = cachedViewById(ResourceIds.htmlText) as HtmlTextView
        val webView = cachedViewById(ResourceIds.htmlWebview) as WebView
        // The check ignores case, and any img tag sends the whole chapter to the WebView.
        if (html.contains("<img", true)) {
            // Pages with pictures go to the WebView, which loads them; it opens at the top.
            htmlText.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.webViewClient = ScrollToTopWebViewClient()
            webView.setOnTouchListener(GestureTouchListener(1, this))
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        } else {
            webView.visibility = View.GONE
            // Legacy mode separates block elements with blank lines, which splitParagraphs later
            // splits on.
            htmlText.setText(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY), TextView.BufferType.SPANNABLE)
            // The view keeps its own spannable copy; highlights are set on that copy.
            text = htmlText.text
            htmlText.setOnTouchListener(GestureTouchListener(0, this))
        }
        // Runs for both kinds of page, although it styles only the HtmlTextView and the background
        // image.
        applyStoredStyle()

        val position = args.getInt("text_position")
        // A position of 0 means nothing is stored, so no scroll is scheduled; the setting is on
        // unless turned off.
        if (prefs().getBoolean("setting_viewer_restore_position", true) && position > 0) {
            val scrollView = cachedViewById(ResourceIds.htmlScroll) as ScrollView
            // Once the text is laid out, so the scroll view can reach the position.
            scrollView.doOnLayout { scrollView.scrollTo(0, position) }
        }
    }

    /** Applies the stored size, colours, background and font to the text. */
    private fun applyStoredStyle() {
        val prefs = prefs()
        val htmlText = cachedViewById(ResourceIds.htmlText) as HtmlTextView
        // 14 sp when no size is stored.
        htmlText.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("font_size_sp", 14).toFloat())
        // contains() is checked first so that, with no stored colour, the colour from the layout
        // stays.
        if (prefs.contains("text_color")) {
            htmlText.setTextColor(prefs.getInt("text_color", Color.BLACK))
        }
        if (prefs.contains("background_color")) {
            htmlText.setBackgroundColor(prefs.getInt("background_color", Color.WHITE))
        } else {
            // Without a colour, a picture from Ranobe/backgrounds (the folder the settings name)
            // lies behind the text, one per chapter in turn.
            @Suppress("DEPRECATION")
            val images = File(File(Environment.getExternalStorageDirectory(), "Ranobe"), "backgrounds").listFiles(ImageFileFilter)
            if (images != null && images.isNotEmpty()) {
                // Floor modulo keeps the pick in range and cycles the pictures as chapters
                // advance: with 3 pictures, index 4 gives (4 % 3 + 3) % 3 = 1.
                val image = images[(index % images.size + images.size) % images.size]
                // A file that cannot be decoded gives null and leaves the background unchanged.
                BitmapFactory.decodeFile(image.absolutePath)?.let {
                    (cachedViewById(ResourceIds.imageViewBackground) as ImageView).setImageBitmap(it)
                }
            }
        }
        // "Sans-Serif" when no family is stored; setFontFamily matches it regardless of case.
        setFontFamily(prefs.getString("font_family", "Sans-Serif")!!)
    }

    /**
     * Shows the text in the named family: the system families directly, any other name as a
     * downloadable font, which FontLoadCallback applies (and stores) once it arrives.
     */
    fun setFontFamily(fontFamily: String) {
        // Returns quietly when the view is gone, for example when a font is chosen after the
        // screen has closed.
        val htmlText = cachedViewById(ResourceIds.htmlText) as HtmlTextView? ?: return
        // Lower-cased, so "Sans-Serif" from the settings and "sans-serif" both pick the built-in
        // face.
        when (fontFamily.lowercase()) {
            "sans-serif" -> htmlText.typeface = Typeface.SANS_SERIF
            "serif" -> htmlText.typeface = Typeface.SERIF
            "monospace" -> htmlText.typeface = Typeface.MONOSPACE
            else -> {
                // A downloadable font needs MainActivity for its callback; under any other host
                // the family is left as it is.
                val activity = activity as? MainActivity ?: return
                // Asks Google Play services' font provider for the family by name.
                val request = FontRequest("com.google.android.gms.fonts", "com.google.android.gms",
                        "name=$fontFamily", emptyList())
                // The callback is delivered through a main-thread handler, so it can update the
                // text view.
                FontsContractCompat.requestFont(activity, request, FontLoadCallback(activity, this, fontFamily), Handler(Looper.getMainLooper()))
            }
        }
    }

    /** Shows the text at the size the size bar points at while the size dialog is open. */
    fun updateTextToProgressValue(value: Int) {
        (cachedViewById(ResourceIds.htmlText) as HtmlTextView?)?.setTextSize(TypedValue.COMPLEX_UNIT_SP, value.toFloat())
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as? MainActivity ?: return
        activity.setSwipeRefreshEnabled(false)
        activity.supportActionBar?.title = series?.name
        // The subtitle is empty when the index is out of range.
        activity.supportActionBar?.subtitle = chapters.getOrNull(index)?.chapter
        // The screen stays on while reading.
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    override fun onPause() {
        super.onPause()
        // The scroll position is kept for the next time this chapter opens.
        val series = series ?: return
        // Nothing is stored when the chapter index is out of range or the scroll view is gone.
        val chapter = chapters.getOrNull(index) ?: return
        val scrollView = cachedViewById(ResourceIds.htmlScroll) as ScrollView? ?: return
        ReadingDatabase(requireContext()).setChapterPosition(series.offline, series.source, series.id, chapter.id, scrollView.scrollY)
    }

    override fun onDestroyView() {
        // Speech ends with the view: the highlight is removed, the engine is released, and the
        // keep-screen-on flag set in onResume is cleared.
        stopSpeaking()
        tts?.shutdown()
        tts = null
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onDestroyView()
        // Cleared after super, so the next view never gets views from this layout.
        viewCache.clear()
    }

    @Deprecated("Deprecated in Java")
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.reading_fragment, menu)
        // Previous and next show only when such a chapter exists; onOptionsItemSelected rebuilds
        // the menu after each action.
        menu.findItem(R.id.action_previous).isVisible = index > 0
        menu.findItem(R.id.action_next).isVisible = index + 1 < chapters.size
        // Start shows while speech is off; pause or resume shows by isPaused while it is on; stop
        // shows whenever it is on.
        val speaking = tts != null
        menu.findItem(R.id.action_tts_start).isVisible = !speaking
        menu.findItem(R.id.action_tts_pause).isVisible = speaking && !isPaused
        menu.findItem(R.id.action_tts_resume).isVisible = speaking && isPaused
        menu.findItem(R.id.action_tts_stop).isVisible = speaking
    }

    @Deprecated("Deprecated in Java")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_previous -> openChapter(index - 1)
            R.id.action_next -> openChapter(index + 1)
            R.id.action_font_family -> showFontFamilyDialog()
            R.id.action_font_size -> showFontSizeDialog()
            R.id.action_font_color -> showTextColorDialog()
            R.id.action_background_color -> showBackgroundColorDialog()
            R.id.action_selection_color -> showTtsColorDialog()
            R.id.action_tts_speech_rate -> showSpeedDialog()
            R.id.action_tts_start -> startSpeaking()
            // Pause stops the engine but keeps it and currentParagraph, so resume queues again
            // from that paragraph.
            R.id.action_tts_pause -> {
                isPaused = true
                prepareSeek()
            }
            R.id.action_tts_resume -> {
                isPaused = false
                applySeek()
            }
            R.id.action_tts_stop -> {
                stopSpeaking()
                tts?.shutdown()
                tts = null
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Rebuilds the menu so the speech and chapter items match the new state.
        activity?.invalidateOptionsMenu()
        return true
    }

    /** Opens another chapter of the series the way a tap on it does; out of range does nothing. */
    fun openChapter(i: Int) {
        val activity = activity as? MainActivity ?: return
        val series = series ?: return
        // Targets out of range, such as a fling past the last chapter, are ignored here, so
        // callers need not check.
        if (i < 0 || i >= chapters.size) return
        // Passes the whole chapter list, so the newly opened reader can again move back and
        // forward.
        OpenChapterTask(activity, SeriesChaptersBean(series, chapters), i).execute()
    }

    /** Volume keys scroll the text a page down or up. */
    override fun handleKeyEvent(event: KeyEvent): Boolean {
        val down = when (event.keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> true
            KeyEvent.KEYCODE_VOLUME_UP -> false
            else -> return false
        }
        // Both the press and the release of a volume key are consumed, so the system volume is
        // left alone; only the press scrolls.
        if (event.action == KeyEvent.ACTION_DOWN) {
            val scrollView = cachedViewById(ResourceIds.htmlScroll) as ScrollView? ?: return false
            scrollView.pageScroll(if (down) View.FOCUS_DOWN else View.FOCUS_UP)
        }
        return true
    }

    /** Double tap goes to the top (setting_viewer_double_tap_top); a sideways fling changes chapter. */
    inner class ReaderGestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * Returning true on down lets the detector go on to report double taps and flings.
         */
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onDoubleTap(e: MotionEvent): Boolean {
            // Both views are scrolled because only one of them is shown; with the setting off, the
            // tap is not consumed.
            if (!prefs().getBoolean("setting_viewer_double_tap_top", true)) return false
            (cachedViewById(ResourceIds.htmlScroll) as ScrollView?)?.scrollTo(0, 0)
            (cachedViewById(ResourceIds.htmlWebview) as WebView?)?.scrollTo(0, 0)
            return true
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling with no recorded start is ignored.
            val start = e1 ?: return false
            val dx = e2.x - start.x
            // The fling changes chapter only when it moves at least 200 px sideways and at least
            // twice as far sideways as up or down: dx -250 with dy 100 passes, while dx -250 with
            // dy 150 does not.
            if (abs(dx) < 200 || abs(dx) < 2 * abs(e2.y - start.y)) return false
            // A leftward fling (dx below 0) opens the next chapter; a rightward one opens the
            // previous chapter.
            openChapter(if (dx < 0) index + 1 else index - 1)
            return true
        }
    }

    private fun showFontFamilyDialog() {
        val fonts = resources.getStringArray(R.array.reader_fonts)
        // -1 when the stored family is not in the list, so no item starts checked.
        val checked = fonts.indexOfFirst { it.equals(prefs().getString("font_family", "Sans-Serif"), true) }
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_font_family)
                .setSingleChoiceItems(fonts, checked, FontSelectListener(fonts, checked, this))
                .show()
    }

    private fun showFontSizeDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_font_size, null, false)
        val seekBar = view.findViewById<SeekBar>(ResourceIds.seekBarSize)
        // The bar's 0 stands for 12 sp, so a stored 14 sp puts it at 2.
        seekBar.progress = prefs().getInt("font_size_sp", 14) - 12
        seekBar.setOnSeekBarChangeListener(ProgressOffsetListener(this))
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_font_size)
                .setView(view)
                .setOnDismissListener(FontSizeDismissListener(view, this))
                .show()
    }

    /** Sets the three bars of a colour dialog to the colour and shows their values. */
    private fun colorDialogView(color: Int): View {
        val view = layoutInflater.inflate(R.layout.dialog_color, null, false)
        // The three arrays run in parallel: index 0 is red, 1 is green and 2 is blue.
        val bars = intArrayOf(ResourceIds.seekBarRed, ResourceIds.seekBarGreen, ResourceIds.seekBarBlue)
        val labels = intArrayOf(ResourceIds.textViewRedProgress, ResourceIds.textViewGreenProgress, ResourceIds.textViewBlueProgress)
        // Only the three colour channels go to the bars; alpha is not edited.
        val values = intArrayOf(Color.red(color), Color.green(color), Color.blue(color))
        for (i in 0..2) {
            view.findViewById<DiscreteSeekBar>(bars[i]).progress = values[i]
            setProgressText(view.findViewById<TextView>(labels[i]), values[i])
        }
        return view
    }

    private fun showTextColorDialog() {
        val htmlText = cachedViewById(ResourceIds.htmlText) as HtmlTextView
        // With no stored colour, the dialog starts from the colour the text shows now.
        val view = colorDialogView(prefs().getInt("text_color", htmlText.currentTextColor))
        // The preview is the dialog layout's own view with the reader text's id. It is found on
        // the dialog view and not through the cache, which would return the reader's text.
        val preview = view.findViewById<HtmlTextView>(ResourceIds.htmlText)
        preview.setTextColor(prefs().getInt("text_color", htmlText.currentTextColor))
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarRed).setOnProgressChangeListener(TextColorRedListener(view))
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarGreen).setOnProgressChangeListener(TextColorGreenListener(view))
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).setOnProgressChangeListener(TextColorBlueListener(view))
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_text_color)
                .setView(view)
                .setPositiveButton(android.R.string.ok, SaveTextColorListener(view, this))
                .setNeutralButton(R.string.reader_reset_style, ApplyTextStyleListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    private fun showBackgroundColorDialog() {
        // White is the default when no background colour is stored.
        val view = colorDialogView(prefs().getInt("background_color", Color.WHITE))
        val preview = view.findViewById<HtmlTextView>(ResourceIds.htmlText)
        preview.setBackgroundColor(prefs().getInt("background_color", Color.WHITE))
        // The red bar's listener is written out here; green and blue use named listener classes.
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarRed).setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                // Changes not made by the user leave the label and the preview alone.
                if (!fromUser) return
                setProgressText(view.findViewById<TextView>(ResourceIds.textViewRedProgress), value)
                // The preview mixes the new red value with the current values of the other two
                // bars.
                preview.setBackgroundColor(Color.rgb(value, view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarGreen).progress,
                        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).progress))
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {}
            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {}
        })
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarGreen).setOnProgressChangeListener(BackgroundColorGreenListener(view))
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).setOnProgressChangeListener(BackgroundColorBlueListener(view))
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_background_color)
                .setView(view)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    val color = Color.rgb(view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarRed).progress,
                            view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarGreen).progress,
                            view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).progress)
                    // With a colour stored, applyStoredStyle uses it instead of a background
                    // picture from then on.
                    prefs().edit().putInt("background_color", color).apply()
                    (cachedViewById(ResourceIds.htmlText) as HtmlTextView).setBackgroundColor(color)
                }
                .setNeutralButton(R.string.reader_clear, ClearBackgroundListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    private fun showTtsColorDialog() {
        val colorHolder = ColorHolder()
        colorHolder.color = prefs().getInt("tts_text_color", 0xFFBAE1FF.toInt())
        val view = colorDialogView(colorHolder.color)
        // The sample shows its middle word highlighted in the colour being picked.
        val sample = SpannableString(getString(R.string.reader_tts_sample))
        // The highlight runs from after the first space up to the next space, or to the end: for
        // "a bc d" that is 2 until 4, covering "bc". With no space at all, the whole sample is
        // highlighted.
        val spanStart = sample.indexOf(' ') + 1
        val spanEnd = sample.indexOf(' ', spanStart).let { if (it < 0) sample.length else it }
        // Ref.ObjectRef gives the inline listener and the named listeners one shared slot for the
        // current span, which they can replace.
        val spanRef = Ref.ObjectRef<BackgroundColorSpan?>()
        spanRef.element = BackgroundColorSpan(colorHolder.color)
        sample.setSpan(spanRef.element, spanStart, spanEnd, 0)
        view.findViewById<HtmlTextView>(ResourceIds.htmlText).setText(sample, TextView.BufferType.SPANNABLE)
        // setText stores a copy, so the span is looked up again on the shown text; the listeners
        // must change that copy to change what is drawn.
        val shown = view.findViewById<HtmlTextView>(ResourceIds.htmlText).text
        spanRef.element = (shown as SpannableString).getSpans(0, shown.length, BackgroundColorSpan::class.java).firstOrNull()
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarRed).setOnProgressChangeListener(TtsColorRedListener(view, spanRef, colorHolder, spanStart, spanEnd, shown))
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarGreen).setOnProgressChangeListener(object : DiscreteSeekBar.OnProgressChangeListener {
            override fun onProgressChanged(seekBar: DiscreteSeekBar?, value: Int, fromUser: Boolean) {
                if (!fromUser) return
                setProgressText(view.findViewById<TextView>(ResourceIds.textViewGreenProgress), value)
                // When no span was found on the shown text, nothing is redrawn.
                val previous = spanRef.element ?: return
                colorHolder.color = Color.rgb(view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarRed).progress, value,
                        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).progress)
                // The old span is removed before the new one is set, so the word carries only one
                // highlight.
                shown.removeSpan(previous)
                spanRef.element = BackgroundColorSpan(colorHolder.color)
                shown.setSpan(spanRef.element, spanStart, spanEnd, 0)
            }

            override fun onStartTrackingTouch(seekBar: DiscreteSeekBar?) {}
            override fun onStopTrackingTouch(seekBar: DiscreteSeekBar?) {}
        })
        view.findViewById<DiscreteSeekBar>(ResourceIds.seekBarBlue).setOnProgressChangeListener(TtsColorBlueListener(view, spanRef, colorHolder, spanStart, spanEnd, shown))
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_tts_color)
                .setView(view)
                .setPositiveButton(android.R.string.ok, SaveTtsColorListener(view, this))
                .setNeutralButton(R.string.reader_clear, ClearTtsColorListener(this))
                .setNegativeButton(android.R.string.cancel, null)
                .show()
    }

    private fun showSpeedDialog() {
        val view = layoutInflater.inflate(R.layout.dialog_tts_speed, null, false)
        val seekBar = view.findViewById<SeekBar>(ResourceIds.seekBarSpeed)
        val listener = SpeedSeekListener(view, this)
        seekBar.setOnSeekBarChangeListener(listener)
        // Bar 0 stands for 50 percent, so the default rate of 100 puts the bar at 50.
        seekBar.progress = prefs().getInt("tss_speed", 100) - 50
        // setProgress calls the listener only when the value changes, which does not happen at 0,
        // so the listener is called once here to fill in the label.
        listener.onProgressChanged(seekBar, seekBar.progress, false)
        AlertDialog.Builder(requireContext())
                .setTitle(R.string.reader_tts_speed)
                .setView(view)
                .setOnDismissListener(SpeedDismissListener(view, this))
                .show()
    }

    /** Splits the text into paragraphs (runs of text between line breaks) to read one by one. */
    private fun splitParagraphs(): List<IntRange> {
        // Blank lines are skipped, so the ranges are not contiguous: "ab\n\ncd" gives 0..1 and
        // 4..5.
        val ranges = ArrayList<IntRange>()
        var start = 0
        val s = text.toString()
        while (start < s.length) {
            var end = s.indexOf('\n', start)
            if (end < 0) end = s.length
            if (s.substring(start, end).isNotBlank()) ranges.add(start until end)
            start = end + 1
        }
        return ranges
    }

    private fun startSpeaking() {
        val activity = activity as? MainActivity ?: return
        // Paragraphs are taken from the text when speech starts; a WebView page has empty text and
        // gives none.
        paragraphs = splitParagraphs()
        currentParagraph = 0
        isPaused = false
        // The init callback reads the tts field; if speech was stopped before the engine finished
        // starting, the field is null and nothing is set up.
        tts = TextToSpeech(activity) { status ->
            val engine = tts ?: return@TextToSpeech
            if (status != TextToSpeech.SUCCESS) {
                ChapterStore.showMessage(activity, R.string.reader_tts_error)
                return@TextToSpeech
            }
            // tss_speed is a percentage: 150 gives a rate of 1.5, where 1 is normal speed.
            engine.setSpeechRate(prefs().getInt("tss_speed", 100) / 100f)
            engine.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String) {
                    // Utterance ids are paragraph indexes, as applySeek assigns them.
                    val i = utteranceId.toInt()
                    val range = paragraphs.getOrNull(i) ?: return
                    currentParagraph = i
                    if (text is SpannableString) {
                        // Progress callbacks arrive off the main thread, so span changes go
                        // through runOnUiThread, with the old highlight removed first.
                        activity.runOnUiThread(RemoveHighlightRunnable(text, highlightHelper))
                        // The length is last + 1 - first, so the range 4..5 gives a length of 2.
                        activity.runOnUiThread(SetHighlightRunnable(activity, text, range.first, range.last + 1 - range.first, highlightHelper))
                    }
                }

                override fun onDone(utteranceId: String) {
                    // Only the end of the last paragraph clears the highlight; between paragraphs
                    // the next onStart replaces it.
                    if (text is SpannableString && utteranceId.toInt() == paragraphs.size - 1) {
                        activity.runOnUiThread(RemoveHighlightRunnable(text, highlightHelper))
                    }
                }

                @Deprecated("Deprecated in Java")
                override fun onError(utteranceId: String) {}
            })
            // Queues from currentParagraph, which is 0 on a fresh start.
            applySeek()
        }
    }

    /** Stops the voice and keeps the paragraph being read, to go on from it. */
    fun prepareSeek() {
        // stop() empties the engine's queue; currentParagraph stays at the paragraph that had
        // started.
        tts?.stop()
    }

    /** Queues the paragraphs from the current one on, at the current rate. */
    fun applySeek() {
        val engine = tts ?: return
        val s = text.toString()
        // QUEUE_ADD appends each paragraph in order after whatever is already queued.
        for (i in currentParagraph until paragraphs.size) {
            val range = paragraphs[i]
            engine.speak(s.substring(range.first, range.last + 1), TextToSpeech.QUEUE_ADD, null, i.toString())
        }
    }

    private fun stopSpeaking() {
        // Also removes the highlight directly, since this runs on the main thread, and clears the
        // pause flag.
        tts?.stop()
        (text as? SpannableString)?.let { RemoveHighlightRunnable(it, highlightHelper).run() }
        isPaused = false
    }

    companion object {
        /** Shows the chosen family; FontSelectListener calls this. A system family is stored at once. */
        fun applyFont(fragment: ReadingFragment, font: String) {
            val context = fragment.activity ?: return
            // Only the three system names are written here; other names are left to
            // FontLoadCallback, as setFontFamily describes.
            if (font.lowercase() in setOf("sans-serif", "serif", "monospace")) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("font_family", font).apply()
            }
            fragment.setFontFamily(font)
        }
    }
}
