/*
 * Modes screen state, starting as device type 1 and disconnected.
 */
package dz.techmology.mobot.features.bluetooth

data class ModesUiState(
    val deviceType: Int = 1,
    val isConnected: Boolean = false,
)
