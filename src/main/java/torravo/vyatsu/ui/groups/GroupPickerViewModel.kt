/*
 * Holds the group picker's state in one StateFlow. A collector started in init keeps groups and
 * filteredGroups in step with the repository's stream. search re-filters the groups already held,
 * and load runs a refresh while it sets isLoading and error.
 */
package torravo.vyatsu.ui.groups

import torravo.vyatsu.domain.model.Group
import torravo.vyatsu.domain.repository.GroupRepository
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class GroupPickerViewModel(
    private val groupRepository: GroupRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(GroupPickerUiState())
    val uiState: StateFlow<GroupPickerUiState> = _uiState.asStateFlow()

    /**
     * Shows the cached groups as they change, and loads the list when the cache is stale.
     */
    init {
        viewModelScope.launch {
            groupRepository.observeGroups().collect { groups ->
                _uiState.update { it.copy(groups = groups, filteredGroups = filter(groups, it.searchQuery)) }
            }
        }
        // Runs after the collector is launched, so cached groups can appear while the refresh is
        // running.
        load(force = false)
    }

    fun search(query: String) {
        _uiState.update { it.copy(searchQuery = query, filteredGroups = filter(it.groups, query)) }
    }

    fun refresh() = load(force = true)

    fun retry() = load(force = false)

    private fun load(force: Boolean) {
        // Set before launching, so the spinner shows at once and any earlier error is cleared.
        _uiState.update { it.copy(isLoading = true, error = null) }
        viewModelScope.launch {
            val error = runCatching {
                if (force) groupRepository.forceRefresh() else groupRepository.refreshIfStale()
            }.exceptionOrNull()
            _uiState.update {
                // Any failure becomes a message. When the exception has no message, its class name
                // is used instead, e.g. "IOException".
                it.copy(isLoading = false, error = error?.let { e -> "Не удалось загрузить список групп: ${e.message ?: e::class.simpleName}" })
            }
        }
    }

    /**
     * Case-insensitive match on the group name; a blank query keeps every group.
     */
    private fun filter(groups: List<Group>, query: String) =
        if (query.isBlank()) groups else groups.filter { it.name.contains(query.trim(), ignoreCase = true) }
}
