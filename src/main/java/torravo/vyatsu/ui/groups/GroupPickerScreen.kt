/*
 * Shows a screen for choosing a group. It reads the view model's UI state and a local flag for
 * whether search is expanded, then shows one of three things: a spinner, an error with a retry
 * button, or a search bar with a group list. Typing goes to viewModel.search, and both lists show
 * uiState.filteredGroups, so the filtering happens in the view model. Picking a row reports the
 * Group through onGroupPicked; a pick inside the expanded search also collapses the search first.
 */
package torravo.vyatsu.ui.groups

import torravo.vyatsu.domain.model.Group
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SearchBar
import androidx.compose.material3.SearchBarDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GroupPickerScreen(
    viewModel: GroupPickerViewModel,
    onGroupPicked: (Group) -> Unit,
) {
    // collectAsState recomposes this screen on each new state the view model emits, so every
    // branch below reads the latest snapshot.
    val uiState by viewModel.uiState.collectAsState()
    // Holds the expanded state of the search bar, shared by the header, the bar itself and the
    // inline list. It is kept in this composition rather than in the view model.
    var showSearch by remember { mutableStateOf(false) }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .windowInsetsPadding(WindowInsets.systemBars)
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 8.dp),
        ) {
            // While search is expanded, the title and refresh button are hidden so the expanded
            // bar can take the top of the screen.
            if (!showSearch) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Выберите группу",
                        style = MaterialTheme.typography.headlineSmall,
                        modifier = Modifier.weight(1f),
                    )
                    IconButton(onClick = { viewModel.refresh() }) {
                        Icon(Icons.Default.Refresh, contentDescription = "Обновить список")
                    }
                }
            }

            when {
                // The spinner shows only when nothing is loaded yet. If groups are already
                // present, a reload falls through to the list, so the list stays visible during a
                // refresh.
                uiState.isLoading && uiState.groups.isEmpty() -> {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.Top,
                    ) {
                        CircularProgressIndicator()
                    }
                }
                // The error replaces the list only when there are no groups. If an error is set
                // but groups exist, the else branch shows the list and no message appears.
                uiState.error != null && uiState.groups.isEmpty() -> {
                    Column(modifier = Modifier.fillMaxWidth()) {
                        Text(
                            text = uiState.error ?: "",
                            color = MaterialTheme.colorScheme.error,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Calls retry rather than the refresh used by the header button.
                        TextButton(onClick = { viewModel.retry() }) { Text("Повторить") }
                    }
                }
                else -> {
                    // The input field and the bar both read and write showSearch, so focusing the
                    // field expands the bar. Submitting with the keyboard action only collapses
                    // it, because filtering already follows each query change.
                    SearchBar(
                        inputField = {
                            SearchBarDefaults.InputField(
                                query = uiState.searchQuery,
                                onQueryChange = viewModel::search,
                                onSearch = { showSearch = false },
                                expanded = showSearch,
                                onExpandedChange = { showSearch = it },
                                placeholder = { Text("Поиск группы") },
                                leadingIcon = { Icon(Icons.Default.Search, null) },
                                trailingIcon = {
                                    if (showSearch && uiState.searchQuery.isNotEmpty()) {
                                        // Shown only while expanded with a non-empty query. It
                                        // clears the query through the view model and leaves the
                                        // bar open.
                                        IconButton(onClick = { viewModel.search("") }) {
                                            Icon(Icons.Default.Close, contentDescription = "Очистить")
                                        }
                                    }
                                },
                            )
                        },
                        expanded = showSearch,
                        onExpandedChange = { showSearch = it },
                        modifier = Modifier.fillMaxWidth(),
                    ) {
                        // Collapses the search before reporting the pick, so the screen returns to
                        // its normal layout.
                        GroupList(
                            groups = uiState.filteredGroups,
                            onPick = { group ->
                                showSearch = false
                                onGroupPicked(group)
                            },
                        )
                    }

                    // When collapsed, the same filtered list appears below the bar. A query typed
                    // and then submitted still narrows this list.
                    if (!showSearch) {
                        Spacer(modifier = Modifier.height(8.dp))
                        // Passes onGroupPicked directly, because showSearch is already false here.
                        GroupList(uiState.filteredGroups, onPick = onGroupPicked)
                    }
                }
            }
        }
    }
}

/**
 * Lists the groups in a lazy column that fills the remaining space. Each label is the name, plus "
 * — " and the faculty when the faculty is non-empty. For example, name "A-1" with faculty "F"
 * gives "A-1 — F", and with an empty faculty gives "A-1".
 */
@Composable
private fun GroupList(
    groups: List<Group>,
    onPick: (Group) -> Unit,
) {
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        items(groups) { group ->
            ListItem(
                headlineContent = {
                    Text(group.name + if (group.faculty.isNotEmpty()) " — ${group.faculty}" else "")
                },
                modifier = Modifier.clickable { onPick(group) },
            )
        }
    }
}
