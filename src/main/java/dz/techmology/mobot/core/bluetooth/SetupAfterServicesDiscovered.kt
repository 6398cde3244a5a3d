package dz.techmology.mobot.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.util.Log
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.channels.ProducerScope

/**
 * Handles post-service-discovery setup: waits briefly, then requests MTU.
 * Falls through to the fallback path (proceedWithSetup) if MTU request fails.
 */
@SuppressLint("MissingPermission")
internal suspend fun startServiceSetup(
    gatt: BluetoothGatt,
    callback: GattCallback,
    device: BluetoothDevice,
    manager: BluetoothManager,
    scope: ProducerScope<ConnectionState>
) {
    try {
        // Wait before requesting the MTU
        delay(600L)

        // Request the maximum MTU
        Log.d("BluetoothManager", "Requesting MTU...")
        // 517 is the largest MTU a request may ask for; the value actually used arrives later in
        // the MTU callback.
        val mtuRequested = gatt.requestMtu(517)
        Log.d("BluetoothManager", "MTU request initiated: $mtuRequested")

        // If MTU request fails, proceed without it
        if (!mtuRequested) {
            Log.w("BluetoothManager", "MTU request failed, continuing anyway")
            callback.proceedWithSetup(gatt, device)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("BluetoothManager", "Error in service discovery handling", e)
        manager._connectionState.value = ConnectionState.Error(e.message ?: "Setup error")
        scope.trySend(ConnectionState.Error(e.message ?: "Setup error"))
    }
}
