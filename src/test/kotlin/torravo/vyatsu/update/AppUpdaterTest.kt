/*
 * Checks AppUpdater against a ReleasesStub and a throwaway HTTP server. The stub serves a
 * temporary folder in which each subfolder is a release tag and its files are that release's
 * assets. setUp starts the stub and publishes its address in the "vyatsu.releases" property, and
 * tearDown undoes both. fetchLatestRelease returns an UpdateInfo or null and also sets the state
 * flow, so each call is checked both ways. downloadApk is checked on an empty asset, which gives
 * null and Failed, and on a version that would leave the cache folder, which must throw
 * IOException.
 */
package torravo.vyatsu.update

import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.releases.ReleasesStub
import torravo.vyatsu.VyatsuApplication

/** The updater's rules: version comparison, answers that mean "no update", and the error paths. */
@RunWith(RobolectricTestRunner::class)
class AppUpdaterTest {
    @get:Rule val tmp = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<VyatsuApplication>()
    private lateinit var releasesDir: File
    private lateinit var releases: ReleasesStub
    /**
     * Kept so the second test can point the property back at the stub after using the failing
     * server.
     */
    private lateinit var releasesUrl: String

    @Before
    fun setUp() {
        releasesDir = tmp.newFolder("releases")
        releases = ReleasesStub(releasesDir)
        releasesUrl = releases.start()
        System.setProperty("vyatsu.releases", releasesUrl)
    }

    @After
    fun tearDown() {
        releases.stop()
        System.clearProperty("vyatsu.releases")
    }

    @Test
    fun newerTagWithApkIsTheOnlyUpdate() {
        val updater = AppUpdater(app, app.container.preferencesRepository) // the app is 2026.10.08

        assertNull(runBlocking { updater.fetchLatestRelease() }) // no release: 404
        assertEquals(UpdateState.UpToDate, updater.state.value)

        for ((tag, newer) in listOf(
            "2026.10.08.1" to true, // longer
            "2026.10.9" to true,
            "2027" to true, // shorter but greater
            "2026.10" to false, // shorter, a prefix
            "v2026.10.08" to false, // equal, with a leading v
            "2026.9.30" to false, // 9 < 10 as numbers, not as text
        )) {
            // Wiping the folder leaves exactly one tag per round, so that tag is the latest
            // release.
            releasesDir.deleteRecursively()
            File(releasesDir, tag).mkdirs()
            File(releasesDir, "$tag/app.apk").writeText("apk")
            File(releasesDir, "$tag/notes.txt").writeText("Исправления")
            val update = runBlocking { updater.fetchLatestRelease() }
            if (newer) {
                assertEquals(tag, update?.version)
                assertTrue(tag, update!!.url.endsWith("/app.apk"))
                // The expected state carries the tag and the text of notes.txt.
                assertEquals(UpdateState.Available(tag, "Исправления"), updater.state.value)
            } else {
                assertNull(tag, update)
                assertEquals(tag, UpdateState.UpToDate, updater.state.value)
            }
        }

        releasesDir.deleteRecursively()
        File(releasesDir, "v2099.1.1").mkdirs()
        File(releasesDir, "v2099.1.1/app.zip").writeText("not a package")
        assertNull(runBlocking { updater.fetchLatestRelease() }) // newer, but no .apk asset
        // Only Available is ruled out here; the state may be UpToDate or Failed.
        assertFalse(updater.state.value is UpdateState.Available)
    }

    @Test
    fun failuresEndInErrorStateWithoutAFile() {
        // A server answering 500: the check through the app's entry point ends in the error state.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        // Every path answers 500 with no body (length -1), so any request the updater makes fails.
        server.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        server.start()
        try {
            System.setProperty("vyatsu.releases", "http://127.0.0.1:${server.address.port}")
            val failing = AppUpdater(app, app.container.preferencesRepository)
            // checkForUpdate returns before the check ends, so the test waits up to 20 s for the
            // state flow to reach Failed.
            failing.checkForUpdate()
            val state = runBlocking { withTimeout(20_000) { failing.state.first { it is UpdateState.Failed } } }
            // The failure message must carry the HTTP status code.
            assertTrue(state.toString(), (state as UpdateState.Failed).message.contains("500"))
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop(0)
        }

        // Every later step uses the stub again.
        System.setProperty("vyatsu.releases", releasesUrl)
        val updater = AppUpdater(app, app.container.preferencesRepository)
        val updates = File(app.cacheDir, "updates")

        // An empty download: no file kept, the error state.
        File(releasesDir, "v2099.1.1").mkdirs()
        // A zero-byte asset, so the release is found but the download is empty.
        File(releasesDir, "v2099.1.1/app.apk").writeBytes(ByteArray(0))
        val empty = runBlocking { updater.fetchLatestRelease() }!!
        assertNull(updater.downloadApk(empty))
        assertTrue(updater.state.value is UpdateState.Failed)
        // The updates folder must hold nothing after the failed download.
        assertTrue(updates.listFiles().orEmpty().isEmpty())

        // A version whose file name leaves the cache folder is refused before anything is written.
        // With a folder "update-" present, "update-/../../x.apk" really would land in cacheDir.
        File(updates, "update-").mkdirs()
        // The asset is not empty this time, so only the version can cause the refusal.
        File(releasesDir, "v2099.1.1/app.apk").writeText("apk")
        try {
            updater.downloadApk(AppUpdater.UpdateInfo("/../../x", empty.url))
            fail("a version leaving the cache folder was accepted")
        } catch (e: IOException) {
            // The refusal must come before any write: no x.apk may appear in cacheDir.
            assertFalse(File(app.cacheDir, "x.apk").exists())
        }
    }
}
