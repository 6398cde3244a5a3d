/*
 * Immutable snapshot of the piano screen: the link status and the notes currently held.
 */
package dz.techmology.mobot.features.bluetooth

data class PianoUiState(
    val isConnected: Boolean = false,
    val pressedNotes: Set<PianoNote> = emptySet(),
)
