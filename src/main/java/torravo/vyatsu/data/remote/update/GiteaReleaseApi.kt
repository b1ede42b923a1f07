/*
 * Fetches the latest release of a repository over HTTP and picks an APK asset from it.
 * latestRelease builds the releases/latest URL from baseUrl and repoPath, runs the call
 * synchronously and decodes the body with a Moshi adapter created once per instance.
 * apkDownloadUrl then searches the assets of the decoded release.
 */
package torravo.vyatsu.data.remote.update

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class GiteaReleaseApi(
    private val client: OkHttpClient,
    private val baseUrl: String = System.getProperty("vyatsu.releases") ?: "https://releases.example",
    private val repoPath: String = "example-owner/schedule-app"
) {
    private val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
    private val releaseAdapter = moshi.adapter(GiteaRelease::class.java)

    /**
     * Возвращает последний релиз репозитория,
     * или null, если сервер ответил HTTP 404.
     */
    suspend fun latestRelease(): GiteaRelease? {
        val url = "$baseUrl/api/v1/repos/$repoPath/releases/latest"
        val request = Request.Builder()
            .url(url)
            .get()
            .build()

        // use closes the response on every path, including the early null return and the thrown
        // IOExceptions.
        client.newCall(request).execute().use { response ->
            when {
                response.code == 404 -> return null
                !response.isSuccessful -> {
                    throw IOException("HTTP ${response.code} при запросе релиза")
                }
            }
            val body = response.body ?: throw IOException("Пустой ответ сервера")
            return releaseAdapter.fromJson(body.source())
        }
    }

    /**
     * Возвращает ссылку на скачивание первого .apk-ассета релиза.
     */
    fun apkDownloadUrl(release: GiteaRelease): String? =
        release.assets.firstOrNull { it.name?.endsWith(".apk", ignoreCase = true) == true }
            ?.browserDownloadUrl
}
