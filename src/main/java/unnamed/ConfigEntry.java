package unnamed;

/**
 * Holds a key, its options and an int type. All fields are final, and none is checked, so any may
 * be null.
 */
public class ConfigEntry {

    /**
     * The identifier.
     */
    public final ConfigKey key;

    /**
     * The value.
     */
    public final ConfigOptions options;

    /**
     * The configuration type.
     */
    public final int type;

    /**
     * Instantiates a new configuration entry of type 0.
     *
     * @param key          the identifier
     * @param options      the value
     */
    public ConfigEntry(final ConfigKey key, final ConfigOptions options) {
        this(0, key, options);
    }

    /**
     * Instantiates a new configuration entry with the given configuration type.
     *
     * @param type         the type
     * @param key          the identifier
     * @param value        the value
     */
    public ConfigEntry(final int type, final ConfigKey key, final ConfigOptions value) {
        this.type = type;
        this.key = key;
        this.options = value;
    }
}
