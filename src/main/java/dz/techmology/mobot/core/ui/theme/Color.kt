package dz.techmology.mobot.core.ui.theme

import androidx.compose.ui.graphics.Color

/** The Mobot green, also the default colour of a saved robot (#3EB073). */
val mobotPrimary = Color(0xFF3EB073)
