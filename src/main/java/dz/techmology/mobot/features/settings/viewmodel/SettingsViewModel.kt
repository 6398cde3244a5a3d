/*
 * Builds the settings screen state and turns user actions into writes. Persisted settings, the app
 * language and, while a BLE device is connected, that device's stored record are merged into one
 * SettingsUiState stream, which a coroutine started at construction copies into _uiState. Most
 * setters only write to a repository, and the screen changes when the observed flows emit again.
 * Device and motor setters take the connected address from the current uiState, so they do nothing
 * until the merged stream has emitted a connected device. Motor inversion is sent to the device
 * over BLE first, then stored, and shown on screen only if the write did not throw.
 */
package dz.techmology.mobot.features.settings.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.auth.data.repository.AuthRepository
import dz.techmology.mobot.core.bluetooth.BleUuids
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import dz.techmology.mobot.core.database.repository.SettingsRepository
import dz.techmology.mobot.core.ui.locale.LocaleManager
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// UI-only state
data class SettingsUiState(
    // Scanning
    val autoConnect: Boolean = false,
    val scanDuration: Int = 10,
    // UI
    val showTutorial: Boolean = true,
    // Notifications
    val notificationsEnabled: Boolean = true,
    val connectionAlerts: Boolean = true,
    // UI
    val theme: String = "system",
    val isLoading: Boolean = false,
    // App-level settings
    val globalAutoConnect: Boolean = false,
    val analogJoystick: Boolean = false,
    // Device hardware config (current connected device)
    val connectedDeviceAddress: String? = null,
    val connectedDeviceName: String? = null,
    val deviceAutoConnect: Boolean = false,
    val devicePriority: Int = 5,
    val leftMotorInverted: Boolean = false,       // bit 0 → motor config UUID
    val rightMotorInverted: Boolean = false,      // bit 1 → motor config UUID
    val isWritingConfig: Boolean = false,         // true while a motor config write is running
    val configError: String? = null,              // last write error
    // Language
    val currentLanguage: String = "en"
)

