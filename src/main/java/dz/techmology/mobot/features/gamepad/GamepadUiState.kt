package dz.techmology.mobot.features.gamepad

/**
 * UI state for the Gamepad screen.
 */
data class GamepadUiState(
    val isConnected: Boolean = true,
    val analogMode: Boolean = false,
    val connectedDeviceName: String? = null,
    val connectedDeviceAddress: String? = null,
    val leftMotorInverted: Boolean = false,
    val rightMotorInverted: Boolean = false,
    val isWritingMotorConfig: Boolean = false,
    val motorConfigError: String? = null,
    val deviceType: Int = GamepadViewModel.DEVICE_TYPE_MOBOT_V1,
    val sirenActive: Boolean = false,
    val ledBlueActive: Boolean = false,
    val ledRedActive: Boolean = false,
    val currentRgbMode: Int = GamepadViewModel.RGB_MODE_OFF
)
