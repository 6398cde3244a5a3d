/*
 * Immutable snapshot of the device details screen, rebuilt by copy on every change and published
 * through a state flow.
 */
package dz.techmology.mobot.features.bluetooth

import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import dz.techmology.mobot.features.bluetooth.model.ModeInfo

/**
 * Connectivity fields stay null until a read succeeds; deviceType defaults to 1 until the stored
 * row arrives.
 */
data class DeviceDetailsUiState(
    val device: ConnectedDeviceEntity? = null,
    val isConnected: Boolean = false,
    val isConnecting: Boolean = false,
    val deviceInfo: DeviceInfo? = null,
    val batteryLevel: Int? = null,
    val currentMode: Int? = null,
    val availableModes: List<ModeInfo> = emptyList(),
    val deviceType: Int = 1,
    val isLoadingInfo: Boolean = false,
    val isUpdatingName: Boolean = false,
    val error: String? = null,
)
