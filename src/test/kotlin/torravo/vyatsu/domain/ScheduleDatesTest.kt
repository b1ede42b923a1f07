package torravo.vyatsu.domain

import org.junit.Assert.assertEquals
import org.junit.Test
import torravo.vyatsu.domain.model.Season
import java.time.LocalDate

class ScheduleDatesTest {
    private fun d(day: Int, month: Int = 12) = LocalDate.of(2025, month, day)

    /** 01.12.2025 is a Monday; the timetable runs in two alternating weeks, Monday to Saturday. */
    @Test
    fun dayIndexesCountWeeksAndDaysFromTheFirstMonday() {
        assertEquals(0 to 0, ScheduleDates.dayIndexes("01122025", d(1)))
        assertEquals(0 to 2, ScheduleDates.dayIndexes("03122025", d(3))) // a Wednesday start snaps to its Monday
        assertEquals(1 to 2, ScheduleDates.dayIndexes("01122025", d(10)))
        assertEquals(0 to 0, ScheduleDates.dayIndexes("01122025", d(15))) // the two-week cycle wraps
        // Sunday counts as the next week's Monday.
        assertEquals(1 to 0, ScheduleDates.dayIndexes("01122025", d(7)))
        assertEquals(0 to 0, ScheduleDates.dayIndexes("01122025", d(14)))

        assertEquals(d(10), ScheduleDates.dateByIndexes("01122025", 1, 2))
        assertEquals(d(1), ScheduleDates.dateByIndexes("01122025", 0, 0))
    }

    /** The week before the first Monday is the other week of the cycle, like the week after. */
    @Test
    fun dayIndexesBeforeTheFirstDate() {
        assertEquals(1 to 0, ScheduleDates.dayIndexes("01122025", d(24, 11))) // Monday a week before
        assertEquals(1 to 5, ScheduleDates.dayIndexes("01122025", d(29, 11))) // Saturday two days before
        assertEquals(0 to 0, ScheduleDates.dayIndexes("01122025", d(30, 11))) // the Sunday before → the first Monday
    }

    @Test
    fun currentSeasonIsAutumnFromAugustToDecember() {
        assertEquals(Season.SPRING, ScheduleDates.currentSeason(LocalDate.of(2026, 1, 1)))
        assertEquals(Season.SPRING, ScheduleDates.currentSeason(LocalDate.of(2026, 7, 31)))
        assertEquals(Season.AUTUMN, ScheduleDates.currentSeason(LocalDate.of(2026, 8, 1)))
        assertEquals(Season.AUTUMN, ScheduleDates.currentSeason(LocalDate.of(2026, 12, 31)))
    }
}
