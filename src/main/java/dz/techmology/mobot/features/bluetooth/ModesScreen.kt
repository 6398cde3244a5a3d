/*
 * Shows the available modes as a two-column grid of colored cards and passes the id of the tapped
 * mode to the caller. ModesScreen collects the view model's ui state and picks the V2 list when
 * deviceType equals DEVICE_TYPE_V2, or the V1 list otherwise. It then renders each entry with
 * ModeCard. Ids restart at 0 in each list, so the same id names different modes: id 1 is line
 * follower on V1 and programmable sequence on V2.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R as UIR

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ModesScreen(
    onModeSelected: (Int) -> Unit,
    onBack: () -> Unit,
    model: ModesViewModel = hiltViewModel()
) {
    // collectAsState triggers a recomposition on each new state, so a change of deviceType swaps
    // the whole grid.
    val uiState by model.uiState.collectAsState()
    // Any deviceType other than 2, including 1 or an unexpected value, gets the five V1 modes; the
    // list is rebuilt on each recomposition.
    val modes = if (uiState.deviceType == DEVICE_TYPE_V2) getV2Modes() else getV1Modes()

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = stringResource(UIR.string.modes_title)) },
                navigationIcon = {
                    IconButton(onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = stringResource(UIR.string.modes_back))
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        }
    ) { paddingValues ->
        LazyVerticalGrid(
            columns = GridCells.Fixed(2),
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Items have no key, so cards are tracked by their position in the list.
            items(modes.size) { index ->
                val mode = modes[index]
                // The click lambda is remembered with onModeSelected and mode as keys, so it is
                // only recreated when the callback or the item changes.
                ModeCard(
                    mode = mode,
                    onClick = remember(onModeSelected, mode) {
                        { onModeSelected(mode.id) }
                    }
                )
            }
        }
    }
}

/**
 * V1 ids run from 0 to 4 and match list positions; the color becomes the card background, so the
 * color detection card is black behind white text.
 */
internal fun getV1Modes(): List<ModeItem> = listOf(
    ModeItem(0, UIR.string.modes_manual, Color(0xFFFDCF2A), UIR.drawable.ic_mode_manual),
    ModeItem(1, UIR.string.modes_line_follower, Color(0xFF3EB073), UIR.drawable.ic_mode_follower),
    ModeItem(2, UIR.string.modes_obstacle_avoiding, Color(0xFF5149F2), UIR.drawable.ic_mode_obstacle),
    ModeItem(3, UIR.string.modes_sumo, Color(0xFFE83C35), UIR.drawable.ic_mode_sumo),
    ModeItem(4, UIR.string.modes_color_detection, Color(0xFF000000), UIR.drawable.ic_mode_colors)
)

/**
 * V2 has three modes with ids 0 to 2; manual keeps id 0 but uses a different color than in V1.
 */
internal fun getV2Modes(): List<ModeItem> = listOf(
    ModeItem(0, UIR.string.modes_manual, Color(0xFF3EB073), UIR.drawable.ic_mode_manual),
    ModeItem(1, UIR.string.modes_v2_programmable_sequence, Color(0xFF5149F2), UIR.drawable.ic_mode_sequence),
    ModeItem(2, UIR.string.modes_v2_piano, Color(0xFFE91E63), UIR.drawable.ic_mode_piano)
)

/**
 * DEVICE_TYPE_V1 is not read in this file; any type other than DEVICE_TYPE_V2 shows the V1 list.
 */
private const val DEVICE_TYPE_V1 = 1
/**
 * This is the only value checked against uiState.deviceType in ModesScreen.
 */
private const val DEVICE_TYPE_V2 = 2

@Composable
fun ModeCard(
    mode: ModeItem,
    onClick: () -> Unit
) {
    // The name is resolved once and used both as the visible label and as the icon's content
    // description.
    val modeName = stringResource(mode.nameRes)
    // The clip comes before clickable, so the touch ripple stays inside the rounded corners; the
    // same shape is also passed to Surface for its background.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(72.dp)
            .clip(RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = mode.color
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 14.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A Color.Unspecified tint leaves the drawable's own colors unchanged.
            Icon(
                modifier = Modifier.size(32.dp),
                painter = painterResource(mode.icon),
                contentDescription = modeName,
                tint = Color.Unspecified
            )
            // Long names wrap to at most two lines and then end with an ellipsis, so they stay
            // within the fixed 72dp card height.
            Text(
                text = modeName,
                color = Color.White,
                fontWeight = FontWeight.SemiBold,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
