package unnamed

/** The request builder's url for a nullable address, as okhttp's Java API took it (null throws). */
fun HttpRequest.Builder.url(url: String?): HttpRequest.Builder = url(url!!)
