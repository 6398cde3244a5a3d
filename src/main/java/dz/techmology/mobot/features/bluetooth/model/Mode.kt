package dz.techmology.mobot.features.bluetooth.model

/**
 * Represents a robot operational mode.
 *
 * @param id Unique mode identifier
 * @param name Display name of the mode
 * @param description Brief description of what this mode does
 * @param iconResId Optional drawable resource ID for the mode icon
 */
data class Mode(
    val id: Int,
    val name: String,
    val description: String,
    val iconResId: Int? = null
)
