/*
 * Drives the app from a script. run points the app at SiteStub and ReleasesStub, launches
 * MainActivity, then for each step performs a verb and calls show. show polls screenText until the
 * screen settles. find, typeInto and pager turn a step's argument into a semantics node, and
 * screenshot saves the final frame. sitePort, releasesPort and scenario persist between steps so
 * that restart, offline and online can reuse them.
 */
package torravo.vyatsu.start

import torravo.vyatsu.MainActivity
import android.graphics.Bitmap
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.isOff
import androidx.compose.ui.test.isOn
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.core.view.drawToBitmap
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import android.app.Application
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.releases.ReleasesStub
import stubs.site.SiteStub

/**
 * The app's start on this machine: MainActivity under Robolectric (the host), with the site and
 * releases stand-ins on localhost and the settings pointing at them. Prints the screen's texts,
 * then runs the steps listed in target/start-steps.txt (one per line, written by ./start),
 * printing the screen after each. Not a test: `./start` selects it by name.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * The empty rule launches no activity of its own. It finds the Compose content of whatever
     * ActivityScenario starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val site = SiteStub()
    /**
     * The releases folder comes from the releases.dir property, defaulting to target/releases.
     */
    private val releases = ReleasesStub(File(System.getProperty("releases.dir") ?: "target/releases"))
    /**
     * Ports are kept after the first start so that online restarts each server on the same port,
     * which the system properties already point to.
     */
    private var sitePort = 0
    private var releasesPort = 0
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Test
    fun run() {
        // Set before launch. VyatsuUrls.base reads vyatsu.site on every access, so all site
        // requests go to this server.
        System.setProperty("vyatsu.site", site.start().also { sitePort = port(it) })
        System.setProperty("vyatsu.releases", releases.start().also { releasesPort = port(it) })
        // A missing file means no steps, only the start screen. Blank lines are dropped.
        val steps = File("target/start-steps.txt").takeIf { it.exists() }?.readLines()?.filter { it.isNotBlank() }.orEmpty()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        show("start")
        for (step in steps) {
            // limit 2 keeps later colons in the argument: "tap:8:20" gives verb "tap" and arg
            // "8:20", while "restart" gives arg "".
            val (verb, arg) = step.split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
            // An unknown verb stops the run with error, which lists the accepted forms.
            when (verb) {
                "tap" -> find(arg).performClick()
                "type" -> typeInto().performTextInput(arg)
                "swipe" -> pager().performTouchInput { if (arg == "right") swipeRight() else swipeLeft() }
                "restart" -> { scenario.close(); scenario = ActivityScenario.launch(MainActivity::class.java) }
                "offline" -> { site.stop(); releases.stop() }
                "online" -> { site.start(sitePort); releases.start(releasesPort) }
                "allow-installs" -> shadowOf(ApplicationProvider.getApplicationContext<Application>().packageManager).setCanRequestPackageInstalls(true)
                else -> error("unknown step '$step': use tap:TEXT, type:TEXT, swipe:left|right, restart, offline, online, allow-installs")
            }
            // The screen is printed after every step, titled with the step's own text.
            show(step)
        }
        // The screenshot is taken before the activity is closed.
        screenshot()
        scenario.close()
        site.stop()
        releases.stop()
    }

    private fun port(url: String) = url.substringAfterLast(':').trimEnd('/').toInt()

    /** A switch by its printed mark, else exact text or description first, then a part of a text. */
    private fun find(label: String): SemanticsNodeInteraction {
        // These are the same marks screenText prints for toggles, so a printed mark can be used
        // directly in a tap step.
        val marks = mapOf("[вкл]" to isOn(), "[выкл]" to isOff())
        // Tried in order: toggle mark, then exact text or description, then part of a text.
        // listOfNotNull drops the mark matcher when the label is not a mark. The first matcher
        // that finds any node wins.
        for (matcher in listOfNotNull(marks[label], hasText(label) or hasContentDescription(label), hasText(label, substring = true))) {
            val nodes = compose.onAllNodes(matcher).fetchSemanticsNodes()
            // The emptiness check and the pick are separate queries. Index 0 is the first match in
            // tree order.
            if (nodes.isNotEmpty()) return compose.onAllNodes(matcher)[0]
        }
        error("nothing on screen shows '$label'")
    }

    private fun typeInto(): SemanticsNodeInteraction {
        val focused = isFocused() and hasSetTextAction()
        // A focused field that accepts text is preferred. Otherwise the first field that accepts
        // text is used.
        return if (compose.onAllNodes(focused).fetchSemanticsNodes().isNotEmpty()) compose.onAllNodes(focused)[0]
        else compose.onAllNodes(hasSetTextAction())[0]
    }

    /** The day pager: the tallest node that scrolls sideways. */
    private fun pager(): SemanticsNodeInteraction {
        val nodes = compose.onAllNodes(hasScrollAction()).fetchSemanticsNodes()
        // Keeping only nodes with a horizontal scroll range excludes vertical lists. Of the rest,
        // the tallest is taken as the day pager.
        val tallest = nodes.filter { it.config.getOrNull(SemanticsProperties.HorizontalScrollAxisRange) != null }
            .maxByOrNull { it.size.height } ?: error("no pager on screen")
        // The index comes from the same hasScrollAction query, relying on both calls returning
        // nodes in the same order.
        return compose.onAllNodes(hasScrollAction())[nodes.indexOf(tallest)]
    }

    /** Waits until the screen stops changing and no spinner turns, then prints it. */
    private fun show(title: String) {
        var last = ""
        var stable = 0
        // A 60-second cap means a screen that never settles is still printed.
        val deadline = System.currentTimeMillis() + 60_000
        while (stable < 10 && System.currentTimeMillis() < deadline) {
            compose.waitForIdle()
            val now = screenText()
            val spinning = compose.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isNotEmpty()
            // Needs 10 unchanged polls in a row with no indeterminate spinner, at 250 ms each, so
            // at least 2.5 s of quiet. Any change resets the count.
            stable = if (now == last && !spinning) stable + 1 else 0
            last = now
            Thread.sleep(250)
        }
        println("===== $title =====\n$last")
        val started = shadowOf(ApplicationProvider.getApplicationContext<Application>())
        // Drains Robolectric's queue of intents the app started, such as opened links, printing
        // each. The sequence ends when the queue returns null.
        generateSequence { started.nextStartedActivity }.forEach { println("→ opened: ${it.action} ${it.data ?: ""}") }
    }

    private fun screenText(): String = buildString {
        // Indentation grows only below nodes that printed something, so wrappers without text add
        // no depth.
        fun walk(node: SemanticsNode, depth: Int) {
            val c = node.config
            val parts = listOfNotNull(
                c.getOrNull(SemanticsProperties.Text)?.joinToString(" ")?.takeIf { it.isNotBlank() },
                c.getOrNull(SemanticsProperties.EditableText)?.let { "[поле: $it]" },
                c.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "($it)" },
                c.getOrNull(SemanticsProperties.ToggleableState)?.let { if (it == ToggleableState.On) "[вкл]" else "[выкл]" },
                c.getOrNull(SemanticsProperties.Selected)?.takeIf { it }?.let { "[выбрано]" },
                c.getOrNull(SemanticsProperties.ProgressBarRangeInfo)?.let { "[загрузка]" },
            )
            if (parts.isNotEmpty()) append("  ".repeat(depth)).append(parts.joinToString(" ")).append('\n')
            node.children.forEach { walk(it, if (parts.isNotEmpty()) depth + 1 else depth) }
        }
        // The unmerged tree prints each text on its own line. With no root the text comes out
        // empty instead of throwing.
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes(atLeastOneRootRequired = false)
            .forEach { walk(it, 0) }
    }

    private fun screenshot() {
        // A failed capture prints its reason and does not fail the run.
        runCatching {
            val file = File("target/start-screen.png")
            scenario.onActivity { a ->
                val bmp = a.window.decorView.drawToBitmap()
                file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("screenshot: ${file.absolutePath}")
        }.onFailure { println("no screenshot: ${it.message}") }
    }
}
