package torravo.vyatsu.data.remote

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit

/**
 * Blocking downloads from the university site; a non-2xx answer throws IOException.
 */
object VyatsuHttpClient {
    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()

    private fun execute(url: String): Response {
        val response = client.newCall(Request.Builder().url(url).build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw IOException("HTTP ${response.code} для $url")
        }
        return response
    }

    /**
     * The caller closes the stream, which also closes the response.
     */
    fun openStream(url: String): InputStream = execute(url).body!!.byteStream()

    /**
     * Runs on the IO dispatcher, since the schedule sync calls it from the main thread.
     */
    suspend fun getBytes(url: String): ByteArray = withContext(Dispatchers.IO) { execute(url).use { it.body!!.bytes() } }
}
