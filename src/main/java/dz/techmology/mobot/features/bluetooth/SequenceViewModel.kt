/*
 * Builds a step sequence for a sequence-builder screen and sends it over Bluetooth, exposing one
 * immutable SequenceUiState through a StateFlow that methods change only by copying it. From
 * construction, every BluetoothManager connection state is mirrored into isConnected. Step edits
 * stay local until runSequence converts the list into (actionId, duration) pairs, uploads them
 * with the loop flag and, only after a successful upload and a 100 ms pause, sends the start
 * command; stopSequence sends the stop command. Failures are reported by setting errorMessage
 * rather than by throwing.
 */
package dz.techmology.mobot.features.bluetooth

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel for sequence builder
 * 
 * Manages:
 * - Building sequences (up to 8 steps)
 * - Setting duration for each step
 * - Toggle loop mode
 * - Uploading and running sequences
 */
@HiltViewModel
class SequenceViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager
) : ViewModel() {

    companion object {
        private const val TAG = "SequenceViewModel"
        /**
         * Once the sequence holds this many steps, addStep logs a warning and ignores further
         * actions.
         */
        private const val MAX_STEPS = 8
    }

    private val _uiState = MutableStateFlow(SequenceUiState())
    val uiState: StateFlow<SequenceUiState> = _uiState.asStateFlow()

    init {
        // Collection starts at construction, so isConnected already follows the manager by the
        // time runSequence checks it.
        observeConnection()
    }

    /**
     * Observe connection state
     */
    private fun observeConnection() {
        viewModelScope.launch {
            bluetoothManager.connectionState.collect { state ->
                val isConnected = state is ConnectionState.Connected
                // Any state other than Connected clears isRunning, and reconnecting does not
                // restore it, so a new runSequence is needed before the state shows running again.
                _uiState.update { 
                    it.copy(
                        isConnected = isConnected,
                        isRunning = if (!isConnected) false else it.isRunning
                    )
                }
            }
        }
    }

    /**
     * Add a step to the sequence
     */
    fun addStep(action: SequenceAction) {
        val currentSequence = _uiState.value.sequence
        if (currentSequence.size >= MAX_STEPS) {
            Log.w(TAG, "Cannot add step: sequence is full")
            return
        }

        // Durations count 500 ms units, so the default of 2 gives 2 × 500 ms = 1 s.
        val newStep = SequenceStep(action = action, durationIn500ms = 2) // Default 1 second
        _uiState.update { 
            it.copy(sequence = currentSequence + newStep)
        }
        
        Log.d(TAG, "Added step: ${action.name}, sequence size: ${currentSequence.size + 1}")
    }

    /**
     * Remove a step from the sequence
     */
    fun removeStep(index: Int) {
        // The list is copied and then replaced whole, so the previously emitted state is left
        // unchanged; an out-of-range index only logs a warning.
        val currentSequence = _uiState.value.sequence.toMutableList()
        if (index in currentSequence.indices) {
            currentSequence.removeAt(index)
            _uiState.update { 
                it.copy(sequence = currentSequence)
            }
            
            Log.d(TAG, "Removed step at index $index, sequence size: ${currentSequence.size}")
        } else {
            Log.w(TAG, "Cannot remove step: invalid index $index")
        }
    }

    /**
     * Update step duration (in 500ms units)
     */
    fun updateStepDuration(index: Int, durationIn500ms: Int) {
        val currentSequence = _uiState.value.sequence.toMutableList()
        if (index in currentSequence.indices) {
            // copy keeps the step's action and swaps only its duration; for example, 3 is logged
            // as 1.5s.
            currentSequence[index] = currentSequence[index].copy(
                durationIn500ms = durationIn500ms
            )
            _uiState.update { 
                it.copy(sequence = currentSequence)
            }
            
            Log.d(TAG, "Updated step $index duration to ${durationIn500ms * 0.5}s")
        } else {
            Log.w(TAG, "Cannot update step duration: invalid index $index")
        }
    }

    /**
     * Toggle loop mode
     */
    fun toggleLoop() {
        _uiState.update { 
            it.copy(loopEnabled = !it.loopEnabled)
        }
        
        Log.d(TAG, "Loop toggled: ${_uiState.value.loopEnabled}")
    }

    /**
     * Upload and run the sequence
     */
    fun runSequence() {
        // This snapshot is taken once, and the coroutine uses it, so the uploaded steps and loop
        // flag are those present at the moment of the call.
        val currentState = _uiState.value
        
        // Emptiness is checked before the connection, so an empty sequence reports that error even
        // while disconnected; neither error clears an earlier message.
        if (currentState.sequence.isEmpty()) {
            Log.w(TAG, "Cannot run: sequence is empty")
            _uiState.update { it.copy(errorMessage = "Sequence is empty") }
            return
        }
        
        if (!currentState.isConnected) {
            Log.w(TAG, "Cannot run: not connected")
            _uiState.update { it.copy(errorMessage = "Not connected to device") }
            return
        }

        // A two-step sequence with durations 2 and 4 becomes two pairs carrying each step's
        // actionId with 2 and 4, in the builder's order.
        viewModelScope.launch {
            // Convert sequence to (action ID, duration) pairs
            val actions = currentState.sequence.map { step ->
                Pair(step.action.actionId, step.durationIn500ms)
            }
            
            // Upload sequence
            val uploaded = bluetoothManager.uploadActionSequence(
                loop = currentState.loopEnabled,
                actions = actions
            )
            
            // After a failed upload, the start command is not sent and isRunning keeps its
            // previous value.
            if (!uploaded) {
                Log.e(TAG, "Failed to upload sequence")
                _uiState.update { it.copy(errorMessage = "Failed to upload sequence") }
                return@launch
            }
            
            // Small delay
            delay(100)
            
            // Start sequence
            val started = bluetoothManager.controlActionSequence(start = true)
            
            if (started) {
                // A successful start also clears any earlier error message.
                _uiState.update { it.copy(isRunning = true, errorMessage = null) }
                Log.d(TAG, "Sequence started: ${actions.size} steps, loop=${currentState.loopEnabled}")
            } else {
                Log.e(TAG, "Failed to start sequence")
                _uiState.update { it.copy(errorMessage = "Failed to start sequence") }
            }
        }
    }

    /**
     * Stop running sequence
     */
    fun stopSequence() {
        viewModelScope.launch {
            // The stop command is sent whether or not isRunning is set, and isRunning is cleared
            // only when the manager reports success.
            val stopped = bluetoothManager.controlActionSequence(start = false)
            
            if (stopped) {
                _uiState.update { it.copy(isRunning = false) }
                Log.d(TAG, "Sequence stopped")
            } else {
                Log.e(TAG, "Failed to stop sequence")
                _uiState.update { it.copy(errorMessage = "Failed to stop sequence") }
            }
        }
    }

    /**
     * Clear the sequence
     */
    fun clearSequence() {
        // Only the steps are removed; loopEnabled and isRunning keep their values, and nothing is
        // sent to the device.
        _uiState.update { it.copy(sequence = emptyList()) }
        Log.d(TAG, "Sequence cleared")
    }
}
