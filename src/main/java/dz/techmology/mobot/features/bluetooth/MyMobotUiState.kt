/*
 * Immutable screen state: connection status, connected address, received strings, saved devices
 * and telemetry keyed by string, all empty by default.
 */
package dz.techmology.mobot.features.bluetooth

import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity

data class MyMobotUiState(
    val connectionState: ConnectionState = ConnectionState.Disconnected,
    val connectedDeviceAddress: String? = null,
    val receivedData: List<String> = emptyList(),
    val savedDevices: List<ConnectedDeviceEntity> = emptyList(),
    val deviceTelemetry: Map<String, DeviceTelemetry> = emptyMap(),
)
