/*
 * Draws the screen shown while a robot mode runs: a coloured header and a centred ready line under
 * it. ActiveModeScreen reads the device type from ModeDetailViewModel's UI state and hands it,
 * with the mode index, to getModeInfo. getModeInfo picks the name, colour and drawable for the
 * header. ModeHeader turns those into the gradient header and is internal, so other screens in the
 * package can draw the same header with an extra description.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary

@Composable
fun ActiveModeScreen(
    mode: Int,
    onBack: () -> Unit,
    model : ModeDetailViewModel = hiltViewModel()
) {
    // collectAsState subscribes this composable to the view model's state, so a change of
    // deviceType recomposes the screen and re-picks the mode info. For example, deviceType 2 with
    // mode 2 gives the piano entry, while deviceType 1 with mode 2 gives obstacle avoiding.
    val modeInfo = getModeInfo(mode, model.uiState.collectAsState().value.deviceType)

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only a badge is passed here, so the header's optional description stays hidden on this
        // screen.
        ModeHeader(
            color = modeInfo.color,
            icon = modeInfo.icon,
            name = modeInfo.name,
            backDescription = stringResource(id = R.string.common_back),
            onBack = onBack,
            badge = stringResource(id = R.string.active_mode_active)
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // With spacedBy(16.dp), this 4dp spacer puts the ready text 20 + 4 + 16 = 40dp below
            // the header.
            Spacer(modifier = Modifier.height(4.dp))

            Text(
                text =  stringResource(id = R.string.active_mode_ready),
                modifier = Modifier.fillMaxWidth(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge
            )

        }
    }
}

/**
 * The coloured mode header of the active mode and mode detail screens: back button, icon, name,
 * then an optional description and an optional badge.
 */
@Composable
internal fun ModeHeader(
    color: Color,
    @DrawableRes icon: Int,
    name: String,
    backDescription: String,
    onBack: () -> Unit,
    description: String? = null,
    badge: String? = null
) {
    // The gradient runs from the mode colour down to the same colour at 80% alpha. The header
    // tint is therefore always derived from the mode's colour and never comes from the theme.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        color,
                        color.copy(alpha = 0.8f)
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The back button is the Box's first child and sits at its top start below the status bar,
        // apart from the centred column drawn after it.
        IconButton(
            onClick = onBack,
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = 4.dp)
        ) {
            Icon(
                imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                contentDescription = backDescription,
                tint = Color.White
            )
        }

        // The 48dp top padding, added after the status bar inset, keeps the mode icon clear of the
        // back button's row.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(top = 48.dp, bottom = 32.dp)
                .padding(horizontal = 20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Color.Unspecified leaves the drawable's own colours untinted. The null description
            // avoids announcing the icon, since the mode name follows as text.
            Icon(
                painter = painterResource(id = icon),
                contentDescription = null,
                modifier = Modifier.size(80.dp),
                tint = Color.Unspecified
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = name,
                color = Color.White,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineSmall
            )
            // The spacer sits inside the check, so a missing description leaves no extra gap under
            // the name.
            if (description != null) {
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = description,
                    color = Color.White.copy(alpha = 0.9f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            // The badge gets 12dp above it, against 8dp for the description, which sets it apart
            // as a separate element.
            if (badge != null) {
                Spacer(modifier = Modifier.height(12.dp))
                // A 50dp corner radius is larger than half the badge's height, and Compose clamps
                // it, so the badge is drawn as a full pill.
                Surface(
                    shape = RoundedCornerShape(50.dp),
                    color = Color.White.copy(alpha = 0.2f)
                ) {
                    Text(
                        text = badge,
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 6.dp),
                        color = Color.White,
                        fontWeight = FontWeight.SemiBold,
                        style = MaterialTheme.typography.labelLarge
                    )
                }
            }
        }

    }
}

// Any device type other than V2 uses the V1 mode list.
@Composable
private fun getModeInfo(mode: Int, deviceType: Int): ActiveModeInfo = when (deviceType) {
    // The V2 list has three modes, 0 to 2. Any other index falls back to manual in the theme's
    // mobotPrimary colour.
    DEVICE_TYPE_V2 -> when (mode) {
        0 -> ActiveModeInfo(
            stringResource(id = R.string.modes_manual),
            Color(0xFF3EB073),
            R.drawable.ic_mode_manual
        )
        1 -> ActiveModeInfo(
            stringResource(id = R.string.modes_v2_programmable_sequence),
            Color(0xFF5149F2),
            R.drawable.ic_mode_sequence
        )
        2 -> ActiveModeInfo(
            stringResource(id = R.string.modes_v2_piano),
            Color(0xFFE91E63),
            R.drawable.ic_mode_piano
        )
        else -> ActiveModeInfo(
            stringResource(id = R.string.modes_manual),
            mobotPrimary,
            R.drawable.ic_mode_manual
        )
    }
    else -> when (mode) {
        // In the V1 list, manual is yellow. In the V2 list, index 0 is manual in green instead.
        0 -> ActiveModeInfo(stringResource(id = R.string.modes_manual), Color(0xFFFDCF2A), R.drawable.ic_mode_manual)
        1 -> ActiveModeInfo(stringResource(id = R.string.modes_line_follower), Color(0xFF3EB073), R.drawable.ic_mode_follower)
        2 -> ActiveModeInfo(stringResource(id = R.string.modes_obstacle_avoiding), Color(0xFF5149F2), R.drawable.ic_mode_obstacle)
        3 -> ActiveModeInfo(stringResource(id = R.string.modes_sumo), Color(0xFFE83C35), R.drawable.ic_mode_sumo)
        // 0xFF000000 is opaque black, so this header fades from black to 80% black behind the
        // white text.
        4 -> ActiveModeInfo(stringResource(id = R.string.modes_color_detection), Color(0xFF000000), R.drawable.ic_mode_colors)
        else -> ActiveModeInfo(stringResource(id = R.string.modes_manual), mobotPrimary, R.drawable.ic_mode_manual)
    }
}

private const val DEVICE_TYPE_V1 = 1
/**
 * getModeInfo compares deviceType only against this value, and every other value takes the V1
 * branch.
 */
private const val DEVICE_TYPE_V2 = 2

