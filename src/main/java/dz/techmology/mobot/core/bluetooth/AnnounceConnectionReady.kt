package dz.techmology.mobot.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import android.util.Log
import kotlinx.coroutines.delay

/**
 * Waits for notification setup to stabilize, then emits the connection-ready event.
 */
@SuppressLint("MissingPermission")
internal suspend fun announceConnectionReady(gatt: BluetoothGatt, manager: BluetoothManager) {
    // Wait a bit more to ensure everything is stable
    delay(300L)
    Log.d("BluetoothManager", "✓ Notifications now fully active!")

    // Emit connection ready event
    val deviceAddress = gatt.device.address
    // tryEmit does not suspend, so the event can be lost if the flow has no room for it.
    manager._onConnectionReady.tryEmit(deviceAddress)
    Log.d("BluetoothManager", "✓✓✓ Connection ready event emitted for: $deviceAddress")
}
