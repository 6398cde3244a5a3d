package dz.techmology.mobot.features.bluetooth

/**
 * UI State for Mode Detail Screen
 */
data class ModeDetailUiState(
    val isConnected: Boolean = false,
    val deviceName: String? = null,
    val deviceType: Int = 1,
    val currentMode: Int? = null,
    val isSettingMode: Boolean = false,
    val isRunning: Boolean = false,
    val errorMessage: String? = null
)
