package dz.techmology.mobot.features.requirements

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import dagger.hilt.android.lifecycle.HiltViewModel

import dz.techmology.mobot.core.bluetooth.BluetoothStateMonitor
import dz.techmology.mobot.core.bluetooth.BluetoothSystemState
import dz.techmology.mobot.core.requirements.PermissionsManager

import javax.inject.Inject

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

@HiltViewModel
class RequirementsViewModel @Inject constructor(
    private val permissionsManager: PermissionsManager,
    private val bluetoothStateMonitor: BluetoothStateMonitor
) : ViewModel() {

    // Trigger pour forcer un re-check
    private val _permissionCheckTrigger = MutableStateFlow(0)

    // État de vérification en cours
    private val _isRechecking = MutableStateFlow(false)


    /**
     * The trigger value is ignored; bumping it only makes combine re-run the checks, since
     * permission changes emit no flow of their own.
     */
    val uiState: StateFlow<RequirementsUiState> = combine(
        _permissionCheckTrigger,
        bluetoothStateMonitor.observeSystemState(),
        _isRechecking
    ) { _, systemState, isRechecking ->
        checkRequirements(systemState, isRechecking)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5000),
        initialValue = RequirementsUiState()
    )

    init {
        // Premier check au démarrage
        refreshRequirements()

        // Démarre le suivi continu des permissions
        startContinuousPermissionMonitoring()
    }

    private fun startContinuousPermissionMonitoring() {
        viewModelScope.launch {
            // Polls once per second while a requirement is missing, so permissions granted in
            // system settings are noticed without user action; it stops with viewModelScope.
            while (true) {
                delay(1000) // Vérifie chaque seconde

                // Seulement si une exigence manque encore
                val currentState = uiState.value.requirementsState
                // Loading is excluded, so nothing is forced before the first real check result
                // arrives.
                if (currentState is RequirementsState.PermissionsNeeded ||
                    currentState is RequirementsState.BluetoothDisabled ||
                    currentState is RequirementsState.LocationDisabled
                ) {

                    // Force la re-vérification
                    _permissionCheckTrigger.update { it + 1 }
                }
            }
        }
    }

    private fun checkRequirements(
        systemState: BluetoothSystemState,
        isRechecking: Boolean
    ): RequirementsUiState {

        // Vérification des permissions (toujours en premier)
        if (!permissionsManager.hasAllRequiredPermissions()) {
            // Permissions are checked first, so a missing permission hides any Bluetooth or
            // location problem.
            val missingPermissions = permissionsManager.getMissingPermissions()
            return RequirementsUiState(
                requirementsState = RequirementsState.PermissionsNeeded,
                missingPermissions = missingPermissions,
                bluetoothState = systemState,
                permissionCheckCompleted = true,
                isRechecking = isRechecking
            )
        }

        // Vérification Bluetooth hardware support
        if (!systemState.hasBluetoothAdapter) {
            // Without a Bluetooth adapter the requirements are not met (AppRequirementsState's rule),
            // so the user stays here rather than looping between Home and this screen.
            return RequirementsUiState(
                requirementsState = RequirementsState.BluetoothDisabled,
                missingPermissions = emptyList(),
                bluetoothState = systemState,
                permissionCheckCompleted = true,
                isRechecking = isRechecking
            )
        }

        // Vérification Bluetooth activé
        if (!systemState.isBluetoothEnabled) {
            return RequirementsUiState(
                requirementsState = RequirementsState.BluetoothDisabled,
                missingPermissions = emptyList(),
                bluetoothState = systemState,
                permissionCheckCompleted = true,
                isRechecking = isRechecking
            )
        }

        // Vérification GPS si requis
        if (bluetoothStateMonitor.isLocationRequired() && !systemState.isLocationEnabled) {
            // Location is only demanded when the monitor says it is required, after Bluetooth is
            // known to be on.
            return RequirementsUiState(
                requirementsState = RequirementsState.LocationDisabled,
                missingPermissions = emptyList(),
                bluetoothState = systemState,
                permissionCheckCompleted = true,
                isRechecking = isRechecking
            )
        }

        // Tout est OK !
        return RequirementsUiState(
            requirementsState = RequirementsState.AllRequirementsMet,
            missingPermissions = emptyList(),
            bluetoothState = systemState,
            permissionCheckCompleted = true,
            isRechecking = false
        )
    }

    // Force une nouvelle vérification
    fun refreshRequirements() {
        // Sequence is flag on, wait 300 ms, trigger, wait 100 ms, flag off; the UI shows a
        // rechecking state for about 400 ms.
        viewModelScope.launch {
            // Indique qu'on est en train de re-vérifier
            _isRechecking.value = true

            // Petite pause
            delay(300)

            // Force le re-check
            _permissionCheckTrigger.update { it + 1 }

            // Attendre que la nouvelle vérification soit faite
            delay(100)
            // Clearing the flag itself causes another emission, so the final state always carries
            // isRechecking false.
            _isRechecking.value = false
        }
    }

    /**
     * Same as refreshRequirements but triggers at once and keeps the rechecking flag for 200 ms.
     */
    fun forceRecheck() {
        viewModelScope.launch {
            // Overlapping calls each clear the flag when they finish, so the earliest finisher
            // ends rechecking for all.
            _isRechecking.value = true
            _permissionCheckTrigger.update { it + 1 }

            // Délai avant de terminer la re-vérification
            delay(200)
            _isRechecking.value = false
        }
    }

    // Helper pour obtenir les infos d'une permission
    fun getPermissionInfo(permission: String): String {
        return permissionsManager.getPermissionRationale(permission)
    }

    fun getPermissionDisplayName(permission: String): String {
        return permissionsManager.getPermissionDisplayName(permission)
    }

}
