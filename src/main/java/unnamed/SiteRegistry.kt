/*
 * Lazily creates one Site per known source id and caches it in a shared map, so repeated lookups
 * of a name return the same instance.
 */
package unnamed

class SiteRegistry {
    companion object Factory {
        /**
         * JvmField exposes the cache as a plain static field to Java callers.
         */
        @JvmField
        val instances: MutableMap<String, Site?> = mutableMapOf()

        /**
         * Unknown names are never stored, so they return null and repeat the match on every later
         * call.
         */
        fun getOrCreate(name: String): Site? {
            // Checks the key rather than the value, so an entry stored as null is kept and not
            // rebuilt.
            if (!instances.containsKey(name)) {
                when (name) {
                    NovelPlanetSource.sourceId -> instances[name] = NovelPlanetSource()
                    ReadLightNovelSource.sourceId -> instances[name] = ReadLightNovelSource()
                    ScanMangaSource.sourceId -> instances[name] = ScanMangaSource()
                    WuxiaWorldSource.sourceId -> instances[name] = WuxiaWorldSource()
                    BakaNovelSource.sourceId -> instances[name] = BakaNovelSource()
                    SkyNovelsSource.sourceId -> instances[name] = SkyNovelsSource()
                    NeumangaSource.sourceId -> instances[name] = NeumangaSource()
                    WuxiaWorldOnlineSource.sourceId -> instances[name] = WuxiaWorldOnlineSource()
                    BoxnovelSource.sourceId -> instances[name] = BoxnovelSource()
                    HakoSource.sourceId -> instances[name] = HakoSource()
                    NovelSpreadSource.sourceId -> instances[name] = NovelSpreadSource()
                    ReadTopNovelsSource.sourceId -> instances[name] = ReadTopNovelsSource()
                    WuxiaNovelsSource.sourceId -> instances[name] = WuxiaNovelsSource()
                }
            }

            return instances[name]
        }
    }
}
