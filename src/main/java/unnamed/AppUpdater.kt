package unnamed

import torravo.vyatsu.data.remote.update.GiteaRelease
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import com.squareup.moshi.JsonAdapter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Обновление приложения из релизов Gitea.
 *
 * Логика простая:
 *   1. [fetchLatestRelease] — ходит на `/api/v1/repos/…/releases/latest`,
 *      сравнивает текущую версию с тегом релиза.
 *      Если на сервере версия свежее — возвращает [QueryHolder].
 *   2. [downloadApk] — качает APK во внутренний кеш, репортит прогресс через updateState.
 *   3. [installApk] — открывает стандартную установку через FileProvider.
 *
 * Версии сравниваются по числовым частям, разделённым точками.
 */
class AppUpdater(
    private val context: Context,
    private val prefs: SettingsStore
) {
    val updateState: MutableUiState = UiStates.mutable(StateFlowInitial)
    val updateStateFlow: StateFlowView = StateFlowView(updateState)

    private val scope = Scopes.create(DispatcherHolder.dispatcher)
    private var downloadedFile: File? = null
    private var updateJob: Overlay? = null

    private var pendingUpdate: QueryHolder? = null

    private val httpClient = HttpClient(HttpConfig().apply {
        connectTimeout = Timeouts.fromSeconds(15L)
        readTimeout = Timeouts.fromSeconds(60L)
    })

    private val apiConfig = ApiConfig(httpClient)


    /**
     * Получает информацию о последнем релизе.
     * Возвращает [QueryHolder] если есть ДОСТУПНОЕ обновление, иначе null.
     * Эмитит статусы: Checking, LatestUpdate, Idle.
     */
    suspend fun fetchLatestRelease(): QueryHolder? {
        updateState.updateValue(null, Checking)

        val url = (apiConfig.baseUrl as String) + "/api/v1/repos/" + (apiConfig.repo as String) + "/releases/latest"
        val builder = ApiConfig(16)
        builder.url(url)
        builder.method("GET", null)
        val request = builder.build()
        val client = apiConfig.client as HttpClient
        val response = HttpCall(client, request).execute()
        val rel: GiteaRelease? = response.use { resp ->
            val code = resp.code
            if (code == 404) {
                null
            } else {
                if (!resp.isSuccessful) {
                    throw IOException("HTTP $code при запросе релиза")
                }
                val body = resp.body ?: throw IOException("Пустой ответ сервера")
                val adapter = apiConfig.adapter as JsonAdapter<*>
                val source = body.source()
                adapter.fromJson(Utf8JsonReader(source)) as GiteaRelease?
            }
        }
        if (rel == null) {
            updateState.updateValue(null, Idle)
            return null
        }

        val version = rel.version?.trimStart('v', 'V')
        if (version != null) {
            // Текущая версия приложения
            val current = "v2026.10.08".trimStart('v', 'V')
            val remoteParts = version.split('.').map { it.toLongOrNull() ?: 0L }
            val currentParts = current.split('.').map { it.toLongOrNull() ?: 0L }
            val count = maxOf(remoteParts.size, currentParts.size)
            for (i in 0 until count) {
                val remote = remoteParts.getOrElse(i) { 0L }
                val local = currentParts.getOrElse(i) { 0L }
                if (remote != local) {
                    if (remote > local) {
                        val apkAsset = rel.assets.find { it.name?.endsWith(".apk", ignoreCase = true) == true }
                        val apkUrl = apkAsset?.downloadUrl
                        if (apkUrl == null) {
                            Logger.log("В релизе $version нет APK-файла")
                            return null
                        }

                        val update = QueryHolder(version, apkUrl)
                        this.pendingUpdate = update
                        updateState.updateValue(null, LatestUpdate(version, rel.body))

                        return update
                    }
                    break
                }
            }
        }

        updateState.updateValue(null, Idle)
        return null
    }

    /**
     * Скачивает APK во внутренний кеш. Эмитит [Downloading] с прогрессом.
     * Возвращает скачанный файл; при ошибке HTTP бросает IOException.
     */
    fun downloadApk(update: QueryHolder): File? {
        updateState.updateValue(null, Downloading(null))

        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        val file = File(dir, "update-${update.version}.apk")
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IOException("Недопустимая версия релиза: ${update.version}")
        }

        // Удаляем старый если был
        downloadedFile?.delete()

        val builder = ApiConfig(16)
        builder.url(update.url)
        builder.method("GET", null)
        val request = builder.build()
        val req = HttpCall(httpClient, request).execute()

        req.use { resp ->
            if (!resp.isSuccessful) {
                throw IOException("HTTP ${resp.code} при скачивании")
            }
            val body = resp.body ?: throw IOException("Пустой ответ при скачивании")
            val total = body.contentLength()
            var downloaded = 0L

            body.source().inputStream().use { input ->
                FileOutputStream(file).use { out ->
                    val buffer = ByteArray(8 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read == -1) break
                        out.write(buffer, 0, read)
                        downloaded += read
                        if (total > 0) {
                            val progress = ((downloaded * 100) / total).toInt()
                            updateState.updateValue(null, Downloading(progress))
                        }
                    }
                }
            }
        }

        if (file.length() == 0L) {
            file.delete()
            Logger.log("Скачанный файл пуст")
            return null
        }


        downloadedFile = file

        updateState.updateValue(null, Ready)
        return file
    }
    /**
     * Обрабатывает ошибки, но НЕ перехватывает CancellationException.
     */
    fun reportError(e: Throwable) {
        if (e is CancellationException) throw e
        Log.e("AppUpdate", "Ошибка обновления", e)
        updateState.updateValue(null, Failed(e.message ?: "Неизвестная ошибка"))
    }

    /**
     * Показывает системный диалог установки, если приложению разрешено ставить пакеты.
     */
    fun installApk(file: File) {
        val ctx = context
        if (ctx.packageManager.canRequestPackageInstalls()) {
            val uri = FileProvider.getUriForFile(
                ctx,
                "${ctx.packageName}.fileprovider",
                file
            )
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = uri
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            runCatching { ctx.startActivity(intent) }.onFailure {
                Log.e("AppUpdate", "Не удалось запустить установку", it)
            }
        }
    }
}
