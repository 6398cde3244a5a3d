package dz.techmology.mobot.core.bluetooth

/**
 * System-level Bluetooth state
 */
data class BluetoothSystemState(
    val isBluetoothEnabled: Boolean,
    val isLocationEnabled: Boolean,
    val hasBluetoothAdapter: Boolean
)
