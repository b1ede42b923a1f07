/*
 * Drives MainActivity through Compose UI tests. A ReleasesStub serves the releases, and the site
 * address points where nothing answers. The tests cover the auto-update switch, the messages shown
 * by a manual check, downloading the APK, the intents that ask for install permission or open the
 * installer, and the install started at launch. Activities the app starts are recorded by
 * Robolectric's shadow application. collectOpened moves them into `opened`, and waitForOpened
 * takes out the first one with the wanted action, so a later wait does not see it again. release()
 * puts one APK under a tag folder for the stub to serve.
 */
package torravo.vyatsu.update

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.content.FileProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.releases.ReleasesStub
import torravo.vyatsu.MainActivity
import torravo.vyatsu.VyatsuApplication

/** The settings switch, the update check, the install and the check at launch, through MainActivity. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobsTest {
    /**
     * An empty rule, because each test launches MainActivity itself through ActivityScenario.
     */
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val tmp = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<VyatsuApplication>()
    private val prefs = app.container.preferencesRepository
    private lateinit var releasesDir: File
    private lateinit var releases: ReleasesStub
    /**
     * Nullable so tearDown closes whatever activity the test last opened; a test must close it
     * before launching another.
     */
    private var scenario: ActivityScenario<MainActivity>? = null
    /**
     * Intents seen so far; matched ones are removed by waitForOpened.
     */
    private val opened = mutableListOf<Intent>()
    private val apkBytes = "stand-in package".toByteArray()

    @Before
    fun setUp() {
        releasesDir = tmp.newFolder("releases")
        releases = ReleasesStub(releasesDir)
        System.setProperty("vyatsu.releases", releases.start())
        System.setProperty("vyatsu.site", "http://127.0.0.1:1") // no site: the home screen shows its error
        // Robolectric keeps two things between tests of one run: the install permission, and
        // FileProvider's roots, which would still point at the previous test's cache folder.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        runBlocking {
            prefs.setAutoUpdateAsked(true)
            prefs.setSelectedGroup("1234")
        }
    }

    @After
    fun tearDown() {
        scenario?.close()
        releases.stop()
        System.clearProperty("vyatsu.releases")
        System.clearProperty("vyatsu.site")
    }

    @Test
    fun autoUpdateSwitchIsStoredAndAsksForInstallPermission() {
        openSettings()
        // The switch starts off, and turning it on must open the unknown-sources settings for this
        // package.
        compose.onNode(isToggleable()).assertIsOff().performClick()
        assertEquals("package:torravo.vyatsu", waitForOpened(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES).dataString)
        // Storing the choice is asynchronous, so the test polls the preference for up to 10 s.
        compose.waitUntil(10_000) { runBlocking { prefs.autoUpdateEnabled() } }

        // The activity is relaunched to show that the switch reads the stored value back.
        scenario!!.close()
        openSettings()
        compose.onNode(isToggleable()).assertIsOn().performClick()
        compose.waitUntil(10_000) { runBlocking { !prefs.autoUpdateEnabled() } }
        // Drains every intent started since the last wait; none may be there.
        collectOpened()
        assertTrue(opened.isEmpty()) // turning it off asks for nothing
    }

    @Test
    fun checkShowsNewerVersionUpToDateAndError() {
        release("v2099.1.1")
        openSettings()
        compose.onNodeWithText("Проверить наличие обновлений").performClick()
        // With auto-updates off, the check names the version but offers no install button.
        waitForText("Доступна версия 2099.1.1 — включите автообновления для установки")
        assertTrue(compose.onAllNodes(hasText("Установить обновление")).fetchSemanticsNodes().isEmpty())

        File(releasesDir, "v2099.1.1").deleteRecursively()
        // A tag older than the installed version, so the check reports up to date.
        release("v2026.10.01")
        compose.onNodeWithText("Проверить наличие обновлений").performClick()
        waitForText("Установлена последняя версия")

        // With the stub stopped, the request fails and the error text is shown.
        releases.stop()
        compose.onNodeWithText("Проверить наличие обновлений").performClick()
        waitForText("Ошибка: ", substring = true)
    }

    @Test
    fun installDownloadsApkThenOpensInstallerOrAsksPermission() {
        // Auto-updates are on, but setUp left install requests not permitted.
        runBlocking { prefs.setAutoUpdateEnabled(true) }
        openSettings()
        waitForText("Установлена последняя версия") // the check at launch found no release

        release("v2099.1.1")
        compose.onNodeWithText("Проверить наличие обновлений").performClick()
        waitForText("Доступна версия 2099.1.1")
        compose.onNodeWithText("Установить обновление").performClick()
        // Tapping install first downloads the APK and then, lacking permission, opens settings
        // instead of the installer.
        waitForOpened(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES) // installs not allowed yet
        // The file name is "update-" plus the version without its leading "v".
        val apk = File(app.cacheDir, "updates/update-2099.1.1.apk")
        assertArrayEquals(apkBytes, apk.readBytes())
        waitForText("Обновление скачано, нажмите для установки")

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        compose.onNodeWithText("Установить обновление").performClick()
        val install = waitForOpened(Intent.ACTION_INSTALL_PACKAGE)
        // The installer gets a FileProvider content URI under the "updates" path, not a file path.
        assertEquals("content://torravo.vyatsu.fileprovider/updates/update-2099.1.1.apk", install.dataString)
        // The read grant lets the installer open that URI.
        assertTrue(install.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
    }

    @Test
    fun launchWithAutoUpdatesDownloadsAndOpensInstaller() {
        runBlocking { prefs.setAutoUpdateEnabled(true) }
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        release("v2099.1.1")
        // Only the launch runs here, with no tap, so the check at launch must download the APK and
        // open the installer by itself.
        scenario = ActivityScenario.launch(MainActivity::class.java)

        val install = waitForOpened(Intent.ACTION_INSTALL_PACKAGE)
        assertEquals("content://torravo.vyatsu.fileprovider/updates/update-2099.1.1.apk", install.dataString)
        assertArrayEquals(apkBytes, File(app.cacheDir, "updates/update-2099.1.1.apk").readBytes())
    }

    private fun release(tag: String) {
        File(releasesDir, tag).mkdirs()
        // The asset's name ends in ".apk", as the updater needs.
        File(releasesDir, "$tag/vyatsu-timetable.apk").writeBytes(apkBytes)
    }

    /**
     * Launches the activity, opens settings and waits until the check button is there; the first
     * wait allows for the home screen to settle.
     */
    private fun openSettings() {
        scenario = ActivityScenario.launch(MainActivity::class.java)
        waitForText("Настройки")
        compose.onNodeWithText("Настройки").performClick()
        waitForText("Проверить наличие обновлений")
    }

    /**
     * Polls the semantics tree for up to 20 s, matching the whole text unless substring is set.
     */
    private fun waitForText(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodes(hasText(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    private fun collectOpened() {
        // generateSequence stops at the first null, once no started activity is left.
        generateSequence { shadowOf(app).nextStartedActivity }.forEach { opened += it }
    }

    private fun waitForOpened(action: String): Intent {
        compose.waitUntil(20_000) { collectOpened(); opened.any { it.action == action } }
        // The matched intent is removed, so a second wait for the same action needs a new start.
        return opened.first { it.action == action }.also { opened.remove(it) }
    }
}
