/*
 * Builds the row content of a mode's activate button. It shows either a busy spinner or a bold
 * label naming the mode, chosen by the screen state passed in as a State holder.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.features.bluetooth.model.ModeInfo

// Activate button content: a spinner while the mode is being set, otherwise the label.
internal fun ModeDetailScreenActivateContent(mode: ModeInfo, uiState: State<ModeDetailUiState>): @Composable RowScope.() -> Unit = {
                    if (uiState.value.isSettingMode) {
                        // Because uiState.value is read inside this lambda, a change to
                        // isSettingMode recomposes the content and swaps the branches. The fixed
                        // 20 dp size and 2 dp stroke keep the spinner small within the row.
                        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                    } else {
                        // mode.name is passed as the format argument of the activate string, so
                        // each mode gets its own label text.
                        Text(
                            stringResource(R.string.mode_detail_activate, mode.name),
                            style = MaterialTheme.typography.titleSmall,
                            fontWeight = FontWeight.Bold
                        )
                    }
}
