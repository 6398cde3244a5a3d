/*
 * Tracks one Bluetooth device, whose address comes from saved state, and publishes everything
 * about it as one DeviceDetailsUiState flow. One collector mirrors the stored database row and
 * picks the mode list from its type. A second collector sets isConnected only when the connected
 * address matches, then starts the info, battery and mode reads or clears their results. User
 * actions run in viewModelScope, go through bluetoothManager or devicesRepository, and report back
 * only by updating that state.
 */
package dz.techmology.mobot.features.bluetooth

import android.bluetooth.BluetoothAdapter
import android.util.Log
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.bluetooth.BleUuids
import dz.techmology.mobot.core.bluetooth.BluetoothConnectionManager
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.features.bluetooth.model.ModeInfo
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
import kotlinx.coroutines.withTimeout

/**
 * Stored type that selects the five-entry mode list; also used when no device row exists.
 */
private const val DEVICE_TYPE_V1 = 1

/**
 * Only this stored type selects the three-entry list; any other value is treated like type 1.
 */
private const val DEVICE_TYPE_V2 = 2

/**
 * ViewModel for Device Details Screen
 */
@HiltViewModel
class DeviceDetailsViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val bluetoothConnectionManager: BluetoothConnectionManager,
    private val devicesRepository: ConnectedDevicesRepository,
    savedStateHandle: SavedStateHandle
) : ViewModel() {

    companion object {
        private const val TAG = "DeviceDetailsViewModel"
    }

    /**
     * Construction throws IllegalStateException if the argument is absent; every database query
     * and address comparison uses this value.
     */
    private val deviceAddress: String = checkNotNull(savedStateHandle.get<String>("deviceAddress"))

    /**
     * All writes go through update, so concurrent coroutines apply their copy changes atomically
     * instead of overwriting each other.
     */
    private val _uiState = MutableStateFlow(DeviceDetailsUiState())
    val uiState: StateFlow<DeviceDetailsUiState> = _uiState.asStateFlow()

    // Predefined modes list for type 1 (0-4)
    private val modesV1 = listOf(
        ModeInfo(0, "", ""),
        ModeInfo(1, "", ""),
        ModeInfo(2, "", ""),
        ModeInfo(3, "", ""),
        ModeInfo(4, "", "")
    )

    // Predefined modes list for type 2 (0-2)
    private val modesV2 = listOf(
        ModeInfo(0, "", ""),
        ModeInfo(1, "", ""),
        ModeInfo(2, "", "")
    )

    /**
     * Both collectors start first; the delayed check below then covers a device already connected
     * to this address at construction.
     */
    init {
        loadDevice()
        observeConnection()

        // Load connectivity data if already connected, after a short delay
        viewModelScope.launch {
            delay(200)
            // Reads the current value once; if connected to a different address, nothing is loaded
            // and isConnected is left as observeConnection set it.
            if (bluetoothManager.connectionState.value is ConnectionState.Connected) {
                val connectedAddress = bluetoothManager.getConnectedDevice()?.address
                if (connectedAddress == deviceAddress) {
                    _uiState.update { it.copy(isConnected = true) }
                    loadDeviceInfo()
                    loadBatteryLevel()
                    loadCurrentMode()
                }
            }
        }
    }

    /**
     * A null row gives type 1 and five modes; a stored type 3 also yields modesV1, since only 2
     * selects modesV2.
     */
    private fun loadDevice() {
        viewModelScope.launch {
            devicesRepository.observeDeviceByAddress(deviceAddress).collect { device ->
                val deviceType = device?.deviceType ?: DEVICE_TYPE_V1
                val modes = if (deviceType == DEVICE_TYPE_V2) modesV2 else modesV1

                _uiState.update { it.copy(device = device, deviceType = deviceType, availableModes = modes) }
            }
        }
    }

    private fun observeConnection() {
        viewModelScope.launch {
            // Every emission is re-evaluated, so each move to connected for this address triggers
            // a fresh set of reads, and any other state, including connected to another device,
            // wipes the three connectivity fields.
            bluetoothManager.connectionState.collect { state ->
                val isConnected = state is ConnectionState.Connected &&
                        bluetoothManager.getConnectedDevice()?.address == deviceAddress
                // Not tied to the address, so this is true while any device is connecting.
                val isConnecting = state is ConnectionState.Connecting

                _uiState.update {
                    it.copy(isConnected = isConnected, isConnecting = isConnecting)
                }

                // Load all connectivity data when connected
                if (isConnected) {
                    loadDeviceInfo()
                    loadBatteryLevel()
                    loadCurrentMode()
                } else {
                    // Clear connectivity data when disconnected
                    _uiState.update { it.copy(deviceInfo = null, batteryLevel = null, currentMode = null) }
                }
            }
        }
    }

    // Load Device Information Service data
    internal fun loadDeviceInfo() {
        // isLoadingInfo is cleared on both the success and exception paths. There is no
        // isConnected check here; callers in this class invoke it only after seeing isConnected
        // true.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingInfo = true) }

            try {
                delay(1000)

                // The four reads run one after another; readCharacteristicSafely turns each
                // failure into null, so only that field stays empty and the rest still fill in.
                val manufacturer = readCharacteristicSafely(
                    BleUuids.DEVICE_INFO_SERVICE,
                    UUID.fromString("00002A29-0000-1000-8000-00805F9B34FB")
                )

                val model = readCharacteristicSafely(
                    BleUuids.DEVICE_INFO_SERVICE,
                    UUID.fromString("00002A24-0000-1000-8000-00805F9B34FB")
                )

                val serialNumber = readCharacteristicSafely(
                    BleUuids.DEVICE_INFO_SERVICE,
                    UUID.fromString("00002A25-0000-1000-8000-00805F9B34FB")
                )

                val firmwareVersion = readCharacteristicSafely(
                    BleUuids.DEVICE_INFO_SERVICE,
                    UUID.fromString("00002A26-0000-1000-8000-00805F9B34FB")
                )

                val deviceInfo = DeviceInfo(
                    manufacturer = manufacturer,
                    modelNumber = model,
                    serialNumber = serialNumber,
                    firmwareVersion = firmwareVersion
                )

                _uiState.update { it.copy(deviceInfo = deviceInfo, isLoadingInfo = false) }

            } catch (e: Exception) {
                Log.e(TAG, "Failed to load device info", e)
                _uiState.update { it.copy(isLoadingInfo = false) }
            }
        }
    }

    // Load Battery Level
    internal fun loadBatteryLevel() {
        // A thrown read is logged only, so batteryLevel keeps its previous value.
        viewModelScope.launch {
            try {
                // Only load if connected
                if (!_uiState.value.isConnected) {
                    return@launch
                }

                val data = bluetoothManager.readCharacteristic(
                    BleUuids.MOBOT_TELEMETRY_SERVICE,
                    BleUuids.BATTERY_LEVEL_CHAR
                )

                // Masking with 0xFF reads the first byte as unsigned: byte -56 (0xC8) becomes 200.
                // An empty payload stores null.
                val level = if (data.isNotEmpty()) {
                    data[0].toInt() and 0xFF
                } else {
                    null
                }

                _uiState.update { it.copy(batteryLevel = level) }

            } catch (e: Exception) {
                Log.e(TAG, "Failed to read battery level", e)
            }
        }
    }

    // Load Current Mode from device
    internal fun loadCurrentMode() {
        // A failed Result or exception leaves currentMode unchanged.
        viewModelScope.launch {
            try {
                if (!_uiState.value.isConnected) {
                    return@launch
                }

                val result = bluetoothManager.readControlMode()
                if (result.isSuccess) {
                    val mode = result.getOrThrow()
                    _uiState.update { it.copy(currentMode = mode) }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to read current mode", e)
            }
        }
    }

    /**
     * Decodes the payload as UTF-8; any exception from the read is logged and returned as null
     * rather than rethrown.
     */
    private suspend fun readCharacteristicSafely(
        serviceUuid: UUID,
        characteristicUuid: UUID
    ): String? {
        return try {
            val data = bluetoothManager.readCharacteristic(serviceUuid, characteristicUuid)
            String(data, Charsets.UTF_8)
        } catch (e: Exception) {
            Log.e(TAG, "Failed to read characteristic $characteristicUuid", e)
            null
        }
    }

    /**
     * Does nothing if the stored row has not loaded yet or no Bluetooth adapter is available.
     */
    fun connect() {
        viewModelScope.launch {
            val device = _uiState.value.device ?: return@launch

            val adapter = BluetoothAdapter.getDefaultAdapter()
            val bluetoothDevice = adapter?.getRemoteDevice(device.address) ?: return@launch

            // Priority is rewritten before the attempt starts, so it changes even if the
            // connection later fails.
            devicesRepository.setDevicePriorityTo5AndOthersTo1(device.address)

            // Collecting the connect flow keeps the attempt running; its emissions are ignored. As
            // a child coroutine, it lets the watcher below run alongside it.
            launch {
                bluetoothManager.connect(bluetoothDevice).collect { }
            }

            // Update last connected when connection succeeds
            launch {
                // take(1) stops after the first Connected state, so lastConnected and monitoring
                // are triggered once per connect call.
                bluetoothManager.connectionState
                    .filter { it is ConnectionState.Connected }
                    .take(1)
                    .collect {
                        devicesRepository.updateLastConnected(device.address)
                        bluetoothConnectionManager.startConnectionMonitoring()
                    }
            }
        }
    }

    /**
     * Clears connectivity fields at once instead of waiting for a connection-state emission.
     */
    fun disconnect() {
        bluetoothConnectionManager.userDisconnect()
        _uiState.update {
            it.copy(isConnected = false, deviceInfo = null, batteryLevel = null, currentMode = null)
        }
    }

    /**
     * When disconnected, only the database changes. When connected, the UTF-8 name is written
     * first. A false write result sets error and saves nothing; otherwise the read-back value is
     * saved. Every path, exceptions included, ends with isUpdatingName false.
     */
    fun updateDeviceName(newName: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isUpdatingName = true, error = null) }

            try {
                // Get the current device
                val currentDevice = _uiState.value.device
                if (currentDevice == null) {
                    _uiState.update { it.copy(isUpdatingName = false, error = "Device not found") }
                    return@launch
                }

                // Check if device is connected for GATT operations
                if (!_uiState.value.isConnected) {
                    // If not connected, just update the database
                    Log.d(TAG, "Device not connected, updating name in database only")
                    // The current autoConnect, priority and color are passed back unchanged, so
                    // only the name differs in the saved row.
                    devicesRepository.saveDevice(
                        address = currentDevice.address,
                        deviceName = newName,
                        autoConnect = currentDevice.autoConnect,
                        priority = currentDevice.priority,
                        color = currentDevice.color
                    )
                } else {
                    // Write to Mobot Name characteristic
                    Log.d(TAG, "Writing new name to GATT: $newName")
                    val nameBytes = newName.toByteArray(Charsets.UTF_8)
                    val written = bluetoothManager.writeCharacteristic(
                        BleUuids.MOBOT_CONFIG_SERVICE,
                        BleUuids.MOBOT_NAME_CHAR,
                        nameBytes
                    )

                    if (!written) {
                        _uiState.update {
                            it.copy(isUpdatingName = false, error = "Failed to write name to device")
                        }
                        return@launch
                    }

                    Log.d(TAG, "Name written successfully to GATT")

                    // Optional: Read back to verify (but don't fail if this fails)
                    var verifiedName = newName // Use the name we wrote if verification fails
                    try {
                        delay(100)
                        Log.d(TAG, "Reading back name from GATT to verify")
                        // Bounded to 2000 ms; a timeout throws and is caught below like any other
                        // read failure.
                        val readData = withTimeout(2000) {
                            bluetoothManager.readCharacteristic(
                                BleUuids.MOBOT_CONFIG_SERVICE,
                                BleUuids.MOBOT_NAME_CHAR
                            )
                        }
                        // Strips NUL characters and outer whitespace: "Bot" followed by two zero
                        // bytes becomes "Bot".
                        verifiedName = String(readData, Charsets.UTF_8).replace("\u0000", "").trim()
                        Log.d(TAG, "Raw data from device (hex): ${readData.joinToString(" ") { "%02X".format(it) }}")
                        Log.d(TAG, "Verified name from device: '$verifiedName'")
                    } catch (e: Exception) {
                        // Verification failure is not an error: verifiedName keeps newName and the
                        // save still runs.
                        Log.w(TAG, "Could not read back name for verification (using written name): ${e.message}")
                    }

                    // Update database with verified name
                    devicesRepository.saveDevice(
                        address = currentDevice.address,
                        deviceName = verifiedName,
                        autoConnect = currentDevice.autoConnect,
                        priority = currentDevice.priority,
                        color = currentDevice.color
                    )

                    Log.d(TAG, "Name updated successfully in database: $verifiedName")
                }

                _uiState.update { it.copy(isUpdatingName = false) }

            } catch (e: Exception) {
                Log.e(TAG, "Failed to update device name", e)
                _uiState.update {
                    it.copy(isUpdatingName = false, error = "Failed to update name: ${e.message}")
                }
            }
        }
    }

    /**
     * Success sets currentMode to modeId without reading it back. On failure, currentMode keeps
     * its old value and error carries the message.
     */
    fun changeMode(modeId: Int) {
        viewModelScope.launch {
            _uiState.update { it.copy(error = null) }

            try {
                val result = bluetoothManager.setControlMode(modeId)
                if (result.isSuccess) {
                    // Update current mode
                    _uiState.update { it.copy(currentMode = modeId) }
                } else {
                    _uiState.update {
                        it.copy(
                            error = "Failed to change mode: ${result.exceptionOrNull()?.message}"
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to change mode", e)
                _uiState.update {
                    it.copy(error = "Failed to change mode: ${e.message}")
                }
            }
        }
    }

    /**
     * Writes only the database; uiState.device changes solely through the loadDevice collector.
     */
    fun updateDeviceColor(color: String) {
        viewModelScope.launch {
            try {
                devicesRepository.setDeviceColor(deviceAddress, color)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to update device color", e)
                _uiState.update { it.copy(error = "Failed to update color") }
            }
        }
    }

    fun clearError() {
        _uiState.update { it.copy(error = null) }
    }

    /**
     * Manually refresh connectivity data
     */
    fun refreshState() {
        // Device info is reloaded only while null, as it is on disconnect; battery and mode are
        // read on every call.
        if (_uiState.value.isConnected) {
            if (_uiState.value.deviceInfo == null) {
                loadDeviceInfo()
            }
            loadBatteryLevel()
            loadCurrentMode()
        }
    }
}
