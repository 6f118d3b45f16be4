package unnamed

class ReflectionRegistry {
    companion object Factory {
        /**
         * Shared mutable map with no locking; concurrent first lookups can create two instances.
         */
        @JvmField
        val instances: MutableMap<String, Site?> = mutableMapOf()

        /**
         * Instances are created lazily and cached by name, so repeated lookups return the same
         * object. An unknown name is never stored and yields null.
         */
        fun getOrCreate(name: String): Site? {
            if (!instances.containsKey(name)) {
                when (name) {
                    NovelPlanetSource.sourceKey -> instances[name] = NovelPlanetSource()
                    ThumbnailFragment.sourceId -> instances[name] = ThumbnailFragment()
                    LayoutFragment.sourceId -> instances[name] = LayoutFragment()
                    WuxiaWorldSource.siteId -> instances[name] = WuxiaWorldSource()
                    SizeFragment.sourceId -> instances[name] = SizeFragment()
                    SkyNovelsSource.sourceId -> instances[name] = SkyNovelsSource()
                    NeumangaSource.sourceKey -> instances[name] = NeumangaSource()
                    WuxiaWorldOnlineSource.sourceName -> instances[name] = WuxiaWorldOnlineSource()
                    BoxnovelSource.sourceId -> instances[name] = BoxnovelSource()
                    HakoSite.sourceKey -> instances[name] = HakoSite()
                    NovelSpreadSource.sourceId -> instances[name] = NovelSpreadSource()
                    ReadTopNovelsSource.sourceId -> instances[name] = ReadTopNovelsSource()
                    PreviewFragment.sourceId -> instances[name] = PreviewFragment()
                }
            }

            // A key mapped to null still counts as present, so it is returned as null without
            // retrying creation.
            return instances[name]
        }
    }
}
