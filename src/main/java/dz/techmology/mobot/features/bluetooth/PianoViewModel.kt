/*
 * Holds the piano screen's state and sends key presses out through BluetoothManager. On creation
 * it starts collecting the connection state into isConnected for as long as viewModelScope lives.
 * Each press or release computes the new pressed set, publishes it, and sends the whole set as one
 * bitmask, so every message carries the full chord rather than a single change.
 */
package dz.techmology.mobot.features.bluetooth

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class PianoViewModel @Inject constructor(
    private val bluetoothManager: BluetoothManager,
) : ViewModel() {

    companion object {
        private const val TAG = "PianoViewModel"
    }

    private val _uiState = MutableStateFlow(PianoUiState())
    val uiState: StateFlow<PianoUiState> = _uiState.asStateFlow()

    init {
        observeConnection()
    }

    private fun observeConnection() {
        viewModelScope.launch {
            bluetoothManager.connectionState.collect { state ->
                _uiState.update { it.copy(isConnected = state is ConnectionState.Connected) }
            }
        }
    }

    fun pressNote(note: PianoNote) {
        // Pressing a note that is already held leaves the set unchanged, but it still triggers a
        // send.
        val newPressed = _uiState.value.pressedNotes + note
        _uiState.update { it.copy(pressedNotes = newPressed) }
        sendPianoState(newPressed)
    }

    fun releaseNote(note: PianoNote) {
        val newPressed = _uiState.value.pressedNotes - note
        _uiState.update { it.copy(pressedNotes = newPressed) }
        sendPianoState(newPressed)
    }

    /**
     * For example, notes at bit positions 0 and 3 give 1 or 8 = 9, and an empty set gives 0.
     */
    private fun sendPianoState(pressedNotes: Set<PianoNote>) {
        // One bit per pressed note, at the note's bit position
        val bitmask = pressedNotes.fold(0) { acc, note -> acc or (1 shl note.bitPosition) }
        Log.d(TAG, "Sending piano bitmask: $bitmask (notes: ${pressedNotes.map { it.displayName }})")
        viewModelScope.launch {
            // Each send runs in its own coroutine, and a failure is only logged, so uiState keeps
            // the new set either way.
            if (!bluetoothManager.sendPianoInput(bitmask)) {
                Log.e(TAG, "Failed to send piano input")
            }
        }
    }
}
