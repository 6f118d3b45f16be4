package unnamed

import java.net.URL
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import org.jsoup.Jsoup
import org.jsoup.nodes.Document

/**
 * The one OkHttp client every page fetch goes through.
 */
object HttpClientHolder {
    // MainActivity gives it the network cache once the app has a context.
    @JvmStatic
    var client: OkHttpClient = OkHttpClient.Builder().build()
    /**
     * Returns the object itself, for callers that expect an instance accessor.
     */
    val instance get() = this
}

/**
 * A client of its own for file downloads, with the timeouts its builder sets, sharing the
 * connection pool of HttpClientHolder's client.
 */
class HttpClient(builder: HttpClientBuilder) {
    private val client = builder.builder.build()

    fun newCall(request: Request): Call = client.newCall(request)

    class HttpClientBuilder {
        // Copied from the client set at the time this builder is created, so a later replacement
        // of HttpClientHolder.client does not reach it.
        internal val builder = HttpClientHolder.client.newBuilder()

        fun connectTimeout(timeout: Long, unit: TimeUnit) = apply { builder.connectTimeout(timeout, unit) }
        fun readTimeout(timeout: Long, unit: TimeUnit) = apply { builder.readTimeout(timeout, unit) }
    }
}

/**
 * okhttp's Request.Builder with its headers open to callers (`builder.headers.add(...)`).
 */
object HttpRequest {
    class Builder {
        /**
         * Headers are kept apart and applied only in build(), so headers added after url() still
         * count.
         */
        val headers = Headers.Builder()
        private val builder = Request.Builder()

        fun url(url: String?) = apply { builder.url(url) }
        fun url(url: HttpUrl) = apply { builder.url(url) }
        fun url(url: URL) = apply { builder.url(url) }
        fun addHeader(name: String, value: String) = apply { headers.add(name, value) }
        fun header(name: String, value: String) = apply { headers.set(name, value) }
        fun get() = apply { builder.get() }
        fun post(body: RequestBody) = apply { builder.post(body) }
        fun method(method: String, body: RequestBody?) = apply { builder.method(method, body) }
        /**
         * Any headers set on the inner builder are replaced by the current contents of headers.
         */
        fun build(): Request = builder.headers(headers.build()).build()
    }
}

object HtmlParser {
    /**
     * A null html parses as an empty document instead of throwing.
     */
    fun parse(html: String?, baseUri: String): Document = Jsoup.parse(html ?: "", baseUri)
}

fun AppUtils.newRequestBuilder(url: String) = HttpRequest.Builder().url(url)

/** Adds the header to the builder's headers and makes the call with the given client. */
fun AppUtils.buildCall(headers: Headers.Builder, name: String, value: String, builder: HttpRequest.Builder, client: OkHttpClient): Call {
    // The header reaches the request only if headers is the same object as builder.headers, since
    // build() reads from that one.
    headers.add(name, value)
    return client.newCall(builder.build())
}

// The okhttp 4 spellings some files use, on okhttp 3's Response and HttpUrl.
val Response.body: ResponseBody get() = body()!!
val Response.code: Int get() = code()
/**
 * Gives null for a string that is not a valid http or https URL.
 */
fun String.toHttpUrlOrNull(): HttpUrl? = HttpUrl.parse(this)
