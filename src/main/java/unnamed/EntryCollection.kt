/*
 * A collection of Entry items that also allows lookup by position.
 */
package unnamed

interface EntryCollection : Collection<Entry> {

    operator fun get(index: Int): Entry

}
