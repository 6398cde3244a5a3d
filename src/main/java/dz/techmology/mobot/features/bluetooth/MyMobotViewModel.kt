package dz.techmology.mobot.features.bluetooth

import android.bluetooth.BluetoothAdapter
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
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for My Mobot home — manages devices, telemetry and connection status.
 *
 * Connects to devices, subscribes to connection state and received data,
 * and reads device info and telemetry after a connection is established.
 *
 * @param bluetoothManager High-level Bluetooth/BLE manager.
 * @param bluetoothConnectionManager Handles user disconnects and connection monitoring.
 * @param devicesRepository Connected devices repository for priority management.
 * @param context Application context.
 *
 * @see MyMobotUiState
 */
@HiltViewModel
class MyMobotViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val bluetoothConnectionManager: BluetoothConnectionManager,
    private val devicesRepository: ConnectedDevicesRepository,
    @ApplicationContext private val context: Context
) : ViewModel() {

    private val _uiState = MutableStateFlow(MyMobotUiState())
    val uiState: StateFlow<MyMobotUiState> = _uiState.asStateFlow()

    init {
        // Subscribe to connection state changes and update uiState
        viewModelScope.launch {
            bluetoothManager.connectionState.collect { state ->
                val connectedAddress = if (state is ConnectionState.Connected) {
                    // The address is taken only while Connected. Any other state clears
                    // connectedDeviceAddress, so the UI never shows a stale device as connected.
                    bluetoothManager.getConnectedDevice()?.address
                } else null
                _uiState.update {
                    it.copy(
                        connectionState = state,
                        connectedDeviceAddress = connectedAddress
                    )
                }
            }
        }

        // Collect received characteristic data
        viewModelScope.launch {
            bluetoothManager.characteristicData.collect { data ->
                val decodedText = data.decodeToString()
                _uiState.update {
                    // Payloads are decoded as UTF-8 and appended with no separator or size limit,
                    // so receivedData grows for as long as the ViewModel lives.
                    it.copy(receivedData = it.receivedData + decodedText)
                }
            }
        }

        // Monitor all connected devices from database
        viewModelScope.launch {
            // The device list mirrors the database, so priority and last-connected changes made in
            // connectToDevice show up here through this flow.
            devicesRepository.observeAllDevices().collect { devices ->
                _uiState.update { it.copy(savedDevices = devices) }
            }
        }
    }

    /**
     * Navigates to the device scanner screen.
     *
     * @param onNavigateToScanner Called to trigger navigation to the scanner screen.
     */
    fun startScan(onNavigateToScanner: () -> Unit) {
        onNavigateToScanner()
    }

    /**
     * Connects to a BLE device.
     * Sets this device to priority 5 and all others to priority 1.
     * Only connects if not already connected to this device.
     *
     * @param device The device entity to connect to.
     */
    fun connectToDevice(device: ConnectedDeviceEntity) {
        viewModelScope.launch {
            // Check if already connected to this device
            val currentDevice = bluetoothManager.getConnectedDevice()
            // Tapping the device that is already connected does nothing, so the priorities and the
            // telemetry read are left as they are.
            if (currentDevice?.address == device.address) {
                return@launch
            }

            // If connected to different device, disconnect first
            if (bluetoothManager.isConnected()) {
                // The old link is closed as a user disconnect before the new connect, followed by
                // a fixed 500 ms pause.
                bluetoothConnectionManager.userDisconnect()
                // Wait briefly after disconnecting
                delay(500)
            }

            // If the adapter is missing, nothing is changed, and the priorities stay untouched.
            val btDevice = BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(device.address) ?: return@launch

            // Mark this device as priority 5 and others as priority 1
            devicesRepository.setDevicePriorityTo5AndOthersTo1(device.address)

            // Connect first
            launch {
                // The connect flow is collected in its own child coroutine, so the parent
                // coroutine can go on to start the Connected watcher below without waiting for
                // connect to finish.
                bluetoothManager.connect(btDevice).collect { }
            }

            // Then launch monitoring after connection is established
            launch {
                // Only the first Connected state after this call triggers the follow-up reads,
                // because take(1) stops the collector. A later reconnect through another path does
                // not reread device info.
                bluetoothManager.connectionState
                    .filter { it is ConnectionState.Connected }
                    .take(1)
                    .collect {
                        // Update last connected time
                        devicesRepository.updateLastConnected(device.address)
                        // Start connection health monitoring
                        bluetoothConnectionManager.startConnectionMonitoring()
                        // Read device info after connection
                        readDeviceInfo(device.address)
                    }
            }
        }
    }

    /**
     * Reads Device Information Service characteristics and telemetry from the mobot.
     *
     * Reads Device Information Service (0x180A):
     * - Manufacturer Name (0x2A29)
     * - Model String (0x2A24)
     * - Serial Number String (0x2A25)
     * - Firmware Revision String (0x2A26)
     *
     * Also reads telemetry characteristics for battery and control mode.
     *
     * @param deviceAddress MAC address of the device to store info for.
     */
    private fun readDeviceInfo(deviceAddress: String) {
        // Runs in its own coroutine, so the reads are not cancelled when the take(1) collector
        // that started them completes.
        viewModelScope.launch {
            // Wait briefly before reading
            delay(500)

            // Read Device Information Service (0x180A) characteristics
            val serviceUuid = BleUuids.DEVICE_INFO_SERVICE
            val manufacturerUuid = UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB")
            val modelUuid = UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB")
            val serialUuid = UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB")
            val firmwareUuid = UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB")

            // Each Device Information read fails on its own and becomes null, so one missing
            // characteristic does not block the others or the final update.
            val manufacturer = try {
                String(bluetoothManager.readCharacteristic(serviceUuid, manufacturerUuid), Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e("MyMobotViewModel", "Failed to read manufacturer", e)
                null
            }

            val model = try {
                String(bluetoothManager.readCharacteristic(serviceUuid, modelUuid), Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e("MyMobotViewModel", "Failed to read model", e)
                null
            }

            val serialNumber = try {
                String(bluetoothManager.readCharacteristic(serviceUuid, serialUuid), Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e("MyMobotViewModel", "Failed to read serial", e)
                null
            }

            val firmwareVersion = try {
                String(bluetoothManager.readCharacteristic(serviceUuid, firmwareUuid), Charsets.UTF_8)
            } catch (e: Exception) {
                Log.e("MyMobotViewModel", "Failed to read firmware", e)
                null
            }

            // Read Control Mode characteristic from the Control service

            val controlMode = try {
                val modeBytes = bluetoothManager.readCharacteristic(BleUuids.MOBOT_CONTROL_SERVICE, BleUuids.CONTROL_MODE_CHAR)
                String(modeBytes, Charsets.UTF_8)
            } catch (e: Exception) {
                // If the read fails, the control mode falls back to "Idle" rather than null, so
                // the UI always has a mode to show once telemetry exists.
                Log.e("MyMobotViewModel", "Failed to read control mode", e)
                "Idle"
            }

            // Read Battery Level characteristic

            val batteryPercentage = try {
                val batteryBytes = bluetoothManager.readCharacteristic(BleUuids.MOBOT_TELEMETRY_SERVICE, BleUuids.BATTERY_LEVEL_CHAR)
                // Ensure we only take the first byte and mask it to unsigned (0-255)
                if (batteryBytes.isNotEmpty()) {
                    (batteryBytes[0].toInt() and 0xFF)
                } else {
                    // An empty payload leaves the battery unknown rather than showing 0%.
                    null
                }
            } catch (e: Exception) {
                Log.e("MyMobotViewModel", "Failed to read battery", e)
                null
            }

            try {
                // The map entry is keyed by address, so each new read replaces that device's
                // earlier telemetry and leaves other devices' entries in place.
                _uiState.update {
                    it.copy(
                        deviceTelemetry = it.deviceTelemetry + (deviceAddress to DeviceTelemetry(
                            manufacturer = manufacturer,
                            modelNumber = model,
                            serialNumber = serialNumber,
                            firmwareVersion = firmwareVersion,
                            batteryLevel = batteryPercentage,
                            controlMode = controlMode
                        ))
                    )
                }
                // The battery value is logged as "null%" when it could not be read.
                Log.d("MyMobotViewModel", "Device info read successfully: manufacturer=$manufacturer, model=$model, battery=$batteryPercentage%")
            } catch (e: Exception) {
                Log.e("MyMobotViewModel", "Failed to read device info", e)
            }
        }
    }

    /**
     * Disconnects from the currently connected device.
     */
    fun disconnect() {
        // This goes through the connection manager, so the disconnect is recorded as
        // user-initiated rather than as a dropped link.
        bluetoothConnectionManager.userDisconnect()
    }

    override fun onCleared() {
        super.onCleared()
    }
}
