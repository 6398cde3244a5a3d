/*
 * Device details whose fields are all nullable and default to null.
 */
package dz.techmology.mobot.core.bluetooth

data class DeviceInfo(
    val deviceName: String? = null,
    val firmwareVersion: String? = null,
    val hardwareVersion: String? = null,
    val batteryLevel: Int? = null
)
