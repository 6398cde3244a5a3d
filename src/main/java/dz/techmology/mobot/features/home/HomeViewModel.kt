package dz.techmology.mobot.features.home

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dz.techmology.mobot.core.bluetooth.BleUuids
import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.entity.ConnectedDeviceEntity
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.features.bluetooth.DeviceTelemetry
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update

/**
 * ViewModel for HomeScreen
 * Manages connection state, device stats, and user interactions
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val bluetoothConnectionManager: BluetoothConnectionManager,
    private val devicesRepository: ConnectedDevicesRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(HomeUiState())
    val uiState: StateFlow<HomeUiState> = _uiState.asStateFlow()

    init {
        // Listen for connection changes
        viewModelScope.launch {
            // Either source emitting re-runs this block, so a change to the stored device list
            // while connected also refreshes the shown device.
            combine(
                bluetoothManager.connectionState,
                devicesRepository.observeAllDevices()
            ) { state, devices ->
                Pair(state, devices)
            }
                .collect { (state, devices) ->
                    // Update connection state immediately
                    _uiState.update { it.copy(connectionState = state) }
                    
                    // Handle connection state
                    if (state is ConnectionState.Connected) {
                        // Connected alone is not enough to show a device; without an address from
                        // the manager the previous device and telemetry stay as they are.
                        val currentDevice = bluetoothManager.getConnectedDevice()
                        if (currentDevice != null) {
                            // The device may be connected but absent from the stored list, leaving
                            // connectedDevice null; then no telemetry is read.
                            val connectedDevice = devices.find { it.address == currentDevice.address }
                            
                            // Read device info unless this device is already shown with telemetry
                            val isNewConnection = _uiState.value.connectedDevice?.address != connectedDevice?.address ||
                                                 _uiState.value.deviceTelemetry == null
                            
                            // Update connected device info
                            _uiState.update { 
                                it.copy(connectedDevice = connectedDevice)
                            }
                            
                            // Read device telemetry when the device changed or none was read yet
                            if (connectedDevice != null && isNewConnection) {
                                // Each call starts its own coroutine; two emissions before
                                // telemetry arrives can launch overlapping reads, and the last to
                                // finish wins.
                                readDeviceInfo()
                            }
                        }
                    } else {
                        // Clear device and telemetry on disconnect
                        _uiState.update { it.copy(connectedDevice = null, deviceTelemetry = null) }
                    }
                }
        }

        // Load devices for the grid
        viewModelScope.launch {
            // Only the first two stored devices are kept for the grid, in the order the repository
            // returns them.
            devicesRepository.observeAllDevices().collect { devices ->
                _uiState.update { it.copy(devices = devices.take(2)) }
            }
        }
    }

    private fun readDeviceInfo() {
        viewModelScope.launch {
            // Small delay to ensure connection is stable before reading
            delay(500)
            
            // This outer catch logs failures that escape the inner reads; telemetry then stays as
            // it was.
            try {
                // Read battery level if service is available
                var batteryLevel: Int? = null
                // Each read has its own catch so a failing battery read still lets the state be
                // read, and the other way round.
                try {
                    val batteryBytes = bluetoothManager.readCharacteristic(
                        serviceUUID = BleUuids.MOBOT_TELEMETRY_SERVICE,
                        characteristicUUID = BleUuids.BATTERY_LEVEL_CHAR
                    )
                    if (batteryBytes.isNotEmpty()) {
                        // The mask keeps the first byte unsigned, so a raw byte of -1 reads as 255
                        // rather than -1; any further bytes are ignored.
                        batteryLevel = batteryBytes[0].toInt() and 0xFF // UINT8 parse
                    }
                } catch (e: Exception) {
                    // Battery not available (device may not support it)
                }

                // Read device state/status if available
                var deviceStatus = "Idle"
                try {
                    val stateBytes = bluetoothManager.readCharacteristic(
                        serviceUUID = BleUuids.MOBOT_CONTROL_SERVICE,
                        characteristicUUID = BleUuids.CONTROL_MODE_CHAR
                    )
                    // The whole payload is decoded as text; an empty read yields an empty status,
                    // not "Idle", which only remains when the read throws.
                    deviceStatus = String(stateBytes, Charsets.UTF_8)
                } catch (e: Exception) {
                    // State not available (device may not support it)
                }

                // Telemetry is stored even when both reads failed, with a null battery level and
                // "Idle", which keeps later emissions from reading again.
                _uiState.update {
                    it.copy(
                        deviceTelemetry = DeviceTelemetry(
                            batteryLevel = batteryLevel,
                            controlMode = deviceStatus
                        )
                    )
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "Failed to read device info", e)
            }
        }
    }

    /**
     * Connect to a device
     */
    fun connectToDevice(device: ConnectedDeviceEntity) {
        viewModelScope.launch {
            // Check if already connected to this device
            val currentDevice = bluetoothManager.getConnectedDevice()
            val currentState = bluetoothManager.connectionState.value
            // Both checks are needed: a matching address with a non-Connected state still goes on
            // to reconnect.
            if (currentDevice?.address == device.address && currentState is ConnectionState.Connected) {
                Log.d("HomeViewModel", "Already connected to ${device.address}")
                return@launch
            }
            
            // Check if already connecting
            if (currentState is ConnectionState.Connecting) {
                Log.d("HomeViewModel", "Already connecting, ignoring request")
                return@launch
            }
            
            // Disconnect from current device if connected to different device
            if (bluetoothManager.isConnected() && currentDevice?.address != device.address) {
                Log.d("HomeViewModel", "Disconnecting from current device")
                bluetoothConnectionManager.userDisconnect()
                // Wait a bit for disconnect to complete
                delay(500)
            }
            
            // Get the actual Bluetooth device
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // A null adapter, as on hardware without Bluetooth, makes this null and ends the
            // request silently.
            val bluetoothDevice: BluetoothDevice? = adapter?.getRemoteDevice(device.address)
            
            if (bluetoothDevice == null) {
                return@launch
            }

            // Set priorities: this device to 5, all others to 1
            devicesRepository.setDevicePriorityTo5AndOthersTo1(device.address)
            
            // Start connection
            launch {
                bluetoothManager.connect(bluetoothDevice)
                    .collect {
                        // Connection state updates handled by the observer in init
                    }
            }
            
            // Start monitoring after connection is established
            launch {
                // The first Connected value ends this wait; if the state is already Connected from
                // an earlier device, this fires at once.
                bluetoothManager.connectionState
                    .filter { it is ConnectionState.Connected }
                    .take(1)
                    .collect {
                        // Mark as successfully connected in database (updates lastConnected timestamp)
                        devicesRepository.updateLastConnected(device.address)
                        
                        // Start monitoring connection
                        bluetoothConnectionManager.startConnectionMonitoring()
                    }
            }
        }
    }

}
