package dz.techmology.mobot.core.requirements

import dz.techmology.mobot.core.bluetooth.BluetoothStateMonitor
import dz.techmology.mobot.core.bluetooth.BluetoothSystemState
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Singleton — source de vérité unique pour l'état des prérequis de l'application.
 * 
 * Expose un StateFlow observable qui combine :
 * - Permissions requises
 * - État système Bluetooth (on/off)
 * - État de la localisation
 * 
 * L'état est mis à jour à la fois :
 * - Par écoute continue de l'état système Bluetooth
 * - Par polling périodique des permissions
 */
@Singleton
class RequirementsStateHolder @Inject constructor(
    private val bluetoothStateMonitor: BluetoothStateMonitor,
    private val permissionsManager: PermissionsManager,
) {
    /**
     * Starts from the default AppRequirementsState until the first Bluetooth emission or
     * permission poll replaces it.
     */
    private val _requirementsState = MutableStateFlow(AppRequirementsState())
    val requirementsState: StateFlow<AppRequirementsState> = _requirementsState.asStateFlow()
    
    /**
     * Démarre la surveillance des prérequis.
     */
    fun startMonitoring(scope: CoroutineScope) {
        // Écoute de l'état système Bluetooth en temps réel
        scope.launch {
            // Each emission overwrites only the three system fields; hasAllPermissions is kept
            // from the previous value.
            bluetoothStateMonitor.observeSystemState().collect { systemState ->
                updateState(systemState = systemState)
            }
        }
        
        // Polling périodique des permissions
        scope.launch {
            // Runs until the caller's scope is cancelled, so this method should be called once per
            // scope or the polling loops duplicate.
            while (true) {
                updateState(checkPermissions = true)
                // Permission changes have no listener here, so a revocation shows up at most 2000
                // ms later.
                delay(2000) // Check toutes les 2s
            }
        }
    }
    
    /**
     * Met à jour l'état des prérequis.
     * 
     * @param systemState Si fourni, utilise cet état système Bluetooth
     * @param checkPermissions Vérifie les permissions si true
     */
    private fun updateState(
        systemState: BluetoothSystemState? = null,
        checkPermissions: Boolean = false,
    ) {
        // Reads and writes value without compareAndSet; the two coroutines can interleave, so one
        // update may drop the other's fields if run on different threads.
        _requirementsState.value = _requirementsState.value.copy(
            hasAllPermissions = if (checkPermissions) 
                permissionsManager.hasAllRequiredPermissions() 
            else _requirementsState.value.hasAllPermissions,
            
            isBluetoothEnabled = systemState?.isBluetoothEnabled 
                ?: _requirementsState.value.isBluetoothEnabled,
            
            isLocationEnabled = systemState?.isLocationEnabled 
                ?: _requirementsState.value.isLocationEnabled,
            
            hasBluetoothAdapter = systemState?.hasBluetoothAdapter 
                ?: _requirementsState.value.hasBluetoothAdapter,
        )
    }
    
    /**
     * Accès synchrone à l'état actuel.
     */
    fun getCurrentState(): AppRequirementsState {
        // Queries the monitor and permissions directly instead of reading the flow, so it can
        // differ from requirementsState until the next update.
        val systemState = bluetoothStateMonitor.getCurrentState()
        return AppRequirementsState(
            hasAllPermissions = permissionsManager.hasAllRequiredPermissions(),
            isBluetoothEnabled = systemState.isBluetoothEnabled,
            isLocationEnabled = systemState.isLocationEnabled,
            hasBluetoothAdapter = systemState.hasBluetoothAdapter,
        )
    }
}
