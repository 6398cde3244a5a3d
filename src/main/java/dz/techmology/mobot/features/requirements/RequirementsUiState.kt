/*
 * Holds one immutable snapshot of a requirements check: its stage, the names of any missing
 * permissions and the Bluetooth state seen.
 */
package dz.techmology.mobot.features.requirements

import dz.techmology.mobot.core.bluetooth.BluetoothSystemState

/**
 * The defaults describe a check not yet run: Loading stage, nothing missing, no Bluetooth state
 * and not completed.
 */
data class RequirementsUiState(
    val requirementsState: RequirementsState = RequirementsState.Loading,
    val missingPermissions: List<String> = emptyList(),
    val bluetoothState: BluetoothSystemState? = null,
    val permissionCheckCompleted: Boolean = false,
    val isRechecking: Boolean = false
)
