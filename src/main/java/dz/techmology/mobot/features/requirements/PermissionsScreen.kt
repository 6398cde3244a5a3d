/*
 * Builds the permissions requirement screen on RequirementPrompt with two routes back to the same
 * recheck: the main button requests all missing permissions at once, and an outlined second button
 * opens this app's details page in system settings. Below the hint, one row per missing permission
 * shows the caller's name and description for it, plus a granted badge read live from the system.
 * The screen keeps no state of its own; the list it shows is whatever the caller passes on each
 * composition.
 */
package dz.techmology.mobot.features.requirements

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary

/**
 * Lists the permissions still missing and asks for them; both the system dialog and the app
 * settings page hand back to onRetry, which rechecks the requirements.
 */
@Composable
fun PermissionsScreen(
    missingPermissions: List<String>,
    onRetry: () -> Unit,
    getPermissionName: (String) -> String,
    getPermissionDescription: (String) -> String
) {
    // Needed both for the package name in the settings intent and for the per-row permission
    // checks.
    val context = LocalContext.current
    // The result map of granted and denied permissions is discarded, and onRetry rechecks instead.
    // If the system no longer shows the dialog for a permission, the callback still arrives, so
    // the settings button is the route left.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { onRetry() }
    // The second button's intent targets this app's own entry, using a package URI built from the
    // context's package name.
    val settingsLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onRetry() }

    RequirementPrompt(
        image = R.drawable.mobot_permissions_needed,
        title = R.string.req_permissions_title,
        description = R.string.req_permissions_desc,
        onAction = { permissionLauncher.launch(missingPermissions.toTypedArray()) },
        actionContent = PermissionsScreenContent.grantPermissionsButtonLabel,
        hint = R.string.req_permissions_settings_hint,
        secondAction = {
            Spacer(Modifier.height(12.dp))
            OutlinedButton(
                onClick = {
                    settingsLauncher.launch(
                        Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", context.packageName, null)
                        )
                    )
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp),
                shape = RoundedCornerShape(50),
                content = PermissionsScreenContent.openAppSettingsButtonLabel
            )
        }
    ) {
        Spacer(Modifier.height(16.dp))
        // An empty list renders no rows, leaving only the prompt and both buttons.
        missingPermissions.forEach { permission ->
            // The list can lag behind a grant by up to a second (the view model polls), so each
            // row checks its own permission.
            val granted = ContextCompat.checkSelfPermission(context, permission) ==
                PackageManager.PERMISSION_GRANTED
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Weight 1 lets the texts take the remaining width and wrap, which keeps the badge
                // at the row's end.
                Column(modifier = Modifier.weight(1f)) {
                    // The name and description come from caller mappings keyed by the raw
                    // permission string.
                    Text(
                        text = getPermissionName(permission),
                        style = MaterialTheme.typography.bodyLarge,
                        fontWeight = FontWeight.SemiBold
                    )
                    Text(
                        text = getPermissionDescription(permission),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // Rows for permissions that are still denied show no trailing label.
                if (granted) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.req_permissions_granted),
                        style = MaterialTheme.typography.labelMedium,
                        color = mobotPrimary
                    )
                }
            }
        }
    }
}
