/*
 * Holds fixed composable lambdas as object properties, so each is created once and reused wherever
 * it is passed.
 */
package torravo.vyatsu.ui.schedule

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// ---------------------------------------------------------------------------
// Composable lambdas
// ---------------------------------------------------------------------------

internal object ComposableSingletonsScheduleScreen {

    /**
     * The RowScope receiver fits row-based slots such as a Material3 button's content.
     */
    val changeGroupLabel: @Composable RowScope.() -> Unit = {
        Text("Сменить группу")
    }

    /**
     * contentDescription gives screen readers a label, since the icon shows no text.
     */
    val refreshIcon: @Composable () -> Unit = {
        Icon(Icons.Default.Refresh, contentDescription = "Обновить")
    }

    val retryLabel: @Composable RowScope.() -> Unit = {
        Text("Повторить")
    }

    /**
     * Theme values are read when the lambda runs, so the label follows the MaterialTheme at its
     * call site.
     */
    val todayLabel: @Composable () -> Unit = {
        Text(
            text = "сегодня",
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.primary
        )
    }
}
