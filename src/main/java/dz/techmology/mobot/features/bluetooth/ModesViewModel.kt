/*
 * Exposes, as a StateFlow, whether a Bluetooth device is connected and which device type it is. On
 * creation it combines the manager's connection state with the stored devices list, so a change to
 * either one re-evaluates the state. When connected, it matches the current device address against
 * the stored entries and takes that entry's type; otherwise it resets to type 1.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import dz.techmology.mobot.core.bluetooth.ConnectionState

/**
 * Fallback type, used when nothing is connected or when the connected address has no stored entry.
 */
private const val DEVICE_TYPE_V1 = 1

private const val DEVICE_TYPE_V2 = 2

@HiltViewModel
class ModesViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val devicesRepository: ConnectedDevicesRepository,
) : ViewModel() {
    private val _uiState = MutableStateFlow(ModesUiState())
    val uiState: StateFlow<ModesUiState> = _uiState.asStateFlow()

    init {
        observeConnectedDevice()
    }

    private fun observeConnectedDevice() {
        viewModelScope.launch {
            combine(
                bluetoothManager.connectionState,
                devicesRepository.observeAllDevices(),
            ) { connectionState, devices ->
                Pair(connectionState, devices)
            }.collect { (connectionState, devices) ->
                if (connectionState is ConnectionState.Connected) {
                    val connectedAddress = bluetoothManager.getConnectedDevice()?.address
                    val connectedDevice = devices.firstOrNull { it.address == connectedAddress }
                    // If the connected address is not in the stored list, connectedDevice is null
                    // here, so deviceType falls back to 1.
                    val deviceType = connectedDevice?.deviceType ?: DEVICE_TYPE_V1
                    _uiState.update { it.copy(deviceType = deviceType, isConnected = true) }
                } else {
                    _uiState.update { it.copy(deviceType = DEVICE_TYPE_V1, isConnected = false) }
                }
            }
        }
    }
}
