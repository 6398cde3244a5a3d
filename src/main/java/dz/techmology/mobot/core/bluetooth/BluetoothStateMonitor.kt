/*
 * Reports whether a Bluetooth adapter exists, whether Bluetooth is on and whether location is on,
 * either as one-off checks or as a Flow. The Flow registers a broadcast receiver for Bluetooth and
 * location changes and re-reads the whole state through getCurrentState on each broadcast.
 * distinctUntilChanged drops snapshots equal to the last one. The adapter and location manager are
 * looked up lazily and then kept by this singleton. areSystemRequirementsMet combines the checks
 * and asks for location only below API 31.
 */
package dz.techmology.mobot.core.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.os.Build
import androidx.core.location.LocationManagerCompat
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Monitors system-level Bluetooth and location state
 */
@Singleton
class BluetoothStateMonitor @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    /**
     * Null when the Bluetooth system service or its adapter is absent, which makes
     * hasBluetoothAdapter and isBluetoothEnabled report false.
     */
    private val bluetoothAdapter: BluetoothAdapter? by lazy {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
        bluetoothManager?.adapter
    }
    
    private val locationManager: LocationManager by lazy {
        // Unlike the adapter lookup, this uses a hard cast, so a missing location service throws
        // on first access instead of yielding null.
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }
    
    /**
     * Observe system Bluetooth state changes
     */
    fun observeSystemState(): Flow<BluetoothSystemState> = callbackFlow {
        // Send initial state
        trySend(getCurrentState())
        
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Both branches send a fresh full snapshot and ignore the intent extras; any other
                // action sends nothing.
                when (intent?.action) {
                    BluetoothAdapter.ACTION_STATE_CHANGED -> {
                        trySend(getCurrentState())
                    }
                    LocationManager.PROVIDERS_CHANGED_ACTION,
                    LocationManager.MODE_CHANGED_ACTION -> {
                        trySend(getCurrentState())
                    }
                }
            }
        }
        
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(LocationManager.PROVIDERS_CHANGED_ACTION)
            addAction(LocationManager.MODE_CHANGED_ACTION)
        }
        
        context.registerReceiver(receiver, filter)
        
        // Suspends until the collector cancels, then unregisters the receiver so it is never left
        // registered after collection ends.
        awaitClose {
            context.unregisterReceiver(receiver)
        }
    }.distinctUntilChanged()
    
    /**
     * Check if Bluetooth is enabled
     */
    fun isBluetoothEnabled(): Boolean {
        // A null adapter compares as null == true, which gives false.
        return bluetoothAdapter?.isEnabled == true
    }
    
    /**
     * Check if location is enabled
     */
    fun isLocationEnabled(): Boolean {
        return LocationManagerCompat.isLocationEnabled(locationManager)
    }
    
    /**
     * Check if Bluetooth adapter is available
     */
    fun hasBluetoothAdapter(): Boolean {
        return bluetoothAdapter != null
    }
    
    /**
     * Check if location is required for BLE scanning
     */
    fun isLocationRequired(): Boolean {
        // Location is treated as required only below Android 12 (API 31)
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    }
    
    /**
     * Get current system state
     */
    fun getCurrentState(): BluetoothSystemState {
        return BluetoothSystemState(
            isBluetoothEnabled = isBluetoothEnabled(),
            isLocationEnabled = isLocationEnabled(),
            hasBluetoothAdapter = hasBluetoothAdapter()
        )
    }
    
    /**
     * Check if all required system components are available
     */
    fun areSystemRequirementsMet(): Boolean {
        // For example, with Bluetooth on and location off, this is true on API 31 but false on API
        // 30.
        return hasBluetoothAdapter() && 
               isBluetoothEnabled() && 
               (!isLocationRequired() || isLocationEnabled())
    }
}
