/*
 * The twelve notes of one octave in semitone order; bitPosition equals each ordinal, 0 to 11, and
 * isSharp marks five.
 */
package dz.techmology.mobot.features.bluetooth

enum class PianoNote(
    val displayName: String,
    val bitPosition: Int,
    val isSharp: Boolean,
) {
    C("C", 0, false),
    C_SHARP("C♯", 1, true),
    D("D", 2, false),
    D_SHARP("D♯", 3, true),
    E("E", 4, false),
    F("F", 5, false),
    F_SHARP("F♯", 6, true),
    G("G", 7, false),
    G_SHARP("G♯", 8, true),
    A("A", 9, false),
    A_SHARP("A♯", 10, true),
    B("B", 11, false),
}
