/*
 * Bottom-navigation shell around the chosen group. One saved Tab value decides both which
 * navigation item is marked selected and which of three screens fills the Scaffold's content.
 * scheduleVm, updateVm and onSwitchGroup are passed through to those screens unchanged.
 */
package torravo.vyatsu.ui.home

import torravo.vyatsu.ui.info.CallsScreen
import torravo.vyatsu.ui.schedule.ScheduleScreen
import torravo.vyatsu.ui.schedule.ScheduleViewModel
import torravo.vyatsu.ui.settings.SettingsScreen
import torravo.vyatsu.ui.settings.UpdateViewModel
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The order of the constants sets the order of the bar's items, left to right. The label is the
 * visible item text.
 */
private enum class Tab(val label: String, val icon: ImageVector) {
    SCHEDULE("Расписание", Icons.Default.DateRange),
    CALLS("Звонки", Icons.Default.Notifications),
    SETTINGS("Настройки", Icons.Default.Settings),
}

/**
 * The chosen group's screens behind a bottom navigation bar: timetable, bell times, settings.
 */
@Composable
fun HomeScreen(
    scheduleVm: ScheduleViewModel,
    updateVm: UpdateViewModel,
    onSwitchGroup: () -> Unit,
) {
    // rememberSaveable keeps the tab across configuration changes and restores it later. An enum
    // can be saved this way because it is Serializable.
    var tab by rememberSaveable { mutableStateOf(Tab.SCHEDULE) }
    Scaffold(
        bottomBar = {
            NavigationBar {
                // One item per Tab entry. A new constant appears here automatically but also needs
                // its own branch in the when below.
                Tab.entries.forEach {
                    NavigationBarItem(
                        selected = tab == it,
                        onClick = { tab = it },
                        icon = { Icon(it.icon, contentDescription = null) },
                        label = { Text(it.label) },
                    )
                }
            }
        },
    ) { innerPadding ->
        Box(Modifier.padding(innerPadding)) {
            // Only the selected screen is composed. Switching tabs disposes the previous screen
            // along with its remembered state, while the view models outlive the switch.
            when (tab) {
                Tab.SCHEDULE -> ScheduleScreen(scheduleVm, onSwitchGroup)
                Tab.CALLS -> CallsScreen()
                Tab.SETTINGS -> SettingsScreen(updateVm)
            }
        }
    }
}
