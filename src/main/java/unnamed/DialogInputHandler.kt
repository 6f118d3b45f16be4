/*
 * When invoked, passes the stored dialog's input text, or "" if null, to the callback; the host
 * argument is unused.
 */
package unnamed

class DialogInputHandler constructor(
        val dialog: FragmentHost,
        val callback: Function2<FragmentHost, CharSequence, Unit>
) : UnaryFunction<FragmentHost, Unit> {
    override operator fun invoke(host: FragmentHost) {
        val field = dialog.getInputField()
        val input = field.text ?: ""
        callback.invoke(dialog, input)
    }
}
