/*
 * Supplies fixed composable lambdas for lazy-list items on the settings screen: two section
 * headers and a version row. The row passes versionLabel as its trailing content.
 */
package torravo.vyatsu.ui.settings

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

public object ComposableSingletons {
  internal val aboutHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader("О приложении")
  }

  internal val updatesHeader: @Composable LazyItemScope.() -> Unit = {
    SectionHeader("Обновления")
  }

  /**
   * Draws a divider after the version item, beneath the row inside the same list item.
   */
  internal val versionRow: @Composable LazyItemScope.() -> Unit = {
    SettingsItem(title = "Версия", trailing = versionLabel)
    SettingsDivider()
  }

  // Trailing content of the version row: the app version label.
  internal val versionLabel: @Composable () -> Unit = {
    Text(
      text = "v2026.09.17.1",
      color = MaterialTheme.colorScheme.onSurfaceVariant,
      style = MaterialTheme.typography.bodyMedium,
    )
  }
}
