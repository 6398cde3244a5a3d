/*
 * Holds the label for the enable-Bluetooth button as a stored lambda, so it can be passed straight
 * into a button's content slot.
 */
package dz.techmology.mobot.features.requirements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dz.techmology.mobot.core.ui.R

internal object BluetoothOffScreenContent {
  /**
   * The RowScope receiver matches the content parameter type of Material3 buttons, which lay their
   * content out in a row.
   */
  internal val enableBluetoothButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(
        id = R.string.req_bluetooth_enable_button
      ),
      style = 
        MaterialTheme.typography.titleMedium
    )
  }
}
