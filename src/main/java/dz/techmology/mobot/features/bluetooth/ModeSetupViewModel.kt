/*
 * Runs a device mode change over Bluetooth and reports its progress as ModeSetupState values. The
 * init block copies the manager's connection state into isConnected, and startModeSetup relies on
 * that flag. startModeSetup sets up two listeners, one for device events and one for a disconnect,
 * before it sends the command. It then takes whichever listener finishes first and passes the
 * result to handleEvent or waitForReconnect. Every path ends by setting Success with the requested
 * mode or Error with a message.
 */
package dz.techmology.mobot.features.bluetooth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.features.bluetooth.model.DeviceEvent
import dz.techmology.mobot.features.bluetooth.model.ModeSetupState
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.select
import kotlinx.coroutines.withTimeoutOrNull

@HiltViewModel
class ModeSetupViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager
) : ViewModel() {

    /**
     * Moves from Idle to SendingCommand, then WaitingForModeConfirmation, sometimes Reconnecting,
     * and finally Success or Error. It is written only by startModeSetup and the two private
     * helpers it calls.
     */
    private val _setupState = MutableStateFlow<ModeSetupState>(ModeSetupState.Idle)
    val setupState: StateFlow<ModeSetupState> = _setupState.asStateFlow()

    private val _isConnected = MutableStateFlow(false)
    val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

    init {
        // Monitor Bluetooth connection
        viewModelScope.launch {
            // This collector runs for the life of the view model. Every state other than
            // Connected, Error included, sets the flag to false.
            bluetoothManager.connectionState.collect { state ->
                _isConnected.value = state is ConnectionState.Connected
            }
        }
    }

    /**
     * Send mode setup command and wait for device events
     */
    fun startModeSetup(mode: Int) {
        viewModelScope.launch {
            try {
                // The flag starts false, so a call made before the collector has seen a Connected
                // state reports "Device not connected".
                if (!_isConnected.value) {
                    _setupState.value = ModeSetupState.Error("Device not connected")
                    return@launch
                }

                // IMPORTANT: Set up listeners BEFORE sending command to avoid race condition

                // Start listening for device events BEFORE sending command
                val eventJob = async {
                    // If no matching event arrives within 5 s, this Deferred completes with null
                    // rather than failing. handleEvent later treats that null as success.
                    withTimeoutOrNull(5000) { // 5 second timeout for response
                        // mapNotNull drops frames that DeviceEvent.fromByteArray cannot parse, and
                        // first skips any event type outside these four.
                        bluetoothManager.characteristicData
                            .mapNotNull { DeviceEvent.fromByteArray(it) }
                            .first { event ->
                                // Listen for relevant events
                                event.eventType in listOf(
                                    DeviceEvent.EVENT_MODE_CHANGED,
                                    DeviceEvent.EVENT_CHANGING_WITHOUT_RESTART,
                                    DeviceEvent.EVENT_CHANGING_WITH_RESTART,
                                    DeviceEvent.EVENT_ERROR
                                )
                            }
                    }
                }

                // Also listen for disconnection (in case event is missed)
                val disconnectJob = async {
                    // A disconnect with no event before it is taken as the device restarting. If
                    // this times out it completes with null, which still counts as a "disconnect"
                    // result below.
                    withTimeoutOrNull(5000) {
                        bluetoothManager.connectionState
                            .filter { it is ConnectionState.Disconnected ||
                                       it is ConnectionState.Error }
                            .first()
                    }
                }

                // NOW send command after listeners are set up
                _setupState.value = ModeSetupState.SendingCommand
                Log.d(TAG, "Sending mode command: $mode")

                // When sending fails, both listeners are cancelled so they do not keep collecting
                // for up to 5 s after Error is shown.
                val result = bluetoothManager.setControlMode(mode)

                if (result.isFailure) {
                    eventJob.cancel()
                    disconnectJob.cancel()
                    _setupState.value = ModeSetupState.Error("Failed to send command")
                    return@launch
                }

                Log.d(TAG, "Command sent, waiting for response...")
                _setupState.value = ModeSetupState.WaitingForModeConfirmation

                // Wait for first relevant event (either mode changed or disconnect)
                val winner = select<Pair<String, Any?>> {
                    eventJob.onAwait { event ->
                        "event" to event
                    }
                    disconnectJob.onAwait { state ->
                        "disconnect" to state
                    }
                }

                // Cancel both jobs
                eventJob.cancel()
                disconnectJob.cancel()

                when (winner.first) {
                    "event" -> handleEvent(winner.second as? DeviceEvent, mode)
                    "disconnect" -> {
                        // Device disconnected without sending explicit event
                        Log.d(TAG, "Device disconnected (likely restarting), waiting for reconnect...")
                        waitForReconnect(mode)
                    }
                }
            } catch (e: Exception) {
                // Rethrowing cancellation means that cancelling viewModelScope is not reported as
                // an Error state.
                if (e is CancellationException) throw e
                Log.e(TAG, "Exception during mode setup: ${e.message}", e)
                _setupState.value = ModeSetupState.Error("Error: ${e.message}")
            }
        }
    }

    /**
     * The event is null when the event listener timed out or the cast in startModeSetup failed.
     * Any non-null event has one of the four types accepted by the filter in startModeSetup.
     */
    private suspend fun handleEvent(event: DeviceEvent?, mode: Int) {
        when (event?.eventType) {
            DeviceEvent.EVENT_MODE_CHANGED -> {
                // Mode changed without restart
                Log.d(TAG, "Mode changed (no restart)")
                _setupState.value = ModeSetupState.Success(mode)
            }

            DeviceEvent.EVENT_CHANGING_WITHOUT_RESTART -> {
                Log.d(TAG, "Changing without restart")
                // Waits 500 ms before reporting success.
                delay(500)
                _setupState.value = ModeSetupState.Success(mode)
            }

            DeviceEvent.EVENT_CHANGING_WITH_RESTART -> {
                // Device will restart - wait for reconnect
                Log.d(TAG, "Device will restart")
                // The restart case does not report success yet. Success comes only once the
                // connection is back.
                waitForReconnect(mode)
            }

            DeviceEvent.EVENT_ERROR -> {
                // Error from device
                Log.e(TAG, "Device returned error")
                _setupState.value = ModeSetupState.Error("Device reported an error")
            }

            null -> {
                // Timeout - no response received
                Log.w(TAG, "No response, assuming success")
                // A silent device is treated as having switched modes, so this gives Success, not
                // Error.
                _setupState.value = ModeSetupState.Success(mode)
            }
        }
    }

    /**
     * Wait for device to disconnect and reconnect
     */
    private suspend fun waitForReconnect(mode: Int) {
        // Reconnecting is set first, so the UI shows it during both waits below.
        _setupState.value = ModeSetupState.Reconnecting

        // Wait for disconnection (if not already disconnected)
        if (_isConnected.value) {
            // The result of this wait is ignored. Whether the device drops within 5 s or not,
            // execution goes on to the reconnect wait.
            withTimeoutOrNull(5000) {
                bluetoothManager.connectionState
                    .first { it is ConnectionState.Disconnected ||
                              it is ConnectionState.Error }
            }
        }

        Log.d(TAG, "Waiting for reconnect...")

        // Wait for reconnection (with longer timeout)
        val reconnected = withTimeoutOrNull(25000) { // 25 second timeout for reconnection
            bluetoothManager.connectionState
                .first { it is ConnectionState.Connected }
        }

        if (reconnected != null) {
            // Reconnected successfully
            delay(1000)
            Log.d(TAG, "Reconnected successfully")
            _setupState.value = ModeSetupState.Success(mode)
        } else {
            // Reconnect timeout
            Log.w(TAG, "Reconnection timeout after 25s")
            // Reached only when no Connected state arrived within the 25 s window.
            _setupState.value = ModeSetupState.Error("Device is taking too long to reconnect. Check if your Mobot is powered on.")
        }
    }

    companion object {
        /**
         * Tag used by every Log call in this view model.
         */
        private const val TAG = "ModeSetupViewModel"
    }
}
