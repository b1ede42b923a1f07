/*
 * Shows a scrollable settings list whose update rows follow two view-model flows through
 * collectAsState, so each new value recomposes the list. The switch writes back through
 * setAutoEnabled and the check row calls checkNow. updateStatusText turns the current UpdateState
 * into the status subtitle. An install row appears only when auto-update is on and an update is
 * available or already downloaded. SectionHeader, SettingsItem and SettingsDivider are the shared
 * row pieces, all inset 16dp horizontally.
 */
package torravo.vyatsu.ui.settings

import torravo.vyatsu.update.UpdateState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Settings screen with the app update controls.
 */
@Composable
fun SettingsScreen(viewModel: UpdateViewModel) {
    // The switch shows this collected value, not local state, so a toggle only sticks once the
    // view model emits the new value.
    val autoEnabled by viewModel.autoEnabled.collectAsState()
    val updateState by viewModel.updateState.collectAsState()

    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars),
    ) {
        item {
            Text(
                text = "Настройки",
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 16.dp),
                style = MaterialTheme.typography.headlineSmall,
            )
        }

        item {
            SettingsItem(
                title = "Автоматические обновления",
                subtitle = "Проверять и устанавливать новые версии при запуске",
                trailing = {
                    Switch(
                        checked = autoEnabled,
                        onCheckedChange = { viewModel.setAutoEnabled(it) },
                    )
                },
            )
            SettingsDivider()
        }

        item {
            SettingsItem(
                title = "Проверить наличие обновлений",
                subtitle = updateStatusText(updateState, autoEnabled),
                onClick = { viewModel.checkNow() },
            )
            SettingsDivider()
        }

        // This is checked on each recomposition, so the row vanishes when the state moves on, for
        // example to Downloading. With Available and the switch off, the row stays hidden and the
        // status text prompts the user to turn auto-update on instead.
        if (autoEnabled &&
            (updateState is UpdateState.Available ||
                updateState is UpdateState.ReadyToInstall)
        ) {
            item {
                SettingsItem(
                    title = "Установить обновление",
                    subtitle = installHint(updateState, viewModel),
                    onClick = {
                        when (updateState) {
                            is UpdateState.Available -> viewModel.downloadAndInstall()
                            is UpdateState.ReadyToInstall -> viewModel.installDownloadedApk()
                            else -> Unit
                        }
                    },
                )
                SettingsDivider()
            }
        }

        item { SectionHeader("Прочее") }
        item {
            SettingsItem(
                title = "О приложении",
                subtitle = "vyatsu-timetable · GPL-3.0 · исходный код на GitHub",
            )
            SettingsDivider()
        }
    }
}

@Composable
internal fun SectionHeader(title: String) {
    Text(
        text = title,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        style = MaterialTheme.typography.titleSmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
internal fun SettingsItem(
    title: String,
    subtitle: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    onClick: (() -> Unit)? = null,
) {
    // The clickable modifier is added only when onClick is given, so plain rows get no ripple or
    // click semantics. Padding comes after clickable, so the touch area covers the padded row,
    // which is at least 48dp tall.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .then(
                if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text all width left after the trailing content, keeping the switch
        // at the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.bodyLarge)
            if (subtitle != null) {
                Text(
                    subtitle,
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        trailing?.invoke()
    }
}

@Composable
internal fun SettingsDivider() {
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
    )
}

/**
 * This when has no else, so each new UpdateState subtype needs its own branch here. For
 * Downloading, a progress of 42 shows as "42%", and a null progress shows an ellipsis.
 */
private fun updateStatusText(state: UpdateState, autoEnabled: Boolean): String = when (state) {
    is UpdateState.Idle -> "Проверить сейчас"
    is UpdateState.Checking -> "Проверка…"
    is UpdateState.UpToDate -> "Установлена последняя версия"
    is UpdateState.Available ->
        if (autoEnabled) "Доступна версия ${state.version}"
        else "Доступна версия ${state.version} — включите автообновления для установки"
    is UpdateState.Downloading -> "Скачивание: ${state.progress?.let { "$it%" } ?: "…"}"
    is UpdateState.ReadyToInstall -> "Обновление скачано, нажмите для установки"
    is UpdateState.Failed -> "Ошибка: ${state.message}"
}

private fun installHint(state: UpdateState, viewModel: UpdateViewModel): String {
    // Only a downloaded update checks the install permission, because Available still has to
    // download first. Any other case gets the generic prompt.
    if (state is UpdateState.ReadyToInstall && !viewModel.canRequestInstalls()) {
        return "Разрешите установку приложений из этого источника"
    }
    return "Нажмите, чтобы продолжить"
}
