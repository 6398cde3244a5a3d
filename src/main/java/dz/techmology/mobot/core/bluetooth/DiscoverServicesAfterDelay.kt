package dz.techmology.mobot.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.util.Log
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope

/**
 * Requests high-throughput connection parameters and initiates service discovery.
 * Reports an error state to the manager and the ProducerScope if discovery cannot be started.
 */
@SuppressLint("MissingPermission")
internal suspend fun discoverServicesAfterDelay(
    gatt: BluetoothGatt,
    manager: BluetoothManager,
    scope: ProducerScope<ConnectionState>
) {
    // The wait comes before any GATT request on a fresh connection, and priority and discovery are
    // then issued one after another.
    delay(500L)
    
    // Request high throughput connection priority
    val connectionPriority = gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH)
    Log.d("BluetoothManager", "Connection priority set: $connectionPriority")
    
    // A short gap after the priority request, so that discovery is not issued while that request
    // is still pending.
    delay(200)
    
    Log.d("BluetoothManager", "Now discovering services...")
    val discoverServicesResult = gatt.discoverServices()
    Log.d("BluetoothManager", "Service discovery initiated: $discoverServicesResult")

    // False means discovery never started and no services callback will follow, so the error is
    // reported here.
    if (!discoverServicesResult) {
        Log.e("BluetoothManager", "Failed to start service discovery!")
        manager._connectionState.value = ConnectionState.Error("Failed to discover services")
        // The error goes to both the shared state and this flow, so state observers and the flow's
        // collector each see it.
        scope.trySend(ConnectionState.Error("Failed to discover services"))
    }
}
