/*
 * Shows a scrollable list of the entries in CALLS. Each row pairs a numbered label with that
 * entry's start–end times, and a divider follows each row.
 */
package torravo.vyatsu.ui.info

import torravo.vyatsu.data.static_.CALLS
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun CallsScreen() {
    // Status-bar inset padding keeps the first row from being drawn under the system status bar.
    LazyColumn(
        Modifier
            .fillMaxWidth()
            .windowInsetsPadding(WindowInsets.statusBars)
    ) {
        // The index is zero-based and follows CALLS order, so the first entry (index 0) is
        // labelled "1 пара".
        itemsIndexed(CALLS) { index, time ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1 makes the label fill the width the time text leaves, pushing the time
                // to the row's right edge.
                Text(
                    text = "${index + 1} пара",
                    modifier = Modifier.weight(1F),
                    style = MaterialTheme.typography.bodyLarge,
                )
                Text(
                    text = "${time.start} – ${time.end}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            // A divider is drawn after every row, including the last. Its 16dp inset matches the
            // row's horizontal padding.
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 16.dp),
            )
        }
    }
}
