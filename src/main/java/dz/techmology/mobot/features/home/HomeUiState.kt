package dz.techmology.mobot.features.home

import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import dz.techmology.mobot.features.bluetooth.DeviceTelemetry

/**
 * Home state: the connection, the connected saved robot with what was read from it, and the first
 * saved robots.
 */
data class HomeUiState(
    val connectionState: ConnectionState = ConnectionState.Disconnected,
    val connectedDevice: ConnectedDeviceEntity? = null,
    val deviceTelemetry: DeviceTelemetry? = null,
    val devices: List<ConnectedDeviceEntity> = emptyList()
)
