/*
 * Holds one selectable language: a code string plus Int resource references for its name and flag.
 */
package dz.techmology.mobot.features.settings

internal data class LanguageItem(
    val nameRes: Int,
    val code: String,
    val flagIcon: Int
)
