/*
 * Declares an internal class whose companion object has no members.
 */
package unnamed

internal class CompanionHolder {
    companion object{
    }
}
