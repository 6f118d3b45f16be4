/*
 * Read-only contract that exposes a single integer value property.
 */
package unnamed

interface IntValueSource {
    val value: Int
}
