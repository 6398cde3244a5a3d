package dz.techmology.mobot.features.bluetooth

import dz.techmology.mobot.core.bluetooth.BleDevice
import dz.techmology.mobot.core.bluetooth.ConnectionState

/**
 * Immutable snapshot of the scanner screen; defaults describe an idle, disconnected screen with no
 * devices and no error.
 */
data class DeviceScannerUiState(
    val devices: List<BleDevice> = emptyList(),
    val isScanning: Boolean = false,
    val isConnecting: Boolean = false,
    val connectionState: ConnectionState = ConnectionState.Disconnected,
    val error: String? = null,
    val connectingDeviceType: Int? = null,
)
