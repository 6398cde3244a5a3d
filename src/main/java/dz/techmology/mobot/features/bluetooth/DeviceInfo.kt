/*
 * Text values read from the device's information service, null when unread.
 */
package dz.techmology.mobot.features.bluetooth

data class DeviceInfo(
    val manufacturer: String? = null,
    val modelNumber: String? = null,
    val serialNumber: String? = null,
    val firmwareVersion: String? = null,
)
