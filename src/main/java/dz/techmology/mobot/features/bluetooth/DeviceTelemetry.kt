package dz.techmology.mobot.features.bluetooth

/**
 * Telemetry data collected from a MoBot device
 */
data class DeviceTelemetry(
    val manufacturer: String? = null,
    val modelNumber: String? = null,
    val serialNumber: String? = null,
    val firmwareVersion: String? = null,
    val batteryLevel: Int? = null,
    val controlMode: String? = null
)
