package dz.techmology.mobot.features.bluetooth

/**
 * One step of an action sequence: the action and how long it runs, in units of 500 ms.
 */
data class SequenceStep(
    val action: SequenceAction,
    val durationIn500ms: Int = 2
)
