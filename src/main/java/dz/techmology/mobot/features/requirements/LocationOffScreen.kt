/*
 * Shows the location-off requirement screen through RequirementPrompt: its button opens the system
 * location settings through a launcher that calls onRetry on return, and its trailing slot adds a
 * card explaining the need for location.
 */
package dz.techmology.mobot.features.requirements

import android.content.Intent
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import dz.techmology.mobot.core.ui.R

/**
 * Explains why location must be on for scanning and opens the location settings; returning from
 * them calls onRetry.
 */
@Composable
fun LocationOffScreen(onRetry: () -> Unit) {
    // StartActivityForResult is used only to be told when the user comes back from the settings
    // page; the callback reads no result.
    val settingsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onRetry() }

    RequirementPrompt(
        image = R.drawable.mobot_location_off,
        title = R.string.req_location_off_title,
        description = R.string.req_location_off_desc,
        onAction = { settingsLauncher.launch(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) },
        actionContent = LocationOffScreenContent.openLocationSettingsButtonLabel,
        hint = R.string.req_location_quick_settings_hint
    ) {
        // The trailing slot follows the hint with no gap of its own, so the card's spacing is
        // added here.
        Spacer(Modifier.height(24.dp))
        // The card content comes from LocationOffScreenContent as a ColumnScope lambda, and its
        // full width matches the button above.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondaryContainer
            ),
            content = LocationOffScreenContent.whyLocationNeededCardContent
        )
    }
}
