/*
 * Shows a message beside a single text button inside an error-coloured card. Pressing the button
 * only calls onDismiss, so the card stays until the caller stops showing it.
 */
package dz.techmology.mobot.core.ui.components

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * An error message in the error colours with one button that dismisses it (sign-in, scanner and
 * device details).
 */
@Composable
fun DismissibleErrorCard(
    message: String,
    dismissLabel: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // errorContainer on the card pairs with onErrorContainer on the text, so the text colour
    // matches the card colour as the scheme intends.
    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.errorContainer),
    ) {
        Row(
            modifier = Modifier.padding(start = 16.dp, end = 8.dp, top = 8.dp, bottom = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the message all the width the button leaves, so a long message
            // wraps instead of pushing the button out of the row.
            Text(
                text = message,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onErrorContainer,
            )
            TextButton(onClick = onDismiss) {
                Text(text = dismissLabel)
            }
        }
    }
}
