package dz.techmology.mobot.features.bluetooth.model

/**
 * Predefined modes
 *
 * @deprecated Use ModeTypeV1 or ModeTypeV2 based on device type
 */
@Deprecated("Use ModeTypeV1 or ModeTypeV2 based on device type")
enum class ModeType(val id: Int) {
    /**
     * Manual mode
     */
    MANUAL(0),

    /**
     * Line follower mode - robot follows a line
     */
    LINE_FOLLOWER(1),

    /**
     * Obstacle avoidance mode - robot avoids obstacles
     */
    OBSTACLE_AVOIDING(2),

    /**
     * Sumo mode
     */
    SUMO(3),

    /**
     * Color detection mode
     */
    COLOR_DETECTION(4);

    companion object {
        fun fromId(id: Int): ModeType? {
            // Returns null for an id with no matching mode, for example 5; values() allocates a
            // new array on every call.
            return values().find { it.id == id }
        }
    }
}
