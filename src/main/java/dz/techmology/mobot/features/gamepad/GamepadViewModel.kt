package dz.techmology.mobot.features.gamepad

import android.bluetooth.BluetoothAdapter
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.bluetooth.BleUuids
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.database.repository.SettingsRepository
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for controlling Mobot via joystick and button controls.
 *
 * Sends 3-byte gamepad state packets via BLE command characteristic.
 * Packet format: [buttons, x, y] where:
 * - buttons: bit 7-4: Y, X, B, A; bit 3-0: up, down, left, right
 * - x: joystick X position
 * - y: joystick Y position
 */
@HiltViewModel
class GamepadViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val settingsRepository: SettingsRepository,
    private val devicesRepository: ConnectedDevicesRepository
) : ViewModel() {

    private val _uiState = MutableStateFlow(GamepadUiState())
    val uiState: StateFlow<GamepadUiState> = _uiState.asStateFlow()

    // Current gamepad state
    private var currentButtons: Int = 0
    private var currentX: Int = 0
    private var currentY: Int = 0

    // Throttling between commands
    private var lastCommandTime = 0L
    private val minCommandInterval = 10L // 10ms between commands

    init {
        // Observe gamepad analog mode setting
        viewModelScope.launch {
            settingsRepository.observeBoolean("app.analog_mode", false)
                .collect { analogMode ->
                    _uiState.update { it.copy(analogMode = analogMode) }
                    // Clear button states when switching modes
                    if (analogMode) {
                        // Masking with 0xF0 keeps the upper action bits (A, B, X, Y) and drops the
                        // four directional bits. For example, 0x9A becomes 0x90. Leaving analog
                        // mode does the reverse and zeroes the joystick axes instead.
                        currentButtons = currentButtons and 0xF0 // Keep X, Y, A, B buttons
                    } else {
                        currentX = 0
                        currentY = 0
                    }
                    // A packet is sent on the first emission too, so the robot receives the
                    // initial state as soon as the setting is read.
                    sendGamepadState()
                }
        }

        // Monitor connection state (reactive to connection changes)
        viewModelScope.launch {
            // flatMapLatest cancels the previous device-row observation whenever the connection
            // state changes. A row from an earlier device therefore stops updating the UI after a
            // reconnect or disconnect.
            bluetoothManager.connectionState
                .flatMapLatest { state ->
                    when (state) {
                        is ConnectionState.Connected -> {
                            // Update UI with connected device info
                            val device = bluetoothManager.getConnectedDevice()
                            _uiState.update { currentState ->
                                currentState.copy(
                                    isConnected = true,
                                    connectedDeviceName = state.deviceName,
                                    connectedDeviceAddress = device?.address
                                )
                            }

                            // Emit flow of device entity from database
                            val address = device?.address
                            // Without an address there is no row to look up, so null is emitted.
                            // The collector ignores nulls, so the previously loaded motor and
                            // device-type values stay in the state.
                            if (address != null) {
                                devicesRepository.observeDeviceByAddress(address)
                            } else {
                                flowOf(null)
                            }
                        }
                        is ConnectionState.Disconnected -> {
                            // Disconnected - clear device info and emit no device
                            _uiState.update { it.copy(isConnected = false, connectedDeviceName = null, connectedDeviceAddress = null) }
                            flowOf(null)
                        }
                        else -> flowOf(null)
                    }
                }
                .collect { deviceEntity ->
                    // Update UI with loaded device entity data
                    if (deviceEntity != null) {
                        // Motor inversion shown in the UI comes from the stored motorConfig bits.
                        // Bit 0 is the left motor and bit 1 the right, so a stored value of 0x03
                        // shows both inverted.
                        _uiState.update { currentState ->
                            currentState.copy(
                                leftMotorInverted = (deviceEntity.motorConfig and BIT_LEFT_INVERTED) != 0,
                                rightMotorInverted = (deviceEntity.motorConfig and BIT_RIGHT_INVERTED) != 0,
                                deviceType = deviceEntity.deviceType
                            )
                        }
                        Log.d(TAG, "Device type loaded: 0x${deviceEntity.deviceType.toString(16)}")
                    }
                }
        }
    }

    /**
     * Sends joystick position update.
     *
     * @param x Joystick X position
     * @param y Joystick Y position
     */
    fun sendJoystickPosition(x: Int, y: Int) {
        // Axes are stored as given. They are cut to one signed byte when the packet is built.
        currentX = x
        currentY = y
        sendGamepadState()
    }

    // Directional controls

    fun moveForward() {
        currentButtons = currentButtons or BIT_UP
        sendGamepadState()
    }

    fun releaseForward() {
        currentButtons = currentButtons and BIT_UP.inv()
        sendGamepadState()
    }

    fun moveBackward() {
        currentButtons = currentButtons or BIT_DOWN
        sendGamepadState()
    }

    fun releaseBackward() {
        currentButtons = currentButtons and BIT_DOWN.inv()
        sendGamepadState()
    }

    fun moveLeft() {
        currentButtons = currentButtons or BIT_LEFT
        sendGamepadState()
    }

    fun releaseLeft() {
        currentButtons = currentButtons and BIT_LEFT.inv()
        sendGamepadState()
    }

    fun moveRight() {
        currentButtons = currentButtons or BIT_RIGHT
        sendGamepadState()
    }

    fun releaseRight() {
        currentButtons = currentButtons and BIT_RIGHT.inv()
        sendGamepadState()
    }

    fun stop() {
        // Clearing the low four bits releases every direction at once, while A, B, X and Y stay as
        // they were. Toggled features such as the siren or LEDs stay on.
        currentButtons = currentButtons and 0xF0 // Clear all directional buttons, keep action buttons
        currentX = 0
        currentY = 0
        sendGamepadState()
    }

    fun pressButtonA() {
        currentButtons = currentButtons or BIT_A
        sendGamepadState()
    }

    fun releaseButtonA() {
        currentButtons = currentButtons and BIT_A.inv()
        sendGamepadState()
    }

    fun pressButtonB() {
        currentButtons = currentButtons or BIT_B
        sendGamepadState()
    }

    fun releaseButtonB() {
        currentButtons = currentButtons and BIT_B.inv()
        sendGamepadState()
    }

    fun pressButtonX() {
        currentButtons = currentButtons or BIT_X
        sendGamepadState()
    }

    fun releaseButtonX() {
        currentButtons = currentButtons and BIT_X.inv()
        sendGamepadState()
    }

    fun pressButtonY() {
        currentButtons = currentButtons or BIT_Y
        sendGamepadState()
    }

    fun releaseButtonY() {
        currentButtons = currentButtons and BIT_Y.inv()
        sendGamepadState()
    }

    /**
     * Beeper and button X set the same bit. Releasing either one clears it even while the other is
     * still held.
     */
    fun pressBeeper() {
        currentButtons = currentButtons or BIT_X
        sendGamepadState()
    }

    fun releaseBeeper() {
        currentButtons = currentButtons and BIT_X.inv()
        sendGamepadState()
    }

    /**
     * Toggle siren on/off (via Button A).
     * Maintains visual state in UI.
     */
    fun toggleSiren() {
        // The new state is read from the UI state, not from currentButtons. This keeps the toggle
        // and the A bit in step only as long as nothing else changes bit A. pressButtonA and
        // releaseButtonA also write this bit.
        val newState = !_uiState.value.sirenActive
        _uiState.update { it.copy(sirenActive = newState) }

        // Send button A state to robot
        if (newState) {
            currentButtons = currentButtons or BIT_A
        } else {
            currentButtons = currentButtons and BIT_A.inv()
        }
        sendGamepadState()
        Log.d(TAG, "Siren toggled: $newState")
    }

    /**
     * Toggle blue LED on/off (via Button Y).
     * Maintains visual state in UI.
     */
    fun toggleLedBlue() {
        val newState = !_uiState.value.ledBlueActive
        _uiState.update { it.copy(ledBlueActive = newState) }

        // Send button Y state to robot
        if (newState) {
            currentButtons = currentButtons or BIT_Y
        } else {
            currentButtons = currentButtons and BIT_Y.inv()
        }
        sendGamepadState()
        Log.d(TAG, "LED Blue toggled: $newState")
    }

    /**
     * Toggle red LED on/off (via Button B).
     * Maintains visual state in UI.
     */
    fun toggleLedRed() {
        val newState = !_uiState.value.ledRedActive
        _uiState.update { it.copy(ledRedActive = newState) }

        // Send button B state to robot
        if (newState) {
            currentButtons = currentButtons or BIT_B
        } else {
            currentButtons = currentButtons and BIT_B.inv()
        }
        sendGamepadState()
        Log.d(TAG, "LED Red toggled: $newState")
    }

    /**
     * Cycle through RGB modes.
     * Writes mode index (0-6) to RGB mode characteristic.
     */
    fun cycleRgbMode() {
        viewModelScope.launch {
            try {
                // The mode wraps around RGB_MODE_COUNT. From mode 6 the next is (6 + 1) % 7 = 0.
                val newMode = (_uiState.value.currentRgbMode + 1) % RGB_MODE_COUNT
                val serviceUuid = BleUuids.MOBOT_CONTROL_SERVICE
                val rgbModeCharUuid = UUID.fromString("646170ba-efa5-11f0-a384-8373b8fde127")

                // Write single byte (mode index)
                val data = byteArrayOf(newMode.toByte())
                bluetoothManager.writeCharacteristic(serviceUuid, rgbModeCharUuid, data)

                // The UI advances only if the write returned without throwing. After a failure the
                // next cycle retries the same mode.
                _uiState.update { it.copy(currentRgbMode = newMode) }
                Log.d(TAG, "RGB mode changed to: 0x${newMode.toString(16)}")
            } catch (e: Exception) {
                Log.e(TAG, "Failed to change RGB mode", e)
            }
        }
    }

    // Motor inversion controls

    /**
     * Sets the left motor inversion state and writes to device.
     * @param inverted True to invert, false for normal operation
     */
    fun setLeftMotorInverted(inverted: Boolean) {
        // The current config is rebuilt from UI state, not read from the device or database. This
        // means a change to one motor keeps the other motor's bit as last shown.
        val currentConfig = getMotorConfigByte()
        val newConfig = if (inverted) {
            currentConfig or BIT_LEFT_INVERTED  // Set bit 0
        } else {
            currentConfig and BIT_LEFT_INVERTED.inv()  // Clear bit 0
        }
        writeMotorConfig(newConfig)
    }

    /**
     * Sets the right motor inversion state and writes to device.
     * @param inverted True to invert, false for normal operation
     */
    fun setRightMotorInverted(inverted: Boolean) {
        val currentConfig = getMotorConfigByte()
        val newConfig = if (inverted) {
            currentConfig or BIT_RIGHT_INVERTED  // Set bit 1
        } else {
            currentConfig and BIT_RIGHT_INVERTED.inv()  // Clear bit 1
        }
        writeMotorConfig(newConfig)
    }

    /**
     * Gets the current motor configuration byte from UI state.
     */
    private fun getMotorConfigByte(): Int {
        val state = _uiState.value
        var config = 0
        if (state.leftMotorInverted) config = config or BIT_LEFT_INVERTED
        if (state.rightMotorInverted) config = config or BIT_RIGHT_INVERTED
        return config
    }

    /**
     * Writes motor configuration to device via BLE and persists to DB.
     * @param newConfig The new configuration byte value (0x00-0x03)
     */
    private fun writeMotorConfig(newConfig: Int) {
        // The database is updated only after the BLE write succeeds. On failure neither the
        // database nor the inversion flags change, and only motorConfigError and isWritingMotorConfig are
        // set.
        viewModelScope.launch {
            _uiState.update { it.copy(isWritingMotorConfig = true, motorConfigError = null) }

            try {
                // Write to device via BLE
                val configServiceUuid = BleUuids.MOBOT_CONFIG_SERVICE
                val motorConfigCharUuid = UUID.fromString("7cf4052e-d50c-11f0-a29b-770cce794b36")
                // Only bits 0 and 1 are ever set, so the byte is 0x00 to 0x03.
                val data = byteArrayOf(newConfig.toByte())

                bluetoothManager.writeCharacteristic(configServiceUuid, motorConfigCharUuid, data)
                Log.d(TAG, "BLE write successful, config: 0x${newConfig.toString(16)}")

                // Persist to database on successful write
                val deviceAddress = _uiState.value.connectedDeviceAddress
                Log.d(TAG, "Device address: $deviceAddress")

                // If no address is known, the device is written but nothing is stored. The UI
                // state still shows the new config.
                if (deviceAddress != null) {
                    devicesRepository.setMotorConfig(deviceAddress, newConfig)
                    Log.d(TAG, "Database updated successfully for address: $deviceAddress")
                } else {
                    Log.e(TAG, "No device address in UI state")
                }

                // Update UI state
                _uiState.update { it.copy(
                    leftMotorInverted = (newConfig and BIT_LEFT_INVERTED) != 0,
                    rightMotorInverted = (newConfig and BIT_RIGHT_INVERTED) != 0,
                    isWritingMotorConfig = false,
                    motorConfigError = null
                )}
            } catch (e: Exception) {
                Log.e(TAG, "Failed to write motor config", e)
                _uiState.update { it.copy(
                    isWritingMotorConfig = false,
                    motorConfigError = "Failed to update: ${e.message}"
                )}
            }
        }
    }

    /**
     * Reconnects to the most recently connected device.
     */
    fun reconnect() {
        viewModelScope.launch {
            try {
                val recentDevices = devicesRepository.getAllDevices()
                // With no stored devices this returns without doing anything. Otherwise it picks
                // the device with the latest lastConnectedAt.
                val mostRecent = recentDevices.maxByOrNull { it.lastConnectedAt } ?: return@launch

                val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                val device = bluetoothAdapter?.getRemoteDevice(mostRecent.address)

                if (device != null) {
                    // Collecting suspends this coroutine until the connect flow completes.
                    // Connection status reaches the UI through the connectionState observer in
                    // init, not through this collect.
                    bluetoothManager.connect(device).collect { /* monitor connection state via bluetoothManager.connectionState */ }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to reconnect", e)
            }
        }
    }

    /**
     * Toggles analog mode on/off.
     * Persists the setting.
     */
    fun toggleAnalogMode() {
        // Only the persisted setting is changed here. The UI state and the button or axis reset
        // follow when the settings observer in init sees the new value.
        viewModelScope.launch {
            val currentMode = _uiState.value.analogMode
            val newMode = !currentMode
            settingsRepository.setBoolean("app.analog_mode", newMode)
            Log.d(TAG, "Toggled analog mode: $newMode")
        }
    }

    /**
     * Sends the current gamepad state to Mobot via BLE.
     * Uses 10ms throttling between commands.
     */
    private fun sendGamepadState() {
        // Each call launches its own coroutine, and the packet is built only after the throttle
        // delay. It therefore carries whatever button and axis values are current at send time,
        // not the values at call time. Several quick calls can send the same packet more than
        // once.
        viewModelScope.launch {
            try {
                // Throttle commands
                val now = System.currentTimeMillis()
                // The send time is reserved before the delay, so calls made together go out 10 ms
                // apart. For example, if the last send was 4 ms ago, this waits 6 ms. A gap of 10
                // ms or more sends at once.
                lastCommandTime = maxOf(now, lastCommandTime + minCommandInterval)
                if (lastCommandTime > now) {
                    delay(lastCommandTime - now)
                }

                // Mobot BLE service UUIDs
                val serviceUuid = BleUuids.MOBOT_CONTROL_SERVICE
                val commandCharUuid = UUID.fromString("6a535230-d50c-11f0-8aa6-6792ba9e3ea1")

                // Pack 3 bytes: [buttons, x, y]
                // x and y are sent as signed bytes
                val packet = byteArrayOf(
                    currentButtons.toByte(),
                    currentX.toByte(),
                    currentY.toByte()
                )

                // Send to command characteristic
                bluetoothManager.writeCharacteristic(serviceUuid, commandCharUuid, packet)

                Log.d(TAG, "Sent packet: buttons=0x${currentButtons.toString(16).padStart(2, '0')}, x=$currentX, y=$currentY")

            } catch (e: Exception) {
                Log.e(TAG, "Failed to send gamepad state", e)
            }
        }
    }

    /**
     * Buttons use the high nibble (A = 0x10 to Y = 0x80) and directions the low nibble (right =
     * 0x01 to up = 0x08). Each must stay a single distinct bit for the or and and-inv updates to
     * affect one control only.
     */
    companion object {
        private const val TAG = "GamepadViewModel"

        // Button bit positions
        private const val BIT_A = 0x10
        private const val BIT_B = 0x20
        private const val BIT_X = 0x40
        private const val BIT_Y = 0x80
        private const val BIT_UP = 0x08
        private const val BIT_DOWN = 0x04
        private const val BIT_LEFT = 0x02
        private const val BIT_RIGHT = 0x01

        // Motor configuration bits
        private const val BIT_LEFT_INVERTED = 0x01
        private const val BIT_RIGHT_INVERTED = 0x02

        // RGB Mode
        const val RGB_MODE_OFF = 0
        const val RGB_MODE_COUNT = 7

        // Device Types
        const val DEVICE_TYPE_MOBOT_V1 = 0x01
        const val DEVICE_TYPE_MOBOT_V2 = 0x02
    }
}
