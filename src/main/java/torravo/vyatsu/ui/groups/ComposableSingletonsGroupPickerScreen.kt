/*
 * Holds the group picker's fixed icons and labels as top-level composable lambdas. Because they
 * are top-level vals, each lambda is created once and the same instance is passed wherever a slot
 * needs it.
 */
package torravo.vyatsu.ui.groups

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

val refreshIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Refresh,
        contentDescription = "Обновить"
    )
}

/**
 * The RowScope receiver lets this lambda fill a slot that runs inside a Row, such as a Material 3
 * button's content.
 */
val repeatButtonText: @Composable RowScope.() -> Unit = {
    Text(text = "Повторить")
}

val searchFieldLabel: @Composable () -> Unit = {
    Text(text = "Поиск группы")
}

/**
 * A null content description marks the search icon as decorative, so accessibility services skip
 * it.
 */
val searchIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Search,
        contentDescription = null
    )
}

val clearIcon: @Composable () -> Unit = {
    Icon(
        imageVector = Icons.Default.Clear,
        contentDescription = "Очистить"
    )
}
