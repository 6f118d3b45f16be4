/*
 * Holds one shared instance with a concurrent string-to-string map of versions, plus a constant
 * VersionInfo entry.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public class LibraryVersionManager {
    public static final VersionInfo LIBRARY_VERSION = new VersionInfo("LibraryVersion", "");
    public static LibraryVersionManager instance = new LibraryVersionManager();
    public ConcurrentHashMap<String, String> versions = new ConcurrentHashMap<>();
}
