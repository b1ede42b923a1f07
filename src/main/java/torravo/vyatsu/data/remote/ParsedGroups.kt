/*
 * Holds parsed groups with date ranges keyed by group id, then by season.
 */
package torravo.vyatsu.data.remote

import torravo.vyatsu.domain.model.DateRange
import torravo.vyatsu.domain.model.Group
import torravo.vyatsu.domain.model.Season

data class ParsedGroups(val groups: List<Group>, val dateRanges: Map<String, Map<Season, List<DateRange>>>)
