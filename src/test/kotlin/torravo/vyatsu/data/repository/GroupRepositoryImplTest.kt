/*
 * Checks that the group repository reads the groups page from a local SiteStub only when nothing
 * was synced before or the stored rows are more than 12 hours old. Before each test, the timetable
 * file is copied into a temporary folder and the stub is built over that copy. The stub's address
 * is put in the "vyatsu.site" system property. After each test, the stub is stopped, the property
 * is cleared and the database is closed. The test edits the copy and the stored sync times between
 * refreshes to steer which refreshes go to the site.
 */
package torravo.vyatsu.data.repository

import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.site.SiteStub
import torravo.vyatsu.data.local.AppDatabase
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GroupRepositoryImplTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * JUnit makes a new instance for each test, so each test gets its own empty in-memory
     * database.
     */
    private val db = Room.inMemoryDatabaseBuilder(ApplicationProvider.getApplicationContext(), AppDatabase::class.java).build()
    private val groupDao = db.groupDao()
    /**
     * The repository and the test share one DAO, so the test can rewrite stored rows behind the
     * repository's back.
     */
    private val repository = GroupRepositoryImpl(groupDao)
    private lateinit var timetable: File
    private lateinit var site: SiteStub

    @Before
    fun start() {
        // The site builds its groups page from this copy, read again on each request.
        timetable = File("stubs/site/timetable.txt").copyTo(tmp.root.resolve("timetable.txt"))
        site = SiteStub(timetable)
        // The address returned by start() must be in the property before any refresh runs.
        System.setProperty("vyatsu.site", site.start())
    }

    @After
    fun stop() {
        site.stop()
        System.clearProperty("vyatsu.site")
        db.close()
    }

    /** The site is read when nothing was ever synced or the last sync is over 12 hours old, not otherwise. */
    @Test
    fun refreshIfStaleFetchesOnlyWhenNeverSyncedOrStale() = runBlocking {
        // The groups expected from the unmodified copy, in the order getGroups returns them.
        val names = listOf("ИВТб-1301-01-00", "ИВТб-1301-02-00", "ПИб-1401-01-00", "МХб-2201-51-00", "ПОб-4401-51-00", "ФИб-2201-51-00")

        repository.refreshIfStale()
        assertEquals(names, repository.getGroups().map { it.name })
        assertEquals(
            listOf("ФАВТ (Факультет автоматики и вычислительной техники)", "ФКФМН (Факультет компьютерных и физико-математических наук)"),
            repository.getFaculties(),
        )

        // The copy now holds one more group, but the rows were synced moments ago, so the next
        // refresh must not fetch it and the list stays the same.
        timetable.appendText("\ngroup | 2203 | ФИб-2203-51-00\n")
        repository.refreshIfStale()
        assertEquals(names, repository.getGroups().map { it.name })

        // 13 × 3,600,000 ms is 46,800,000 ms, one hour past the 12-hour limit.
        val thirteenHoursAgo = System.currentTimeMillis() - 13 * 3_600_000L
        // Writes every stored group back with the old time. The assertion below expects seven
        // names, not thirteen, so the copies take the place of the rows they were made from.
        groupDao.insertAll(groupDao.observeAll().first().map { it.copy(syncedAt = thirteenHoursAgo) })
        repository.refreshIfStale()
        assertEquals(names + "ФИб-2203-51-00", repository.getGroups().map { it.name })
    }
}
