package sites

import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import kotlin.concurrent.thread

/**
 * Stands in for the web sites the app reads (its sources, the update check, Google Drive): one
 * local server on 127.0.0.1, ports 80 and 443 (and 8080 for scan-manga's images), that answers
 * every host in the page structure its source parses, built from [Library]. The JVM settings
 * jdk.net.hosts.file (stubs/sites/hosts) and javax.net.ssl.trustStore (stubs/sites/stand-in-trust.p12)
 * point the hosts here; the app itself is not changed for it.
 *
 * Run on its own: `mvn -B -q test-compile exec:java -Dexec.mainClass=sites.StandInSitesKt
 * -Dexec.classpathScope=test` (as root, for ports 80/443), or [StandInSites.start] from tests.
 *
 * Its certificate (stand-in.p12, password "changeit", valid 100 years, one SAN per host of the
 * hosts file) and the trust store holding it (stand-in-trust.p12) were made with:
 * `keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 36500 -dname "CN=stand-in sites"
 * -ext SAN=dns:boxnovel.com,dns:... -keystore stand-in.p12 -storetype PKCS12 -storepass changeit`, then
 * `keytool -exportcert` and `keytool -importcert -keystore stand-in-trust.p12`.
 */
object StandInSites {
    class Reply(val status: Int, val type: String, val body: ByteArray, val headers: Map<String, String> = emptyMap())

    class Request(val method: String, val host: String, val path: String, val query: Map<String, String>, val body: String) {
        /** The path's non-empty segments, so "//x/y/" is [x, y]. */
        val segments = path.split('/').filter { it.isNotEmpty() }
    }

    /**
     * Starts the servers once per JVM; later calls do nothing. The mark is a system property, as
     * each Robolectric sandbox loads this class anew.
     */
    @Synchronized
    fun start() {
        if (System.getProperty("standin.started") != null) return
        val address = InetAddress.getByAddress(byteArrayOf(127, 0, 0, 1))
        serve(ServerSocket(80, 50, address))
        serve(ServerSocket(8080, 50, address))
        serve(sslContext().serverSocketFactory.createServerSocket(443, 50, address))
        System.setProperty("standin.started", "true")
    }

