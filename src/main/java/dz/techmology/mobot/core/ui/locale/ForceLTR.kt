/*
 * Overrides the layout direction only for content, so left and right stay fixed inside it while
 * the rest of the app follows the language.
 */
package dz.techmology.mobot.core.ui.locale

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.LayoutDirection

/** Lays [content] out left-to-right whatever the app language. */
@Composable
fun ForceLTR(content: @Composable () -> Unit) {
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Ltr, content = content)
}
