package dz.techmology.mobot.core.bluetooth.utils

/**
 * Utility for assigning consistent colors to discovered devices.
 *
 * Colors are derived from the MAC address so that:
 * - Same device always gets same color (across app restarts)
 * - Different devices get different colors (when possible)
 *
 * Palette colors:
 * - #3EB073 (green)
 * - #FDCF2A (yellow)
 * - #E83C35 (red)
 * - #5149F2 (purple)
 * - #000000 (black)
 */
object DeviceColorUtils {

    /**
     * Device color palette.
     */
    private val DEVICE_COLORS = listOf(
        "#3EB073", // Green
        "#FDCF2A", // Yellow
        "#E83C35", // Red
        "#5149F2", // Purple
        "#000000"  // Black
    )

    /**
     * Get a color for a device based on its MAC address.
     *
     * The last four hex digits of the MAC address select the color.
     * This means:
     * - Device AA:BB:CC:DD:EE:FF will always get the same color
     * - Different devices usually get different colors
     *
     * @param macAddress Device MAC address
     * @return Hex color string (e.g., "#3EB073")
     */
    fun getColorForAddress(macAddress: String): String {
        // Use last 4 hex characters of MAC address for color selection; unparsable input falls back to 0
        val hashValue = macAddress
            .replace(":", "")
            .takeLast(4)
            .toIntOrNull(16) ?: 0

        // Distribute devices across the color palette
        val colorIndex = hashValue % DEVICE_COLORS.size

        // With five colours the index is the last four hex digits mod 5, so "AA:BB:CC:DD:EE:FF"
        // gives 0xEEFF = 61183, 61183 % 5 = 3, purple. Any address with fewer than four trailing
        // hex digits or a non-hex tail lands on index 0, green.
        return DEVICE_COLORS[colorIndex]
    }

    /**
     * Get all available device colors.
     *
     * @return List of hex color strings
     */
    fun getAllColors(): List<String> = DEVICE_COLORS

    /**
     * Check if a color string is in the device palette.
     *
     * @param color Hex color string to check
     * @return True if color is in palette
     */
    fun isValidColor(color: String): Boolean {
        // Matching is exact string equality, so "#3eb073" or "3EB073" is not accepted even though
        // it names a palette colour.
        return DEVICE_COLORS.contains(color)
    }
}
