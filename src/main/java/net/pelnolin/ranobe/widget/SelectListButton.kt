/*
 * Button that shows the label of a chosen SearchOption and, on click, opens a single-choice dialog
 * over the options given to setOptions. A tap in the dialog only updates a two-item buffer of
 * value and label. OK copies that buffer into currentValue and the button text, Reset applies the
 * first option, and Cancel leaves both as they were. onSaveInstanceState and
 * onRestoreInstanceState carry the value and text across recreation through SavedState.
 */
package net.pelnolin.ranobe.widget

import android.content.Context
import android.content.DialogInterface
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import java.util.ArrayList
import java.util.Arrays
import net.pelnolin.ranobe.R
import unnamed.SearchOption

class SelectListButton : AppCompatButton {

    private var titleResId: Int = 0

    var currentValue: String? = null
        private set
    private var options: List<SearchOption>? = null

    /**
     * The dialog listener is set through super because this class's own setOnClickListener throws.
     */
    @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.buttonStyle) : super(context, attrs, defStyleAttr) {
        maxLines = 1
        ellipsize = TextUtils.TruncateAt.END
        super.setOnClickListener(DialogOpenListener())
    }

    /**
     * An empty list is ignored, keeping any earlier options and title. restoreValue true selects
     * the first option; false leaves nothing selected and the label empty.
     */
    fun setOptions(optionList: List<SearchOption>, restoreValue: Boolean, titleResId: Int) {
        if (!optionList.isEmpty()) {
            options = optionList
            if (restoreValue) {
                currentValue = optionList[0].value
                text = optionList[0].text
            } else {
                currentValue = null
                text = ""
            }
            this.titleResId = titleResId
        }
    }

    /** The options as pairs of value and label. */
    @JvmName("setOptionPairs")
    fun setOptions(optionList: List<Pair<String, String>>, restoreValue: Boolean, titleResId: Int) =
        setOptions(optionList.map { SearchOption(it.first, it.second) }, restoreValue, titleResId)

    override fun onRestoreInstanceState(state: Parcelable?) {
        if (state == null) {
            return
        }
        if (state is SavedState) {
            val ss = state
            super.onRestoreInstanceState(ss.superState)
            currentValue = ss.value
            text = ss.text
        } else {
            super.onRestoreInstanceState(state)
        }
    }

    override fun onSaveInstanceState(): Parcelable? {
        val superState = super.onSaveInstanceState()
        val ss = SavedState(superState)

        ss.value = currentValue
        ss.text = text.toString()

        return ss
    }


    /**
     * Throwing keeps the dialog listener from being replaced.
     */
    override fun setOnClickListener(l: View.OnClickListener?) {
        throw UnsupportedOperationException()
    }

    /**
     * Fields are written value then text, and must be read back in that same order.
     */
    class SavedState : View.BaseSavedState {
        var value: String? = null
        var text: String? = null

        constructor(superState: Parcelable) : super(superState)

        override fun writeToParcel(out: Parcel, flags: Int) {
            super.writeToParcel(out, flags)
            out.writeString(this.value)
            out.writeString(this.text)
        }

        private constructor(`in`: Parcel) : super(`in`) {
            this.value = `in`.readString()
            this.text = `in`.readString()
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<SelectListButton.SavedState> = object : Parcelable.Creator<SelectListButton.SavedState> {
                override fun createFromParcel(`in`: Parcel): SelectListButton.SavedState {
                    return SelectListButton.SavedState(`in`)
                }

                override fun newArray(size: Int): Array<SelectListButton.SavedState?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    private inner class DialogOpenListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Without options, a click does nothing.
            val options = options?:return
            val optionNames = ArrayList<String>(options.size)
            var checkedItem = -1
            // Pending choice as [value, label], starting from the current one. Arrays.asList gives
            // a fixed-size list, but its elements can be set, which the tap listener does.
            val buffer = Arrays.asList(this@SelectListButton.currentValue, this@SelectListButton.text.toString())


            var index = 0
            for (option in options) {
                optionNames.add(option.text)
                // Preselects the option whose value matches; with no match, checkedItem stays -1
                // and no item is checked.
                if (option.value == currentValue) {
                    checkedItem = index
                }
                index++
            }

            val items = optionNames.toTypedArray()


            // Listener roles: 2 applies item taps to the buffer, 0 resets to the first option, and
            // 1 applies the buffer on OK.
            val builder = AlertDialog.Builder(context).setTitle(titleResId)
                    .setSingleChoiceItems(items, checkedItem, ChoiceClickListener(2, buffer, options))
                    .setNegativeButton(android.R.string.cancel, null)
                    .setNeutralButton(R.string.button_reset, ChoiceClickListener(0, options, this))
                    .setPositiveButton(android.R.string.ok, ChoiceClickListener(1, buffer, this))

            builder.show()
        }


        /**
         * which picks the role; data and source mean different things in each role, as cast in
         * each branch.
         */
        protected inner class ChoiceClickListener(private val which: Int, private val data: Any, private val source: Any) : DialogInterface.OnClickListener {
            @Suppress("UNCHECKED_CAST")
            override fun onClick(dialog: DialogInterface, index: Int) {
                when(which) {
                    0 -> {
                        val options = data as List<SearchOption>
                        currentValue = options[0].value
                        this@SelectListButton.setText(options[0].text)
                    }
                    1 -> {
                        val buffer = this.data as List<CharSequence>
                        currentValue = buffer[0] as String?
                        this@SelectListButton.setText(buffer[1])
                    }
                    // Example: with options (a, A) and (b, B) and current value a, tapping the
                    // second sets the buffer to [b, B], and OK then makes currentValue b and the
                    // text B.
                    2 -> {
                        val buffer = this.data as MutableList<Any>
                        val option = (source as List<SearchOption>)[index]
                        buffer[0] = option.value
                        buffer[1] = option.text
                    }
                    else -> throw NullPointerException()
                }
            }

        }

    }
}