@HiltViewModel
class SettingsViewModel @Inject constructor(
    private val settingsRepository: SettingsRepository,
    private val devicesRepository: ConnectedDevicesRepository,
    private val bluetoothManager: BluetoothManager,
    private val localeManager: LocaleManager,
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Two writers share this: the collector in loadSettings, which replaces the whole value on
     * each emission, and writeMotorConfig, which patches fields. A new collector emission rebuilds
     * isWritingConfig and configError from their defaults, so it clears a running-write flag or a
     * shown error.
     */
    private val _uiState = MutableStateFlow(SettingsUiState())
    val uiState: StateFlow<SettingsUiState> = _uiState.asStateFlow()

    /** Current app language for UI to observe. */
    val currentLanguage: StateFlow<String> = localeManager.currentLanguage
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), LocaleManager.DEFAULT_LANGUAGE)

    /**
     * The settings are split into two holders because the typed combine overloads take at most
     * five flows. Each holder bundles one group so the two groups can be combined again later.
     */
    private data class SettingsData1(
        val autoConnect: Boolean,
        val scanDuration: Int,
        val showTutorial: Boolean,
        val notificationsEnabled: Boolean,
        val connectionAlerts: Boolean
    )

    private data class SettingsData2(
        val themeMode: String,
        val globalAutoConnect: Boolean,
        val analogMode: Boolean,
        val currentLanguage: String
    )

    /**
     * Collection starts here and runs for the life of viewModelScope, so uiState stays at its
     * defaults until every source has emitted.
     */
    init {
        loadSettings()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    private fun loadSettings() {
        viewModelScope.launch {
            // Every state built below sets isLoading to false, so this flag only covers the time
            // before the first merged emission.
            _uiState.update { it.copy(isLoading = true) }

            // combine emits only after each of its five sources has produced a value, and then
            // again on any change to any of them.
            val settingsFlow = combine(
                settingsRepository.observeBoolean("bluetooth.auto_connect", false),
                settingsRepository.observeInt("bluetooth.scan_duration", 10),
                settingsRepository.observeBoolean("ui.show_tutorial", true),
                settingsRepository.observeBoolean("notifications.enabled", true),
                settingsRepository.observeBoolean("notifications.connection_alerts", true)
            ) { autoConnect, scanDuration, showTutorial, notificationsEnabled, connectionAlerts ->
                SettingsData1(autoConnect, scanDuration, showTutorial, notificationsEnabled, connectionAlerts)
            }

            val settingsFlow2 = combine(
                settingsRepository.observeString("ui.theme_mode", "system"),
                settingsRepository.observeBoolean("app.global_auto_connect", false),
                settingsRepository.observeBoolean("app.analog_mode", false),
                localeManager.currentLanguage
            ) { themeMode, globalAutoConnect, analogMode, currentLanguage ->
                SettingsData2(themeMode, globalAutoConnect, analogMode, currentLanguage)
            }

            // Re-subscribe to DB whenever the connected device address changes
            combine(
                settingsFlow,
                settingsFlow2,
                bluetoothManager.connectionState
            ) { data1, data2, connectionState ->
                val connectedAddress = if (connectionState is ConnectionState.Connected) {
                    // The address comes from the manager when connectionState emits, not from the
                    // state object. If it returns null while the state is Connected, the no-device
                    // branch is used.
                    bluetoothManager.getConnectedDevice()?.address
                } else null
                // Any change to settings or connection state emits a new triple. flatMapLatest
                // then cancels the previous device observation and starts a new one.
                Triple(data1, data2, connectedAddress)
            }.flatMapLatest { (data1, data2, address) ->
                if (address != null) {
                    // device can be null when the database has no row for the address. The fields
                    // then fall back to no name, auto-connect false, priority 5 and no inverted
                    // motors. For example, motorConfig 3 gives left and right both inverted, and
                    // motorConfig 2 gives only right inverted.
                    devicesRepository.observeDeviceByAddress(address).map { device ->
                        SettingsUiState(
                            autoConnect = data1.autoConnect,
                            scanDuration = data1.scanDuration,
                            showTutorial = data1.showTutorial,
                            notificationsEnabled = data1.notificationsEnabled,
                            connectionAlerts = data1.connectionAlerts,
                            theme = data2.themeMode,
                            isLoading = false,
                            globalAutoConnect = data2.globalAutoConnect,
                            analogJoystick = data2.analogMode,
                            connectedDeviceAddress = device?.address,
                            connectedDeviceName = device?.deviceName,
                            deviceAutoConnect = device?.autoConnect ?: false,
                            devicePriority = device?.priority ?: 5,
                            leftMotorInverted = ((device?.motorConfig ?: 0) and BIT_LEFT_INVERTED) != 0,
                            rightMotorInverted = ((device?.motorConfig ?: 0) and BIT_RIGHT_INVERTED) != 0,
                            currentLanguage = data2.currentLanguage
                        )
                    }
                } else {
                    // With no connected device, the motor inversion fields keep their false
                    // defaults, so the motor setters then build their byte from zero.
                    flowOf(
                        SettingsUiState(
                            autoConnect = data1.autoConnect,
                            scanDuration = data1.scanDuration,
                            showTutorial = data1.showTutorial,
                            notificationsEnabled = data1.notificationsEnabled,
                            connectionAlerts = data1.connectionAlerts,
                            theme = data2.themeMode,
                            isLoading = false,
                            globalAutoConnect = data2.globalAutoConnect,
                            analogJoystick = data2.analogMode,
                            connectedDeviceAddress = null,
                            connectedDeviceName = null,
                            deviceAutoConnect = false,
                            devicePriority = 5,
                            currentLanguage = data2.currentLanguage
                        )
                    )
                }
            }.collect { state -> _uiState.value = state }
        }
    }

    /**
     * Like the other setters below, this launches the write and returns at once. uiState reflects
     * the new value only after the source flow emits it again.
     */
    fun setLanguage(languageCode: String) {
        viewModelScope.launch {
            localeManager.setLanguage(languageCode)
        }
    }

    fun setAutoConnect(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setBoolean("bluetooth.auto_connect", enabled)
        }
    }

    fun setScanDuration(duration: Int) {
        viewModelScope.launch {
            settingsRepository.setInt("bluetooth.scan_duration", duration)
        }
    }

    fun setShowTutorial(show: Boolean) {
        viewModelScope.launch {
            settingsRepository.setBoolean("ui.show_tutorial", show)
        }
    }

    fun setThemeMode(mode: String) {
        viewModelScope.launch {
            settingsRepository.setString("ui.theme_mode", mode)
        }
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setBoolean("notifications.enabled", enabled)
        }
    }

    fun setConnectionAlerts(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setBoolean("notifications.connection_alerts", enabled)
        }
    }

    /**
     * Nothing in memory is reset here. The screen changes only through what the observed settings
     * flows emit after the clear.
     */
    fun resetToDefaults() {
        viewModelScope.launch {
            settingsRepository.clearAllSettings()
        }
    }

    // ── App-level setters ─────────────────────────────────────────────────────

    fun setGlobalAutoConnect(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setBoolean("app.global_auto_connect", enabled)
        }
    }

    fun setAnalogMode(enabled: Boolean) {
        viewModelScope.launch {
            settingsRepository.setBoolean("app.analog_mode", enabled)
        }
    }

    // ── Device config setters (stored in DB for the connected device) ────────

    fun setDeviceAutoConnect(enabled: Boolean) {
        // The address is read when the coroutine runs. If no device is connected, the call does
        // nothing and gives no error.
        viewModelScope.launch {
            _uiState.value.connectedDeviceAddress?.let { address ->
                devicesRepository.setAutoConnect(address, enabled)
            }
        }
    }

    /**
     * Priority is passed through unchecked. Where no record exists, the state shows 5.
     */
    fun setDevicePriority(priority: Int) {
        viewModelScope.launch {
            _uiState.value.connectedDeviceAddress?.let { address ->
                devicesRepository.setPriority(address, priority)
            }
        }
    }

    // ── Motor config setters (toggle bit of current config, write back) ──────

    fun setLeftMotorInverted(inverted: Boolean) {
        // The new byte starts from the on-screen flags, not from a value read back from the
        // device. For example, with left on and right off the current value is 1, and clearing
        // left gives 1 and not 1, which is 0.
        val current = getMotorConfigByte()
        val newConfig = if (inverted) current or BIT_LEFT_INVERTED else current and BIT_LEFT_INVERTED.inv()
        writeMotorConfig(newConfig)
    }

    fun setRightMotorInverted(inverted: Boolean) {
        // For example, with only left set the current value is 1, and setting right gives 1 or 2,
        // which is 3.
        val current = getMotorConfigByte()
        val newConfig = if (inverted) current or BIT_RIGHT_INVERTED else current and BIT_RIGHT_INVERTED.inv()
        writeMotorConfig(newConfig)
    }

    /**
     * The byte is rebuilt from the two flags alone, so any other bits held in the stored
     * motorConfig are not carried into the next write.
     */
    private fun getMotorConfigByte(): Int {
        val s = _uiState.value
        val l = if (s.leftMotorInverted) BIT_LEFT_INVERTED else 0
        val r = if (s.rightMotorInverted) BIT_RIGHT_INVERTED else 0
        return l or r
    }

    /**
     * Log out and clear all local settings.
     */
    fun deleteAccount() {
        viewModelScope.launch {
            // Logout runs first. If it throws, clearAllSettings is skipped, and both failures are
            // only logged, with no change to uiState.
            try {
                authRepository.logout()
                settingsRepository.clearAllSettings()
            } catch (e: Exception) {
                Log.e("SettingsViewModel", "Failed to delete account", e)
            }
        }
    }

    /**
     * Write motor config byte to the device over BLE and store it for the connected device.
     * The UI state is updated once the write has succeeded.
     */
    private fun writeMotorConfig(newConfig: Int) {
        // Two quick toggles launch separate coroutines. Each writes a byte built from the flags as
        // they stood when its setter was called.
        viewModelScope.launch {
            _uiState.update { it.copy(isWritingConfig = true, configError = null) }
            try {
                // toByte keeps the low 8 bits. The values built here are only 0 to 3, so they pass
                // through unchanged.
                bluetoothManager.writeCharacteristic(CONFIG_SERVICE_UUID, MOTOR_CONFIG_UUID, byteArrayOf(newConfig.toByte()))
                // The value is stored only after the BLE write returned without throwing. With no
                // connected address, the device is written but nothing is stored.
                _uiState.value.connectedDeviceAddress?.let { address ->
                    devicesRepository.setMotorConfig(address, newConfig)
                }
                // The flags are set directly so the screen updates even when there is no stored
                // record to trigger a new collector emission.
                _uiState.update {
                    it.copy(
                        isWritingConfig = false,
                        configError = null,
                        leftMotorInverted = (newConfig and BIT_LEFT_INVERTED) != 0,
                        rightMotorInverted = (newConfig and BIT_RIGHT_INVERTED) != 0
                    )
                }
            } catch (e: Exception) {
                Log.e("SettingsViewModel", "Failed to write motor config", e)
                // The text is built from e.message, which shows as "null" when the exception has
                // no message.
                _uiState.update { it.copy(isWritingConfig = false, configError = "Failed to update: ${e.message}") }
            }
        }
    }

    companion object {
        private val CONFIG_SERVICE_UUID: UUID = BleUuids.MOBOT_CONFIG_SERVICE
        private val MOTOR_CONFIG_UUID: UUID = UUID.fromString("7cf4052e-d50c-11f0-a29b-770cce794b36")
        /**
         * These masks must match the decoding in loadSettings and the rebuild in
         * getMotorConfigByte. Bit 0 is the left motor and bit 1 is the right motor.
         */
        private const val BIT_LEFT_INVERTED = 0x01
        private const val BIT_RIGHT_INVERTED = 0x02
    }
}
