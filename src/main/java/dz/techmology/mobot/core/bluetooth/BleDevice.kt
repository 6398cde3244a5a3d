package dz.techmology.mobot.core.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * A Mobot found by a scan; deviceType and firmwareVersion come from its manufacturer data and are
 * null when the advertisement carries none.
 */
data class BleDevice(
    val name: String?,
    val address: String,
    val rssi: Int,
    val device: BluetoothDevice,
    val manufacturerData: ByteArray?,
    val deviceType: Int?,
    val firmwareVersion: Int?
)
