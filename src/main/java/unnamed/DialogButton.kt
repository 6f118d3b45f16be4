/*
 * Dialog buttons, each carrying a fixed integer code from 0 to 2.
 */
package unnamed

enum class DialogButton(val value: Int) {
    POSITIVE(0), NEGATIVE(1), NEUTRAL(2);

    companion object {}
}
