package dz.techmology.mobot.features.bluetooth.model

/**
 * MoBot V1 operating modes, each with its wire ID.
 */
enum class ModeTypeV1(val id: Int) {
    MANUAL(0),
    LINE_FOLLOWER(1),
    OBSTACLE_AVOIDING(2),
    SUMO(3),
    COLOR_DETECTION(4);

    companion object {
        /**
         * Returns null for an unknown wire ID, such as 5 or -1; callers must handle that instead
         * of expecting a default mode.
         */
        fun fromId(id: Int): ModeTypeV1? = entries.firstOrNull { it.id == id }
    }
}
