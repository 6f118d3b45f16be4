/*
 * Asks the input method service to show the soft keyboard for one view, as a Runnable so it can be
 * posted to run later.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardRunnable implements Runnable {

    public final View view;

    public ShowKeyboardRunnable(final View view) {
        this.view = view;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.view, InputMethodManager.SHOW_IMPLICIT);
    }
}
