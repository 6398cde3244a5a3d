/*
 * Builds the drawer's content: a round avatar loaded by Coil, the user's name, then four action
 * rows in a fixed order (feedback, privacy policy, terms and logout). Each row calls the matching
 * callback. The same bundled robot painter stands in for the avatar while it loads, when loading
 * fails and when userPictureUrl is null.
 */
package dz.techmology.mobot.core.ui.drawer

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import dz.techmology.mobot.core.ui.R

/**
 * Drawer sheet with the user's avatar and name (guest when null) and the feedback, privacy, terms
 * and logout items. The other callbacks have no item here.
 */
@Composable
fun MobotDrawer(
    userName: String?,
    userPictureUrl: String?,
    onCloseClick: () -> Unit,
    onProfileClick: () -> Unit,
    onHistoryClick: () -> Unit,
    onHydrationClick: () -> Unit,
    onFoodClick: () -> Unit,
    onAlarmsClick: () -> Unit,
    onFeedbackClick: () -> Unit,
    onPrivacyClick: () -> Unit,
    onTermsClick: () -> Unit,
    onSettingsClick: () -> Unit,
    onLogoutClick: () -> Unit,
) {
    val avatar = painterResource(R.drawable.ic_mobot_avatar_robotics)
    ModalDrawerSheet {
        AsyncImage(
            model = userPictureUrl,
            contentDescription = stringResource(R.string.drawer_profile_picture),
            modifier = Modifier.padding(16.dp).size(64.dp).clip(CircleShape),
            placeholder = avatar,
            error = avatar,
            fallback = avatar,
            contentScale = ContentScale.Crop,
        )
        // Only null falls back to the guest label, so an empty name shows as a blank line.
        Text(
            text = userName ?: stringResource(R.string.drawer_guest_user),
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
        )
        DrawerItem(R.string.drawer_send_feedback, onFeedbackClick)
        DrawerItem(R.string.drawer_privacy_policy, onPrivacyClick)
        DrawerItem(R.string.drawer_terms_of_service, onTermsClick)
        // Logout is the only row given an icon; the other rows pass none.
        DrawerItem(R.string.drawer_logout, onLogoutClick, R.drawable.ic_logout)
    }
}

/**
 * These rows are actions rather than destinations, so selected is fixed at false and no row is
 * ever highlighted. The icon slot gets a lambda only when iconRes is given, and a null iconRes
 * leaves the item without an icon.
 */
@Composable
private fun DrawerItem(labelRes: Int, onClick: () -> Unit, iconRes: Int? = null) {
    NavigationDrawerItem(
        label = { Text(stringResource(labelRes)) },
        selected = false,
        onClick = onClick,
        icon = if (iconRes != null) { { Icon(painterResource(iconRes), contentDescription = null) } } else null,
        modifier = Modifier.padding(horizontal = 12.dp),
    )
}
