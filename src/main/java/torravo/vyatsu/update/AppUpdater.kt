/*
 * Checks a Gitea release feed for a newer version, downloads its APK into the app cache and hands
 * it to the system installer, publishing each stage through one UpdateState flow. The public entry
 * points checkForUpdate, downloadAndInstall and autoUpdateOnLaunch run through launchJob, which
 * cancels the previous job, runs the chain on an IO scope and turns thrown errors into Failed. The
 * chain is fetchLatestRelease, then downloadApk, then installApk; a step returns null to stop the
 * chain after it has set the state itself. pendingUpdate and downloadedFile carry results between
 * calls, so a later download or install can skip earlier steps.
 */
package torravo.vyatsu.update

import torravo.vyatsu.data.remote.update.GiteaRelease
import torravo.vyatsu.data.remote.update.GiteaReleaseApi
import torravo.vyatsu.domain.repository.PreferencesRepository
import android.net.Uri
import android.provider.Settings
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.content.FileProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit

/**
 * Обновление приложения из релизов Gitea.
 *
 * Логика простая:
 *   1. [fetchLatestRelease] — ходит на `/api/v1/repos/…/releases/latest`,
 *      сравнивает текущую версию с тегом релиза.
 *      Если на сервере версия свежее — возвращает [UpdateInfo].
 *   2. [downloadApk] — качает APK во внутренний кеш, репортит прогресс через updateState.
 *   3. [installApk] — открывает стандартную установку через FileProvider.
 *
 * Версии сравниваются по числовым частям, разделённым точками.
 */
