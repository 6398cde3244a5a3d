/*
 * Builds the column inside the gamepad's quick-settings menu from the current GamepadUiState. It
 * has an analog-mode toggle, left and right motor inversion toggles with a progress row, a
 * reconnect button and an exit button. uiState is read during composition, so each new state value
 * recomposes the column. Every control sends its action to the viewModel, and the displayed values
 * come back only through uiState. isMenuOpen belongs to the caller and is changed here only by the
 * reconnect action.
 */
package dz.techmology.mobot.features.gamepad

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary

@Composable
internal fun ColumnScope.GamepadScreenColumnContent(
    viewModel: GamepadViewModel,
    onNavigateBack: () -> Unit,
    uiState: State<GamepadUiState>,
    isMenuOpen: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            stringResource(R.string.gamepad_quick_settings),
            color = Color.White, fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleMedium
        )
        MenuToggle(
            label = stringResource(R.string.gamepad_analog_mode),
            checked = uiState.value.analogMode,
            onCheckedChange = remember(viewModel) { { _: Boolean -> viewModel.toggleAnalogMode() } }
        )
        HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
        Text(
            stringResource(R.string.gamepad_motor_settings),
            color = Color.White.copy(alpha = 0.5f),
            style = MaterialTheme.typography.labelLarge
        )
        MenuToggle(
            label = stringResource(R.string.settings_left_motor),
            checked = uiState.value.leftMotorInverted,
            enabled = !uiState.value.isWritingMotorConfig,
            onCheckedChange = remember(viewModel) { { v: Boolean -> viewModel.setLeftMotorInverted(v) } }
        )
        MenuToggle(
            label = stringResource(R.string.settings_right_motor),
            checked = uiState.value.rightMotorInverted,
            enabled = !uiState.value.isWritingMotorConfig,
            onCheckedChange = remember(viewModel) { { v: Boolean -> viewModel.setRightMotorInverted(v) } }
        )
        // The progress row follows the same flag that disables the two motor toggles. The spinner
        // shows exactly while those toggles cannot be used.
        if (uiState.value.isWritingMotorConfig) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                CircularProgressIndicator(modifier = Modifier.size(14.dp), color = mobotPrimary, strokeWidth = 2.dp)
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.settings_writing),
                    color = Color.White.copy(alpha = 0.5f),
                    style = MaterialTheme.typography.bodySmall)
            }
        }
        HorizontalDivider(color = Color.White.copy(alpha = 0.1f))
        // The reconnect button is composed only while isConnected is false. As soon as the state
        // reports a connection, the button leaves the column.
        if (!uiState.value.isConnected) {
            // Reconnecting also closes the menu
            val onReconnect = remember(viewModel) {
                { viewModel.reconnect(); isMenuOpen.value = false }
            }
            Button(
                onClick = onReconnect,
                modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = mobotPrimary)
            ) {
                Text(stringResource(R.string.gamepad_reconnect))
            }
        }
        // Exit goes straight to the caller's onNavigateBack and does not change isMenuOpen here,
        // unlike reconnect.
        TextButton(
            onClick = onNavigateBack,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text(stringResource(R.string.gamepad_exit), fontWeight = FontWeight.Bold)
        }
    }
}
