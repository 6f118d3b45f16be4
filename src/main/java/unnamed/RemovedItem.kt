/*
 * Wraps one Item and shows it as the item's text inside Removed[...].
 */
package unnamed

class RemovedItem(val item: Item)
{
    override fun toString(): String
    {
        return "Removed[$item]"
    }
}
