package dz.techmology.mobot.core.bluetooth

import android.annotation.SuppressLint
import android.bluetooth.BluetoothGatt
import kotlinx.coroutines.delay

/**
 * Closes the GATT connection after a short delay.
 */
@SuppressLint("MissingPermission")
internal suspend fun closeGattAfterDelay(gatt: BluetoothGatt) {
    // The pending close waits 500 ms so that disconnect handling can finish before the GATT object
    // is released.
    delay(500L)
    gatt.close()
}
