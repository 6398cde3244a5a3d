/*
 * Supplies the cancel label of the duration dialog as text inside a button's row slot.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dz.techmology.mobot.core.ui.R

/**
 * It is kept as a value so that one lambda instance exists to be wrapped and reused.
 */
internal val DurationDialogCancelContent: @Composable RowScope.() -> Unit = {
                    Text(
                        text = stringResource(R.string.sequence_cancel)
                    )
}
