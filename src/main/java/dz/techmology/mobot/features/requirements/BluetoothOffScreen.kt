/*
 * Shows the Bluetooth-off requirement screen by passing fixed artwork, texts and a button label to
 * RequirementPrompt, whose button sends the system enable request and reports back to onRetry
 * through a launcher.
 */
package dz.techmology.mobot.features.requirements

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import dz.techmology.mobot.core.ui.R

/**
 * Asks the system to turn Bluetooth on; whatever the user answers, onRetry rechecks.
 */
@Composable
fun BluetoothOffScreen(onRetry: () -> Unit) {
    // Registered during composition and kept across recompositions; the callback never reads the
    // ActivityResult it is given.
    val enableLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { onRetry() }

    RequirementPrompt(
        image = R.drawable.mobot_bluetooth_off,
        title = R.string.req_bluetooth_off_title,
        description = R.string.req_bluetooth_off_desc,
        onAction = { enableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)) },
        actionContent = BluetoothOffScreenContent.enableBluetoothButtonLabel,
        hint = R.string.req_bluetooth_quick_settings_hint
    )
}
