package dz.techmology.mobot.features.settings.viewmodel

/**
 * Defaults here are what the screen shows before stored settings load; themeMode "system" and
 * currentLanguage "en" are plain strings.
 */
data class SettingsUiState(
    // Bluetooth settings
    val autoConnect: Boolean = false,
    val scanDuration: Int = 10,
    
    // UI settings
    val showTutorial: Boolean = true,
    
    // Notification settings
    val notificationsEnabled: Boolean = true,
    val connectionAlerts: Boolean = true,

    val themeMode: String = "system",

    // General UI state
    val isLoading: Boolean = false,
    
    // Global settings
    val globalAutoConnect: Boolean = false,
    val analogMode: Boolean = false,
    
    // Per-device settings
    val connectedDeviceAddress: String? = null,
    val connectedDeviceName: String? = null,
    val deviceAutoConnect: Boolean = false,
    val devicePriority: Int = 5,

    // Motor polarity
    val leftMotorInverted: Boolean = false,
    val rightMotorInverted: Boolean = false,
    val isWritingMotorConfig: Boolean = false,
    val motorConfigError: String? = null,

    val currentLanguage: String = "en"
)
