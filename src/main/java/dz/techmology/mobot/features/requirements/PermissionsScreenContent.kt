/*
 * Supplies the two button labels for the permissions requirement screen: one to grant permissions
 * and one to open app settings. Both are RowScope lambdas meant for button content slots.
 */
package dz.techmology.mobot.features.requirements

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dz.techmology.mobot.core.ui.R

internal object PermissionsScreenContent {
  internal val openAppSettingsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(id = R.string.req_permissions_open_settings),
      style = 
        MaterialTheme.typography.titleMedium
    )
  }

  /**
   * Styled the same as the settings label; the two differ only in their string resource.
   */
  internal val grantPermissionsButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = stringResource(
        id = R.string.req_permissions_grant_button
      ),
      style = 
        MaterialTheme.typography.titleMedium
    )
  }
}
