/*
 * Declares a CompoundButton subclass that only forwards its constructors, plus ToggleGroup, which
 * makes the buttons added to it act like radio buttons: checking one unchecks and enables the
 * others and disables the checked one.
 */
package net.pelnolin.ranobe.widget

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.CompoundButton

class RanobeToggleButton : CompoundButton {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    class ToggleGroup {
        private val buttons: MutableList<CompoundButton> = ArrayList()

        private val checkedListener = object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {

                // Disabling the checked button keeps a click from toggling it off, so clicks
                // cannot leave the group with none checked; unchecking triggers nothing.
                if (isChecked) {
                    for (b in buttons) {
                        if (b !== buttonView) {
                            b.isChecked = false
                            b.isEnabled = true
                        }
                    }
                    buttonView.isEnabled = false
                }
            }

        }


        // Sets the group's listener, replacing any listener the button had. A button added already
        // checked is disabled, but other checked buttons in the group stay checked until the next
        // change.
        fun addButton(button: CompoundButton) {
            buttons.add(button)

            button.setOnCheckedChangeListener(checkedListener)
            if (button.isChecked) {
                button.isEnabled = false
            }
        }
    }
}
