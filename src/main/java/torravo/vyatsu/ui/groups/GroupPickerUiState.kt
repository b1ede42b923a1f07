/*
 * State of the group picker screen. The defaults describe a screen that is still loading, with no
 * groups and an empty query.
 */
package torravo.vyatsu.ui.groups

import torravo.vyatsu.domain.model.Group

data class GroupPickerUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val groups: List<Group> = emptyList(),
    val searchQuery: String = "",
    val filteredGroups: List<Group> = emptyList()
)
