/*
 * Provides composable content for the location-off requirement screen: a card body explaining why
 * location is needed, and the label for the open-location-settings button. Both are stored lambdas
 * on an object rather than functions, so callers hand them directly to slot parameters of a card
 * and a button.
 */
package dz.techmology.mobot.features.requirements

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dz.techmology.mobot.core.ui.R

internal object LocationOffScreenContent {
  /**
   * The ColumnScope receiver fits a card's content slot, but the body still wraps itself in a
   * padded Column, so the 16dp inset comes from here and not from the caller.
   */
  internal val whyLocationNeededCardContent: @Composable ColumnScope.() -> Unit = {
    Column(
      modifier = Modifier.padding(16.dp)
    ) {
      // The title uses the SemiBold weight so it stands apart from the description, which has no
      // weight set.
      Text(
        text = stringResource(
          id = R.string.req_location_why_needed_title
        ),
        style = 
          MaterialTheme.typography.titleMedium,
        color = 
          MaterialTheme.colorScheme.onSecondaryContainer,
        fontWeight = FontWeight.SemiBold
      )
      // This Spacer gives an 8dp gap between the title and the description.
      Spacer(modifier = Modifier.height(8.dp))
      // The description uses the same onSecondaryContainer color as the title, so both contrast
      // with a secondary-container background.
      Text(
        text = stringResource(
          id = R.string.req_location_why_needed_desc
        ),
        style = 
          MaterialTheme.typography.bodyMedium,color = 
          MaterialTheme.colorScheme.onSecondaryContainer
      )
    }
  }

  /**
   * Same form as the Bluetooth label: a RowScope lambda in titleMedium.
   */
  internal val openLocationSettingsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(
        id = R.string.req_location_open_settings_button
      ),
      style = 
        MaterialTheme.typography.titleMedium
    )
  }
}
