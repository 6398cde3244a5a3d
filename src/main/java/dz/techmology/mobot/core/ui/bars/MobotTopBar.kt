/*
 * Builds the top app bar with an empty title, the drawer button as the navigation icon and the
 * avatar as the only action. Coil loads userPictureUrl, and the bundled robot avatar shows while
 * it loads, when loading fails and when the URL is null. The one contentColor tints the navigation
 * icon, the title and the action icons alike.
 */
package dz.techmology.mobot.core.ui.bars

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import dz.techmology.mobot.core.ui.R

/**
 * Top bar with the drawer menu button and the user's avatar. A [contentColor] of
 * Color.Unspecified keeps the theme's default content colors.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MobotTopBar(
    userPictureUrl: String?,
    onMenuClick: () -> Unit,
    containerColor: Color,
    contentColor: Color,
) {
    // One painter, reused for the placeholder, error and fallback states.
    val avatar = painterResource(R.drawable.ic_mobot_avatar_robotics)
    // In the avatar's modifier, the 12 dp end padding comes before size, so the gap lies outside
    // the 36 dp image. clip follows size, so the crop is a circle 36 dp across.
    TopAppBar(
        title = {},
        navigationIcon = {
            IconButton(onClick = onMenuClick) {
                Icon(painterResource(R.drawable.ic_drawer), contentDescription = stringResource(R.string.open_menu))
            }
        },
        actions = {
            AsyncImage(
                model = userPictureUrl,
                contentDescription = stringResource(R.string.profile_picture),
                modifier = Modifier.padding(end = 12.dp).size(36.dp).clip(CircleShape),
                placeholder = avatar,
                error = avatar,
                fallback = avatar,
                contentScale = ContentScale.Crop,
            )
        },
        // topAppBarColors treats Color.Unspecified as "use the default".
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = containerColor,
            navigationIconContentColor = contentColor,
            titleContentColor = contentColor,
            actionIconContentColor = contentColor,
        ),
    )
}
