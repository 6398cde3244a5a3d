/*
 * Each scan outcome carries either a found device or an error message.
 */
package dz.techmology.mobot.core.bluetooth

/**
 * Scan result wrapper
 */
sealed class ScanResult {
    data class DeviceFound(val device: BleDevice) : ScanResult()
    data class Error(val message: String) : ScanResult()
}