class AppUpdater(
    private val context: Context,
    private val prefs: PreferencesRepository
) {
    /** Версия и ссылка на APK доступного обновления. */
    data class UpdateInfo(val version: String, val url: String)

    /**
     * Written by every step; observers should use [state], a read-only view of this same flow, so
     * both always show the same value.
     */
    val updateState: MutableStateFlow<UpdateState> = MutableStateFlow(UpdateState.Idle)
    val state: StateFlow<UpdateState> = updateState.asStateFlow()

    /**
     * SupervisorJob keeps one failed child from cancelling the scope, so later launches still run;
     * Dispatchers.IO suits the blocking OkHttp call and file writes in downloadApk.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Last APK that downloaded with a non-zero size; installDownloadedApk reuses it, and
     * downloadApk deletes the file it points to before fetching a new one.
     */
    private var downloadedFile: File? = null
    /**
     * Kept so the next launchJob call can cancel the chain that is still running.
     */
    private var updateJob: Job? = null

    /**
     * Set only when fetchLatestRelease finds a newer release with an APK; downloadAndInstall uses
     * it to skip a second network check.
     */
    private var pendingUpdate: UpdateInfo? = null

    /**
     * Shared by releaseApi and downloadApk; OkHttp applies the read timeout to each read, not to
     * the whole APK transfer.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(60L, TimeUnit.SECONDS)
        .build()

    private val releaseApi = GiteaReleaseApi(httpClient)

    /** Сохраняет выбор автообновлений. */
    fun setAutoEnabled(enabled: Boolean) {
        // Launched on the scope directly rather than through launchJob, so saving the setting does
        // not cancel a running check or download.
        scope.launch { prefs.setAutoUpdateEnabled(enabled) }
    }

    /**
     * Same check installApk makes before starting the installer; false means the user has not
     * allowed this app to install packages.
     */
    fun canRequestInstalls(): Boolean = context.packageManager.canRequestPackageInstalls()

    fun openUnknownSourcesSettings() {
        // The package: URI opens the settings page for this app; NEW_TASK is needed because the
        // stored context need not be an Activity.
        val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // If no activity can handle the intent, the failure is only logged and the state is left
        // unchanged.
        runCatching { context.startActivity(intent) }.onFailure { Log.e("AppUpdate", "Не удалось открыть настройки", it) }
    }

    /**
     * The returned UpdateInfo is discarded here; the outcome reaches callers only through
     * updateState and pendingUpdate.
     */
    fun checkForUpdate() = launchJob { fetchLatestRelease() }

    /** Скачивает найденное обновление (или сначала ищет его) и открывает установку. */
    fun downloadAndInstall() = launchJob {
        // Falls back to a fresh check when nothing is pending; a null from the check or the
        // download ends the chain with the state already set.
        val update = pendingUpdate ?: fetchLatestRelease()
        update?.let(::downloadApk)?.let(::installApk)
    }

    fun installDownloadedApk() {
        // Does nothing until an APK has been downloaded; runs on the caller's thread, not through
        // launchJob.
        downloadedFile?.let(::installApk)
    }

    /** При включённых автообновлениях при запуске проверяет, скачивает и предлагает установить новую версию. */
    fun autoUpdateOnLaunch() = launchJob {
        // Always asks the server, ignoring pendingUpdate; with auto-update off the job ends
        // without changing the state.
        if (prefs.autoUpdateEnabled()) fetchLatestRelease()?.let(::downloadApk)?.let(::installApk)
    }

    // One job at a time: a new request replaces the one still running.
    private fun launchJob(block: suspend () -> Unit) {
        // Replaces the previous chain; that job's CancellationException reaches reportError, which
        // rethrows it instead of reporting Failed.
        updateJob?.cancel()
        updateJob = scope.launch {
            try {
                block()
            } catch (e: Throwable) {
                // Any other error, for example an IOException from downloadApk, ends as
                // UpdateState.Failed with its message.
                reportError(e)
            }
        }
    }


    /**
     * Получает информацию о последнем релизе.
     * Возвращает [UpdateInfo] если есть ДОСТУПНОЕ обновление, иначе null.
     * Эмитит статусы: Checking, Available, UpToDate.
     */
    suspend fun fetchLatestRelease(): UpdateInfo? {
        updateState.value = UpdateState.Checking

        // Whatever makes latestRelease return null is reported as UpToDate, not as an error.
        val rel: GiteaRelease? = releaseApi.latestRelease()
        if (rel == null) {
            updateState.value = UpdateState.UpToDate
            return null
        }

        // Strips leading v or V so tags like v1.2 and 1.2 compare the same; a release with no
        // version falls through to UpToDate.
        val version = rel.version?.trimStart('v', 'V')
        if (version != null) {
            // Текущая версия приложения
            val current = "v2026.10.08".trimStart('v', 'V')
            // Non-numeric parts count as 0, so "1.2-beta" splits into "1" and "2-beta" and parses
            // as [1, 0].
            val remoteParts = version.split('.').map { it.toLongOrNull() ?: 0L }
            val currentParts = current.split('.').map { it.toLongOrNull() ?: 0L }
            // Missing trailing parts count as 0: remote 1.10 against current 1.9.2 gives [1,10]
            // and [1,9,2]; index 0 is equal, index 1 has 10 > 9, so the remote is newer; 1.2
            // against 1.2.0 is equal and ends as UpToDate.
            val count = maxOf(remoteParts.size, currentParts.size)
            for (i in 0 until count) {
                val remote = remoteParts.getOrElse(i) { 0L }
                val local = currentParts.getOrElse(i) { 0L }
                if (remote != local) {
                    if (remote > local) {
                        // First asset whose name ends in .apk, case-insensitively; any other
                        // assets are ignored.
                        val apkAsset = rel.assets.find { it.name?.endsWith(".apk", ignoreCase = true) == true }
                        val apkUrl = apkAsset?.browserDownloadUrl
                        // A newer release with no downloadable APK is reported as Failed rather
                        // than UpToDate.
                        if (apkUrl == null) {
                            Log.w("AppUpdate", "В релизе $version нет APK-файла")
                            updateState.value = UpdateState.Failed("В релизе $version нет APK-файла")
                            return null
                        }

                        val update = UpdateInfo(version, apkUrl)
                        this.pendingUpdate = update
                        updateState.value = UpdateState.Available(version, rel.body)

                        return update
                    }
                    // The first differing part decides: a smaller remote part means an older
                    // release, so the loop stops without offering it.
                    break
                }
            }
        }

        updateState.value = UpdateState.UpToDate
        return null
    }

    /**
     * Скачивает APK во внутренний кеш. Эмитит [Downloading] с прогрессом.
     * Возвращает скачанный файл; при ошибке HTTP бросает IOException.
     */
    fun downloadApk(update: UpdateInfo): File? {
        // Null progress marks the download as started before any bytes or size are known.
        updateState.value = UpdateState.Downloading(null)

        val dir = File(context.cacheDir, "updates").apply { mkdirs() }
        val file = File(dir, "update-${update.version}.apk")
        // The version comes from the server and becomes part of the file name; one containing
        // separators or .. could resolve outside the updates directory, so it is rejected.
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IOException("Недопустимая версия релиза: ${update.version}")
        }

        // Удаляем старый если был
        downloadedFile?.delete()

        val request = Request.Builder().url(update.url).get().build()

        // execute() blocks the IO thread; use closes the response even when the body throws.
        httpClient.newCall(request).execute().use { resp ->
            if (!resp.isSuccessful) {
                throw IOException("HTTP ${resp.code} при скачивании")
            }
            val body = resp.body ?: throw IOException("Пустой ответ при скачивании")
            // contentLength is -1 when the server sends no length; progress then stays at
            // Downloading(null) until the end.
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
                            // Integer percent: 3 MiB of 12 MiB gives 3·100/12 = 25; multiplying
                            // before dividing keeps small fractions from truncating to 0.
                            val progress = ((downloaded * 100) / total).toInt()
                            updateState.value = UpdateState.Downloading(progress)
                        }
                    }
                }
            }
        }

        // A zero-byte file cannot be installed, so it is deleted and reported as Failed; returning
        // null stops the install step.
        if (file.length() == 0L) {
            file.delete()
            Log.w("AppUpdate", "Скачанный файл пуст")
            updateState.value = UpdateState.Failed("Скачанный файл пуст")
            return null
        }


        // Recorded only after a download with a non-zero size completes.
        downloadedFile = file

        updateState.value = UpdateState.ReadyToInstall
        return file
    }
    /**
     * Обрабатывает ошибки, но НЕ перехватывает CancellationException.
     */
    fun reportError(e: Throwable) {
        // Rethrowing lets cancellation from launchJob or the scope end the job quietly instead of
        // showing a Failed state.
        if (e is CancellationException) throw e
        Log.e("AppUpdate", "Ошибка обновления", e)
        updateState.value = UpdateState.Failed(e.message ?: "Неизвестная ошибка")
    }

    /**
     * Показывает системный диалог установки, если приложению разрешено ставить пакеты.
     */
    fun installApk(file: File) {
        // Without the permission the user is sent to the settings page instead; the install has to
        // be started again afterwards, for example through installDownloadedApk.
        if (context.packageManager.canRequestPackageInstalls()) {
            // The authority must match a FileProvider configured for this app with access to the
            // cache updates folder, or getUriForFile throws.
            val uri = FileProvider.getUriForFile(
                context,
                "${context.packageName}.fileprovider",
                file
            )
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                data = uri
                // Grants the installer temporary read access to the content URI, since it cannot
                // read this app's private cache directly.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            runCatching { context.startActivity(intent) }.onFailure {
                Log.e("AppUpdate", "Не удалось запустить установку", it)
            }
        } else {
            openUnknownSourcesSettings()
        }
    }
}
