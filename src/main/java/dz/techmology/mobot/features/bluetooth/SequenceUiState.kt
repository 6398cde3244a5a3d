package dz.techmology.mobot.features.bluetooth

/**
 * UI state for sequence builder
 */
data class SequenceUiState(
    val isConnected: Boolean = false,
    val sequence: List<SequenceStep> = emptyList(),
    val loopEnabled: Boolean = false,
    val isRunning: Boolean = false,
    val errorMessage: String? = null
)
