/*
 * Enum of flag values that can be combined in one int bit mask.
 */
package unnamed;

public enum CacheControl
{
    NO_CACHE(1),
    NO_STORE(2);

    public final int value;

    CacheControl(int value)
    {
        this.value = value;
    }

    /**
     * Tests only the NO_CACHE bit: value 2 allows caching, while 1 or 3 does not.
     */
    public static boolean isCacheAllowed(int value) {
        return (value & NO_CACHE.value) == 0;
    }

}