    private fun sslContext(): SSLContext {
        val file = File(System.getProperty("standin.keystore") ?: "stubs/sites/stand-in.p12")
        val password = "changeit".toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        file.inputStream().use { keyStore.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore, password)
        return SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) }
    }

    private fun serve(server: ServerSocket) = thread(isDaemon = true, name = "stand-in:${server.localPort}") {
        while (true) {
            val socket = server.accept()
            thread(isDaemon = true) { socket.use { connection(it) } }
        }
    }

    private fun readLine(input: InputStream): String? {
        val line = StringBuilder()
        while (true) {
            val b = input.read()
            if (b < 0) return if (line.isEmpty()) null else line.toString()
            if (b == '\n'.code) return line.toString().trimEnd('\r')
            line.append(b.toChar())
        }
    }

    /**
     * Plain HTTP/1.1 by hand, not com.sun.net.httpserver: that one cannot take a request target
     * such as "//popular-novel" (readtopnovels' paths), which parses as an authority.
     */
    private fun connection(socket: Socket) {
        val input = BufferedInputStream(socket.getInputStream())
        val output = socket.getOutputStream()
        while (true) {
            val requestLine = readLine(input) ?: return
            if (requestLine.isBlank()) continue
            val parts = requestLine.split(' ')
            val headers = mutableMapOf<String, String>()
            while (true) {
                val line = readLine(input) ?: return
                if (line.isEmpty()) break
                headers[line.substringBefore(':').trim().lowercase()] = line.substringAfter(':').trim()
            }
            // Only a Content-Length body is read. A chunked request body, which HTTP/1.1 servers
            // accept, is not decoded here: its bytes stay in the stream and are read as the next
            // request line.
            val length = headers["content-length"]?.toIntOrNull() ?: 0
            val body = ByteArray(length)
            var read = 0
            while (read < length) {
                val n = input.read(body, read, length - read)
                if (n < 0) return
                read += n
            }
            val target = parts.getOrElse(1) { "/" }
            val reply = try {
                val query = target.substringAfter('?', "").split('&').filter { it.isNotEmpty() }.associate {
                    URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
                }
                route(Request(parts[0], (headers["host"] ?: "").substringBefore(':'), target.substringBefore('?'), query, body.toString(Charsets.UTF_8)))
            } catch (e: Exception) {
                Reply(500, "text/plain", e.toString().toByteArray())
            } ?: Reply(404, "text/html", "<html><body>Not found</body></html>".toByteArray())
            val head = StringBuilder("HTTP/1.1 ${reply.status} ${if (reply.status < 300) "OK" else if (reply.status < 400) "Found" else "Error"}\r\n")
            head.append("Content-Type: ${reply.type}\r\nContent-Length: ${reply.body.size}\r\n")
            reply.headers.forEach { (k, v) -> head.append("$k: $v\r\n") }
            head.append("\r\n")
            output.write(head.toString().toByteArray(Charsets.ISO_8859_1))
            output.write(reply.body)
            output.flush()
            if (headers["connection"].equals("close", ignoreCase = true)) return
        }
    }

    /** The page for a request, or null for 404; the host named by the system property standin.fail answers 503. */
    fun route(r: Request): Reply? {
        if (r.host == System.getProperty("standin.fail")) return Reply(503, "text/html", "<html><body>Service unavailable</body></html>".toByteArray())
        val last = r.segments.lastOrNull() ?: ""
        // Every path ending in .jpg or .png, on any host, gets the same 1x1 PNG labelled
        // image/png. The real sites serve each cover's own image.
        if (last.endsWith(".jpg") || last.endsWith(".png")) return Reply(200, "image/png", PNG)
        if (last.endsWith(".pdf")) return Reply(200, "application/pdf", PDF)
        return when (r.host) {
            "www.wuxiaworld.co" -> Pages.wuxiaWorld(r)
            "boxnovel.com" -> Pages.boxNovel(r)
            "novelplanet.com" -> Pages.novelPlanet(r)
            "drive.google.com" -> Pages.drive(r)
            "readtopnovels.com", "www.readtopnovels.com" -> Pages.readTopNovels(r, "https://readtopnovels.com/")
            "wuxianovels.org" -> Pages.readTopNovels(r, "https://wuxianovels.org/")
            "www.skynovels.net" -> Pages.skyNovels(r)
            "www.novelspread.com" -> Pages.novelSpread(r)
            "neumanga.tv" -> Pages.neumanga(r)
            "wuxiaworld.online" -> Pages.wuxiaWorldOnline(r)
            "ln.hako.re" -> Pages.hako(r)
            "www.bakanovel.com" -> Pages.bakaNovel(r)
            "www.scan-manga.com" -> Pages.scanManga(r)
            "www.readlightnovel.org" -> Pages.readLightNovel(r)
            "downloads.example" -> if (r.path == "/releases/net.pelnolin.ranobe.json") text(System.getProperty("standin.release") ?: Library.RELEASE_JSON, "application/json") else null
            else -> null
        }
    }

    fun text(s: String, type: String = "text/html; charset=utf-8") = Reply(200, type, s.toByteArray())
    fun html(body: String) = text("<!DOCTYPE html><html><head><title>stand-in</title></head><body>$body</body></html>")

    /** A 1x1 PNG, served for every cover. */
    private val PNG = java.util.Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

    /** A one-page PDF, served for every chapter file. */
    private val PDF = "%PDF-1.1\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n2 0 obj<</Type/Pages/Kids[3 0 R]/Count 1>>endobj\n3 0 obj<</Type/Page/Parent 2 0 R/MediaBox[0 0 200 200]>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n".toByteArray()
}

/** Runs the stand-in sites until the process is stopped. */
fun main() {
    StandInSites.start()
    println("stand-in sites listening on 127.0.0.1:80, :443 and :8080")
    Thread.currentThread().join()
}
