/*
 * Publishes the signed-in user's name and picture, the colour of the connected saved device and a
 * home-screen scroll fraction as read-only state flows for the UI. When constructed, init starts
 * coroutines in viewModelScope that copy values from the auth repository into these flows. Those
 * coroutines run until the view model is cleared. The scroll fraction changes only through
 * updateHomeScrollFraction, and logout hands off to the repository in a coroutine.
 */
package dz.techmology.mobot

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.auth.data.repository.AuthRepository
import dz.techmology.mobot.core.bluetooth.BluetoothManager
import dz.techmology.mobot.core.bluetooth.ConnectionState
import dz.techmology.mobot.core.database.repository.ConnectedDevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

@HiltViewModel
class MainViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val bluetoothManager: BluetoothManager,
    private val devicesRepository: ConnectedDevicesRepository
) : ViewModel() {

    private val _userName = MutableStateFlow<String?>(null)
    val userName: StateFlow<String?> = _userName.asStateFlow()

    private val _userPictureUrl = MutableStateFlow<String?>(null)
    val userPictureUrl: StateFlow<String?> = _userPictureUrl.asStateFlow()

    private val _connectedDeviceColor = MutableStateFlow<String?>(null)
    val connectedDeviceColor: StateFlow<String?> = _connectedDeviceColor.asStateFlow()

    private val _homeScrollFraction = MutableStateFlow(0f)
    val homeScrollFraction: StateFlow<Float> = _homeScrollFraction.asStateFlow()

    fun updateHomeScrollFraction(fraction: Float) {
        // Clamps to the range 0 to 1, so 1.4 becomes 1 and -0.2 becomes 0.
        _homeScrollFraction.value = fraction.coerceIn(0f, 1f)
    }

    init {
        loadUserInfo()
        observeConnectedDeviceColor()
    }

    // ✅ لون الجهاز المتصل حالياً من بين الأجهزة المحفوظة
    private fun observeConnectedDeviceColor() {
        viewModelScope.launch {
            // Emits again when either source changes, so editing a saved device's colour shows up
            // while it stays connected.
            combine(
                bluetoothManager.connectionState,
                devicesRepository.observeAllDevices()
            ) { state, devices ->
                if (state is ConnectionState.Connected) {
                    // The address is read from the manager on each emission. If no device is
                    // returned, or its address matches no saved device, the colour is null.
                    val mac = bluetoothManager.getConnectedDevice()?.address
                    devices.firstOrNull { it.address == mac }?.color
                } else null
            }.collect { _connectedDeviceColor.value = it }
        }
    }

    private fun loadUserInfo() {
        viewModelScope.launch { authRepository.userName.collect { _userName.value = it } }
        viewModelScope.launch { authRepository.userPicture.collect { _userPictureUrl.value = it } }
    }

    fun logout() {
        viewModelScope.launch { authRepository.logout() }
    }
}
