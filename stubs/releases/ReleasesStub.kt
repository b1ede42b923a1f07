// Stand-in for the Gitea releases API that the app updates itself from, used for runs and tests
// on machines where the real server can't be reached. It serves only what the app asks for:
//   GET /api/v1/repos/<owner>/<repo>/releases/latest  -> newest release as JSON, 404 if none
//   GET /download/<tag>/<file>                        -> the bytes of a release file
// Releases come from a folder with one sub-folder per tag (e.g. v2026.12.01/) holding the
// release's files and an optional notes.txt, whose text is the release body. The folder is read
// on every request, so a run can add a release while the stub is serving.
package stubs.releases

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.system.exitProcess

class ReleasesStub(private val releasesDir: File) {
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null
    private var baseUrl = ""

    /** Starts serving on 127.0.0.1 ([port] 0 picks a free one) and returns the base URL. */
    @Synchronized
    fun start(port: Int = 0): String {
        check(server == null) { "already started" }
        val srv = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "releases-stub").apply { isDaemon = true } }
        srv.executor = pool
        srv.createContext("/") { exchange -> exchange.use { handle(it) } }
        srv.start()
        server = srv
        executor = pool
        baseUrl = "http://127.0.0.1:${srv.address.port}"
        return baseUrl
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    private fun handle(exchange: HttpExchange) {
        // Split the raw path first so that an encoded "/" can't make up extra segments.
        val segments = exchange.requestURI.rawPath.orEmpty().removePrefix("/").split("/")
            .map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
        val isGet = exchange.requestMethod == "GET"
        when {
            isGet && segments.size == 7 && segments[0] == "api" && segments[1] == "v1" &&
                segments[2] == "repos" && segments[3].isNotEmpty() && segments[4].isNotEmpty() &&
                segments[5] == "releases" && segments[6] == "latest" -> latest(exchange)
            isGet && segments.size == 3 && segments[0] == "download" -> download(exchange, segments[1], segments[2])
            else -> notFound(exchange)
        }
    }

    private fun latest(exchange: HttpExchange) {
        val tagDir = releasesDir.listFiles { f -> f.isDirectory }.orEmpty()
            .maxWithOrNull(compareBy<File, List<Long>>(::compareVersions) { versionParts(it.name) }.thenBy { it.name })
            ?: return notFound(exchange)
        val tag = tagDir.name
        val notes = File(tagDir, NOTES)
        val body = if (notes.isFile) notes.readText(Charsets.UTF_8) else ""
        val assets = tagDir.listFiles { f -> f.isFile && f.name != NOTES }.orEmpty().sortedBy { it.name }
        val json = buildString {
            append("{\"tag_name\":").append(jsonString(tag))
            append(",\"name\":").append(jsonString(tag))
            append(",\"body\":").append(jsonString(body))
            append(",\"assets\":[")
            assets.forEachIndexed { i, f ->
                if (i > 0) append(',')
                append("{\"name\":").append(jsonString(f.name))
                append(",\"size\":").append(f.length())
                append(",\"browser_download_url\":")
                append(jsonString("$baseUrl/download/${urlSegment(tag)}/${urlSegment(f.name)}"))
                append('}')
            }
            append("]}")
        }
        send(exchange, 200, "application/json; charset=utf-8", json.toByteArray(Charsets.UTF_8))
    }

    private fun download(exchange: HttpExchange, tag: String, name: String) {
        if (!isPlainName(tag) || !isPlainName(name)) return notFound(exchange)
        val tagDir = File(releasesDir, tag)
        val file = File(tagDir, name)
        if (!file.isFile || file.canonicalFile.parentFile != tagDir.canonicalFile ||
            tagDir.canonicalFile.parentFile != releasesDir.canonicalFile
        ) return notFound(exchange)
        val length = file.length()
        exchange.responseHeaders.set("Content-Type", "application/octet-stream")
        // -1 means "no body" (Content-Length: 0); 0 would mean chunked.
        exchange.sendResponseHeaders(200, if (length == 0L) -1 else length)
        if (length > 0) file.inputStream().use { it.copyTo(exchange.responseBody) }
    }

    private fun notFound(exchange: HttpExchange) =
        send(exchange, 404, "application/json; charset=utf-8", "{\"message\":\"Not Found\"}".toByteArray())

    private fun send(exchange: HttpExchange, code: Int, contentType: String, bytes: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private companion object {
        const val NOTES = "notes.txt"

        // Same rule as the app: drop a leading v/V, compare numeric dot-separated parts,
        // a part that isn't a number counts as 0.
        fun versionParts(tag: String): List<Long> =
            tag.trimStart('v', 'V').split('.').map { it.toLongOrNull() ?: 0L }

        fun compareVersions(a: List<Long>, b: List<Long>): Int {
            for (i in 0 until maxOf(a.size, b.size)) {
                val c = a.getOrElse(i) { 0L }.compareTo(b.getOrElse(i) { 0L })
                if (c != 0) return c
            }
            return 0
        }

        fun isPlainName(s: String) =
            s.isNotEmpty() && s != "." && s != ".." && s.none { it == '/' || it == '\\' || it == '\u0000' }

        fun urlSegment(s: String): String = URLEncoder.encode(s, Charsets.UTF_8).replace("+", "%20")

        fun jsonString(s: String): String = buildString {
            append('"')
            for (c in s) when {
                c == '"' -> append("\\\"")
                c == '\\' -> append("\\\\")
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' || c == '\u2028' || c == '\u2029' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
            append('"')
        }
    }
}

/** Standalone: `ReleasesStubKt <releases folder> [port]`; prints the base URL and serves until killed. */
fun main(args: Array<String>) {
    if (args.isEmpty() || args.size > 2) {
        System.err.println("usage: ReleasesStubKt <releases folder> [port]")
        exitProcess(2)
    }
    val port = args.getOrNull(1)?.toIntOrNull() ?: if (args.size == 2) {
        System.err.println("bad port: ${args[1]}")
        exitProcess(2)
    } else 0
    val url = ReleasesStub(File(args[0])).start(port)
    println(url)
    System.out.flush()
    Thread.currentThread().join()
}
