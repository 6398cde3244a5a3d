package dz.techmology.mobot.features.bluetooth.model

/**
 * MoBot V2 operating modes, each with its wire ID.
 */
enum class ModeTypeV2(val id: Int) {
    MANUAL(0),
    PROGRAMMABLE_SEQUENCE(1),
    PIANO(2);

    companion object {
        /**
         * Returns null for any ID outside 0 to 2, so an unknown mode stays distinguishable from
         * MANUAL.
         */
        fun fromId(id: Int): ModeTypeV2? = entries.firstOrNull { it.id == id }
    }
}
