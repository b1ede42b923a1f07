/*
 * Builds the top-level UI: it takes the AppContainer from the application object, gets schedule
 * and update view models from factories that read its repositories, and collects their state
 * flows. A first-run dialog, shown while the update view model asks for it, sits over whichever
 * screen is active. The schedule state picks either the group picker or the home screen.
 */
package torravo.vyatsu

import torravo.vyatsu.di.AppContainer
import torravo.vyatsu.ui.groups.GroupPickerScreen
import torravo.vyatsu.ui.groups.GroupPickerViewModel
import torravo.vyatsu.ui.home.HomeScreen
import torravo.vyatsu.ui.schedule.ScheduleViewModel
import torravo.vyatsu.ui.settings.UpdateViewModel
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel

@Composable
fun AppRoot() {
    // The cast needs the application class to be VyatsuApplication, or it throws
    // ClassCastException.
    val container = (LocalContext.current.applicationContext as VyatsuApplication).container
    // viewModel() calls the factory only when no instance exists yet, so later recompositions
    // reuse the same view model.
    val scheduleVm: ScheduleViewModel = viewModel(factory = scheduleFactory(container))
    val updateVm: UpdateViewModel = viewModel(factory = updateFactory(container))
    val state by scheduleVm.uiState.collectAsState()
    val firstRun by updateVm.showFirstRunDialog.collectAsState()

    if (firstRun) {
        AlertDialog(
            onDismissRequest = { updateVm.onFirstRunDecision(false) },
            confirmButton = {
                TextButton(onClick = { updateVm.onFirstRunDecision(true) }) { Text(stringResource(R.string.auto_check_allow)) }
            },
            dismissButton = {
                TextButton(onClick = { updateVm.onFirstRunDecision(false) }) { Text(stringResource(R.string.auto_check_deny)) }
            },
            title = { Text(stringResource(R.string.auto_check_title)) },
            text = { Text(stringResource(R.string.auto_check_text)) },
        )
    }

    if (state.isGroupSelectionMode) {
        // The picker view model is first created inside this branch and then stays in the owner's
        // store.
        val pickerVm: GroupPickerViewModel = viewModel(factory = groupPickerFactory(container))
        // Only the chosen group's id is passed on, and the screen changes only when uiState
        // changes.
        GroupPickerScreen(pickerVm) { scheduleVm.selectGroup(it.id) }
    } else {
        HomeScreen(scheduleVm, updateVm) { scheduleVm.switchGroup() }
    }
}

private fun scheduleFactory(container: AppContainer): ViewModelProvider.Factory = SimpleFactory {
    ScheduleViewModel(container.scheduleRepository, container.preferencesRepository, container.groupRepository)
}
private fun groupPickerFactory(container: AppContainer): ViewModelProvider.Factory = SimpleFactory { GroupPickerViewModel(container.groupRepository) }
private fun updateFactory(container: AppContainer): ViewModelProvider.Factory = SimpleFactory { UpdateViewModel(container.appUpdater, container.preferencesRepository) }
