package dz.techmology.mobot.features.bluetooth

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import dz.techmology.mobot.core.bluetooth.BleDevice
import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.bluetooth.ScanResult
import dz.techmology.mobot.core.bluetooth.utils.DeviceColorUtils
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for DeviceScannerScreen
 * Handles device scanning, filtering, and connection logic
 */
@HiltViewModel
class DeviceScannerViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val bluetoothConnectionManager: BluetoothConnectionManager,
    private val devicesRepository: ConnectedDevicesRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {
    
    private val _uiState = MutableStateFlow(DeviceScannerUiState())
    val uiState: StateFlow<DeviceScannerUiState> = _uiState.asStateFlow()
    
    companion object {
        const val MOBOT_COMPANY_ID = 0x0F63 // Manufacturer ID (3939 = 0x0F63)
    }
    
    init {
        // Observe connection state for connecting status
        viewModelScope.launch {
            // This collector lives as long as the ViewModel. Each Connected emission repeats the
            // priority update, the save and the start of monitoring.
            bluetoothManager.connectionState.collect { state ->
                _uiState.update { 
                    // isConnecting is true only for Connecting. Connected, Disconnected and
                    // failure states all clear it.
                    it.copy(
                        isConnecting = state is ConnectionState.Connecting,
                        connectionState = state
                    )
                }
                
                // Handle successful connection
                if (state is ConnectionState.Connected) {
                    val device = bluetoothManager.getConnectedDevice()
                    // If no connected device is returned, nothing is saved and monitoring is not
                    // started. A connection not started by connectToDevice has no stored type, so
                    // a saved device keeps its type (a new one gets 1).
                    device?.let {
                        val address = it.address
                        
                        // Priority set to 5 for connected device, all others set to 1
                        devicesRepository.setDevicePriorityTo5AndOthersTo1(address)
                        
                        // Generate a color based on the device address
                        val color = DeviceColorUtils.getColorForAddress(address)
                        
                        // Get the device type from the stored value (scanned device model)
                        val deviceType = _uiState.value.connectingDeviceType
                        
                        // Save/update device in database with the correct device type
                        devicesRepository.saveDevice(
                            address = address,
                            deviceName = state.deviceName,
                            priority = 5, // Priority set to 5 for connected device
                            color = color,
                            deviceType = deviceType
                        )
                        
                        // Clear the pending device type
                        _uiState.update { it.copy(connectingDeviceType = null) }
                        
                        // Start connection monitoring after successful connect
                        bluetoothConnectionManager.startConnectionMonitoring()
                    }
                }
            }
        }
    }
    
    fun startScanning() {
        viewModelScope.launch {
            try {
                // The list is emptied before each scan, so it only ever holds results from the
                // current scan.
                _uiState.update { it.copy(devices = emptyList(), isScanning = true, errorMessage = null) }
                
                // Scan for devices and filter by manufacturer ID MOBOT_COMPANY_ID
                bluetoothManager.scanForDevices(silent = false, manufacturerId = MOBOT_COMPANY_ID).collect { result ->
                    when (result) {
                        is ScanResult.DeviceFound -> {
                            // Every DeviceFound is appended as it arrives. Nothing here drops
                            // repeated reports of the same device.
                            _uiState.update { state ->
                                state.copy(devices = state.devices + result.device)
                            }
                        }
                        is ScanResult.Error -> {
                            // An Error result ends isScanning but does not stop collecting, so
                            // devices found afterwards are still appended.
                            _uiState.update { it.copy(isScanning = false, errorMessage = result.message) }
                        }
                    }
                }
            } catch (e: IllegalStateException) {
                // Bluetooth is off
                _uiState.update { 
                    // The IllegalStateException branch must come before the general Exception
                    // branch, or it would never be reached.
                    it.copy(
                        isScanning = false, 
                        errorMessage = "Bluetooth is turned off. Please enable Bluetooth to scan for devices."
                    ) 
                }
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(isScanning = false, errorMessage = "Failed to start scanning: ${e.message}") 
                }
            }
        }
    }
    
    fun stopScanning() {
        try {
            // All three branches leave isScanning false, so the UI stops showing a scan even if
            // stopping the scanner throws.
            bluetoothManager.stopScanning()
            _uiState.update { it.copy(isScanning = false) }
        } catch (e: IllegalStateException) {
            // Bluetooth is off - just update state
            _uiState.update { it.copy(isScanning = false) }
        } catch (e: Exception) {
            // Other error - just update state
            _uiState.update { it.copy(isScanning = false) }
        }
    }
    
    /**
     * Connect to a device manually
     * This is user-initiated so auto-reconnect should be stopped
     */
    fun connectToDevice(device: BleDevice) {
        // Scanning is stopped before the connection attempt begins.
        stopScanning()
        
        // connectingDeviceType must be stored before connect() starts, because the init collector
        // reads it as soon as Connected arrives and then clears it.
        viewModelScope.launch {
            try {
                // User-initiated connection - stop auto-reconnect
                bluetoothConnectionManager.userDisconnect()
                
                // Short pause after stopping auto-reconnect
                delay(300)
                
                // Store the device type from the scanned device so we can use it when saving after successful connection
                _uiState.update { it.copy(connectingDeviceType = device.deviceType ?: 1) }
                
                // Now connect
                bluetoothManager.connect(device.device).collect { state ->
                    // The init block observes the connection state and updates UI accordingly
                    // Also handles saving/updating device in database upon successful connection
                }
            } catch (e: IllegalStateException) {
                // Bluetooth is off
                _uiState.update { 
                    // The pending type is cleared on failure so a later Connected cannot save this
                    // device's type against another device.
                    it.copy(
                        isConnecting = false, 
                        errorMessage = "Bluetooth is turned off. Cannot connect to device.",
                        connectingDeviceType = null
                    ) 
                }
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(
                        isConnecting = false, 
                        errorMessage = "Connection failed: ${e.message}",
                        connectingDeviceType = null
                    ) 
                }
            }
        }
    }
    
    fun clearError() {
        _uiState.update { it.copy(errorMessage = null) }
    }
    
    override fun onCleared() {
        super.onCleared()
        // Always stop scanning when ViewModel is cleared
        try {
            // This calls the manager directly instead of stopScanning(), since uiState no longer
            // matters once the ViewModel is cleared. Any failure is ignored.
            bluetoothManager.stopScanning()
        } catch (e: Exception) {
            // Ignore errors during cleanup
        }
    }
}

/**
 * UI State for DeviceScannerScreen
 */
data class DeviceScannerUiState(
    val devices: List<BleDevice> = emptyList(),
    val isScanning: Boolean = false,
    val isConnecting: Boolean = false,
    val connectionState: ConnectionState = ConnectionState.Disconnected,
    val errorMessage: String? = null,
    val connectingDeviceType: Int? = null // Store device type from scanned device during connection
)
