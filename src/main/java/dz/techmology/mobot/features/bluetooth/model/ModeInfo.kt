package dz.techmology.mobot.features.bluetooth.model

/**
 * Mode information describing a single available mode on the robot device.
 */
data class ModeInfo(
    val id: Int,
    val name: String,
    val description: String
)
