/*
 * Keeps one ModeDetailUiState in a StateFlow that the screen reads through uiState, and changes it
 * only through _uiState.update, copying just the fields each step touches. On construction it
 * starts watching the Bluetooth connection state together with the stored device list. From each
 * pair it derives the connected flag, the device name and the device type, and it schedules a
 * delayed read of the current mode while connected. startExecution, stopExecution and setMode each
 * launch in viewModelScope, clear the previous error, call the manager, and then write either the
 * new state or an error message. Exceptions are caught and turned into messages instead of being
 * propagated.
 */
package dz.techmology.mobot.features.bluetooth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Besides being a type value, DEVICE_TYPE_V1 is the final fallback in observeConnection and the
 * value that counts as "nothing persisted" there.
 */
private const val DEVICE_TYPE_V1 = 1

private const val DEVICE_TYPE_V2 = 2

@HiltViewModel
class ModeDetailViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
    private val devicesRepository: ConnectedDevicesRepository
) : ViewModel() {

    companion object {
        private const val TAG = "ModeDetailViewModel"
    }

    /**
     * update applies its lambda to the latest value, so coroutines running at once, such as
     * readCurrentMode and setMode, each change only their own fields without losing the other's.
     */
    private val _uiState = MutableStateFlow(ModeDetailUiState())
    val uiState: StateFlow<ModeDetailUiState> = _uiState.asStateFlow()

    init {
        // Collection starts here, before any screen call, and runs until viewModelScope is
        // cancelled when the view model is cleared.
        observeConnection()
    }

    /**
     * Logs the mode the detail screen was opened for; nothing is stored or activated here
     */
    fun setModeId(modeId: Int) {
        Log.d(TAG, "Mode detail opened for mode: $modeId")
    }

    /**
     * Called when mode is already activated from setup screen
     */
    fun onModeActivated(mode: Int) {
        Log.d(TAG, "Mode activated from setup: $mode")
        // Only currentMode changes; isRunning and errorMessage keep their values.
        _uiState.update {
            it.copy(
                currentMode = mode
            )
        }
    }

    /**
     * Start mode execution
     */
    fun startExecution() {
        viewModelScope.launch {
            // Clearing the error first means a message from an earlier attempt disappears while
            // the new call is in flight.
            _uiState.update {
                it.copy(
                    errorMessage = null
                )
            }

            try {
                // Passing true starts the action sequence; isRunning only turns true when the
                // manager reports success.
                val success = bluetoothManager.controlActionSequence(true)
                if (success) {
                    Log.d(TAG, "Mode execution started")
                    _uiState.update {
                        it.copy(
                            isRunning = true
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            errorMessage = "Failed to start"
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error starting mode", e)
                _uiState.update {
                    it.copy(
                        errorMessage = "Failed to start: ${e.message}"
                    )
                }
            }
        }
    }

    /**
     * Stop mode execution
     */
    fun stopExecution() {
        viewModelScope.launch {
            _uiState.update { it.copy(errorMessage = null) }

            try {
                // Passing false stops the sequence; on failure isRunning stays true and only an
                // error is shown.
                val success = bluetoothManager.controlActionSequence(false)
                if (success) {
                    Log.d(TAG, "Mode execution stopped")
                    _uiState.update {
                        it.copy(
                            isRunning = false
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(
                            errorMessage = "Failed to stop"
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error stopping mode", e)
                _uiState.update {
                    it.copy(
                        errorMessage = "Failed to stop: ${e.message}"
                    )
                }
            }
        }
    }

    private fun observeConnection() {
        viewModelScope.launch {
            // combine emits only after both flows have produced a value, then again whenever
            // either one emits, so a repository change alone also recomputes the state.
            combine(
                bluetoothManager.connectionState,
                devicesRepository.observeAllDevices()
            ) { connectionState, allDevices ->
                connectionState to allDevices
            }.collect { (connectionState, allDevices) ->
                val isConnected = connectionState is ConnectionState.Connected
                // This is null when not connected, so the update below also clears a stale name.
                val deviceName = (connectionState as? ConnectionState.Connected)?.deviceName

                // Determine device type
                val deviceType = if (isConnected) {
                    // The connected device is matched to stored devices by address; if nothing
                    // matches, the previous deviceType is kept.
                    val connectedDevice = bluetoothManager.getConnectedDevice()
                    val matchingDevice = allDevices.find { it.address == connectedDevice?.address }
                    matchingDevice?.deviceType ?: _uiState.value.deviceType
                } else {
                    // When disconnected, use persisted deviceType or fallback to highest priority
                    val persisted = _uiState.value.deviceType
                        .takeIf { it != DEVICE_TYPE_V1 }
                    persisted ?: (allDevices.maxByOrNull { it.priority }?.deviceType ?: DEVICE_TYPE_V1)
                }

                _uiState.update {
                    it.copy(
                        isConnected = isConnected,
                        deviceName = deviceName,
                        deviceType = deviceType
                    )
                }

                // Read current mode when connected
                if (isConnected) {
                    // Every connected emission, repository updates included, launches a separate
                    // read, so several reads can overlap.
                    readCurrentMode()
                }
            }
        }
    }

    /**
     * Read the current mode from the device
     */
    private fun readCurrentMode() {
        viewModelScope.launch {
            try {
                // After the 500 ms wait the connection is checked again, so a disconnect during
                // the wait skips the read.
                delay(500)

                if (!_uiState.value.isConnected) return@launch

                val result = bluetoothManager.readControlMode()
                // A failed Result is ignored, and currentMode keeps its previous value.
                if (result.isSuccess) {
                    val mode = result.getOrThrow()
                    Log.d(TAG, "Current mode read: $mode")
                    _uiState.update {
                        it.copy(
                            currentMode = mode
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Failed to read current mode", e)
                // Error is not shown to the user
            }
        }
    }

    /**
     * Send mode command to device
     */
    fun setMode(mode: Int) {
        // Nothing blocks a second call while isSettingMode is true; each call runs in its own
        // coroutine and writes its own outcome.
        viewModelScope.launch {
            // isSettingMode stays true until one of the three outcomes below clears it.
            _uiState.update { it.copy(isSettingMode = true, errorMessage = null) }

            try {
                Log.d(TAG, "Setting mode to: $mode")
                val result = bluetoothManager.setControlMode(mode)
                // Only a successful Result changes currentMode; the requested mode is stored
                // without reading it back from the device.
                if (result.isSuccess) {
                    Log.d(TAG, "Mode command sent successfully")
                    // A successful mode change also clears isRunning, so the start/stop state is
                    // reset for the new mode.
                    _uiState.update {
                        it.copy(
                            isSettingMode = false,
                            isRunning = false,
                            currentMode = mode
                        )
                    }
                } else {
                    Log.e(TAG, "Failed to send mode command")
                    _uiState.update {
                        it.copy(
                            isSettingMode = false,
                            errorMessage = "Failed to change mode"
                        )
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error setting mode", e)
                // The exception message is appended to the error text, and isSettingMode is
                // cleared here as in the other two branches.
                _uiState.update {
                    it.copy(
                        isSettingMode = false,
                        errorMessage = "Failed to set mode: ${e.message}"
                    )
                }
            }
        }
    }
}
