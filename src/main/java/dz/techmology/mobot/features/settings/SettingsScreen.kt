/*
 * Renders the settings tab from one state object collected from SettingsViewModel, laid out as
 * titled cards built from private row helpers. Switch changes go straight to view-model setters
 * and come back through that state, so each switch shows the stored value rather than holding its
 * own. The two motor switches depend on a connected robot and on no write being in progress; the
 * analog switch does not. Local saveable flags drive the delete and licences dialogs. The
 * remaining rows hand off to email, a browser or the language screen, either through intents or
 * through the onLanguageSelection callback.
 */
package dz.techmology.mobot.features.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary
import dz.techmology.mobot.features.settings.viewmodel.SettingsViewModel

/**
 * The Settings tab: app preferences, the connected robot's configuration, about and legal
 * links, and account deletion.
 */
@Composable
fun SettingsScreen(
    onLanguageSelection: () -> Unit,
    viewModel: SettingsViewModel = hiltViewModel()
) {
    // The no-argument collectAsState form exists only for StateFlow, so the current settings are
    // available on the first frame.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // The version is read from the package manager once per context, not on every recomposition.
    val appVersion = remember(context) { appVersionName(context) }
    // stringResource can only be called during composition, so the address is resolved here for
    // the click handler below.
    val feedbackEmail = stringResource(R.string.settings_feedback_email)
    // These flags are saveable, so an open dialog stays open across configuration changes such as
    // rotation.
    var showDeleteDialog by rememberSaveable { mutableStateOf(false) }
    var showLicensesDialog by rememberSaveable { mutableStateOf(false) }
    // Connection is judged by the address alone, so a connected robot with no name shows the
    // unknown-device text.
    val isDeviceConnected = uiState.connectedDeviceAddress != null
    // Maps the stored code to its display name through supportedLanguages. A code outside that
    // list, for example de, is shown as the raw code.
    val currentLanguageName = supportedLanguages.firstOrNull { it.code == uiState.currentLanguage }
        ?.let { stringResource(it.nameRes) }
        ?: uiState.currentLanguage

    // Everything scrolls as one column, with 8 dp of spacing between titles and cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            text = stringResource(R.string.settings_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )

        // ── General ───────────────────────────────────────────────────────────
        SectionTitle(stringResource(R.string.settings_general))
        SettingsCard {
            // This row has both an icon and a trailing value, and because it is clickable it also
            // gets a chevron.
            LinkRow(
                title = stringResource(R.string.settings_language),
                description = stringResource(R.string.settings_language_description),
                value = currentLanguageName,
                icon = R.drawable.ic_language,
                onClick = onLanguageSelection
            )
            // The switch reports the new value to the view model and moves only once uiState
            // carries that value back.
            SwitchRow(
                title = stringResource(R.string.settings_notifications),
                description = stringResource(R.string.settings_notifications_description),
                checked = uiState.notificationsEnabled,
                onCheckedChange = viewModel::setNotificationsEnabled
            )
        }

        // ── Device ────────────────────────────────────────────────────────────
        SectionTitle(stringResource(R.string.settings_device_settings))
        // The device card holds a connection header, the analog switch, then the two motor
        // switches, with write status and error below them.
        SettingsCard {
            // The robot's name is shown in the primary colour when connected; otherwise a muted
            // not-connected text appears.
            Text(
                text = if (isDeviceConnected) {
                    stringResource(
                        R.string.settings_connected_to,
                        uiState.connectedDeviceName ?: stringResource(R.string.settings_unknown_device)
                    )
                } else {
                    stringResource(R.string.settings_not_connected)
                },
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 12.dp),
                color = if (isDeviceConnected) mobotPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
                fontWeight = FontWeight.SemiBold
            )
            // Uses the default enabled state, so it can be changed without a robot.
            SwitchRow(
                title = stringResource(R.string.settings_analog_mode),
                description = stringResource(R.string.settings_analog_mode_desc),
                checked = uiState.analogJoystick,
                onCheckedChange = viewModel::setAnalogMode
            )
            Text(
                text = stringResource(R.string.settings_motor_config),
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, top = 12.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelLarge
            )
            // The motor settings live on the robot, so they can only change while one is connected.
            SwitchRow(
                title = stringResource(R.string.settings_left_motor),
                description = stringResource(R.string.settings_left_motor_desc),
                checked = uiState.leftMotorInverted,
                enabled = isDeviceConnected && !uiState.isWritingConfig,
                onCheckedChange = viewModel::setLeftMotorInverted
            )
            // Same gate as the left switch, so both lock together while a configuration write is
            // running.
            SwitchRow(
                title = stringResource(R.string.settings_right_motor),
                description = stringResource(R.string.settings_right_motor_desc),
                checked = uiState.rightMotorInverted,
                enabled = isDeviceConnected && !uiState.isWritingConfig,
                onCheckedChange = viewModel::setRightMotorInverted
            )
            // A small spinner is shown for the whole duration of a write, matching the window in
            // which both motor switches are disabled.
            if (uiState.isWritingConfig) {
                Row(
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    CircularProgressIndicator(modifier = Modifier.size(14.dp), color = mobotPrimary, strokeWidth = 2.dp)
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = stringResource(R.string.settings_writing),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }
            // Any non-null error shows one fixed message; the error's content is not displayed.
            if (uiState.configError != null) {
                Text(
                    text = stringResource(R.string.settings_motor_config_error),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        // ── About ─────────────────────────────────────────────────────────────
        SectionTitle(stringResource(R.string.settings_about))
        SettingsCard {
            // With no onClick, the row is neither clickable nor given a chevron. With an empty
            // version name the format string still renders, just without a number.
            LinkRow(
                title = stringResource(R.string.settings_app_version),
                value = stringResource(R.string.settings_version, appVersion)
            )
            // ACTION_SENDTO with a mailto URI offers only apps that handle that scheme, and the
            // chooser is shown with no title.
            LinkRow(
                title = stringResource(R.string.settings_feedback),
                description = stringResource(R.string.settings_feedback_desc),
                onClick = {
                    val intent = Intent(Intent.ACTION_SENDTO).apply {
                        data = Uri.parse("mailto:$feedbackEmail")
                    }
                    context.startActivity(Intent.createChooser(intent, null))
                }
            )
        }
        SectionTitle(stringResource(R.string.settings_about_legal))
        SettingsCard {
            // Opens the privacy page in whatever app handles ACTION_VIEW for the parsed URI.
            LinkRow(
                title = stringResource(R.string.settings_privacy_policy),
                description = stringResource(R.string.settings_privacy_policy_desc),
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_URL))) }
            )
            // Handled the same way as the privacy row, but for the terms page.
            LinkRow(
                title = stringResource(R.string.settings_terms_of_service),
                description = stringResource(R.string.settings_terms_of_service_desc),
                onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(TERMS_URL))) }
            )
            // Only raises the local flag; the dialog itself is drawn after the column.
            LinkRow(
                title = stringResource(R.string.settings_licenses),
                description = stringResource(R.string.settings_licenses_desc),
                onClick = { showLicensesDialog = true }
            )
        }

        // ── Account ───────────────────────────────────────────────────────────
        SettingsCard {
            // The title uses the error colour. The tap only opens the confirmation dialog, and
            // nothing is deleted until it is confirmed.
            LinkRow(
                title = stringResource(R.string.settings_delete_account),
                description = stringResource(R.string.settings_delete_account_desc),
                titleColor = MaterialTheme.colorScheme.error,
                onClick = { showDeleteDialog = true }
            )
        }
        // A bottom gap keeps the last card from sitting flush with the end of the scroll area.
        Spacer(Modifier.height(16.dp))
    }

    // The dialogs sit outside the scrolling column; AlertDialog opens its own window, so its
    // position in the tree does not affect layout.
    if (showDeleteDialog) {
        // Tapping outside or pressing back closes the dialog without deleting anything.
        AlertDialog(
            onDismissRequest = { showDeleteDialog = false },
            title = { Text(stringResource(R.string.settings_delete_account_title)) },
            text = { Text(stringResource(R.string.settings_delete_account_message)) },
            confirmButton = {
                TextButton(onClick = {
                    showDeleteDialog = false
                    viewModel.deleteAccount()
                }) {
                    // The confirm label uses the error colour. Its handler clears the flag first
                    // and then calls deleteAccount once.
                    Text(
                        stringResource(R.string.settings_delete_account_confirm),
                        color = MaterialTheme.colorScheme.error
                    )
                }
            },
            dismissButton = {
                TextButton(onClick = { showDeleteDialog = false }) {
                    Text(stringResource(R.string.common_cancel))
                }
            }
        )
    }

    if (showLicensesDialog) {
        // A text-only dialog: the library list is joined with newlines into a single Text, and it
        // closes from the button or on dismiss.
        AlertDialog(
            onDismissRequest = { showLicensesDialog = false },
            title = { Text(stringResource(R.string.settings_licenses)) },
            text = { Text(OPEN_SOURCE_LIBRARIES.joinToString("\n")) },
            confirmButton = {
                TextButton(onClick = { showLicensesDialog = false }) {
                    Text(stringResource(R.string.common_close))
                }
            }
        )
    }
}

/**
 * A section heading in the primary colour, indented slightly to line up with the cards.
 */
@Composable
private fun SectionTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 12.dp, start = 4.dp),
        color = mobotPrimary,
        style = MaterialTheme.typography.titleSmall,
        fontWeight = FontWeight.Bold
    )
}

/**
 * A rounded, translucent container that stacks its rows in a column with a little vertical
 * padding.
 */
@Composable
private fun SettingsCard(content: @Composable () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f)
    ) {
        Column(modifier = Modifier.padding(vertical = 4.dp)) { content() }
    }
}

/**
 * A row with a title and optional description, icon and trailing value; clickable when [onClick]
 * is given, with a chevron.
 */
@Composable
private fun LinkRow(
    title: String,
    description: String? = null,
    value: String? = null,
    icon: Int? = null,
    titleColor: Color = Color.Unspecified,
    onClick: (() -> Unit)? = null
) {
    // clickable is applied before padding, so the padded area is part of both the tap target and
    // the ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        // Icons are tinted with the primary colour, so a multicolour drawable would be drawn in
        // that single colour.
        if (icon != null) {
            Icon(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = mobotPrimary
            )
        }
        // Weight 1 lets the texts take the free width, pushing the value and chevron to the end.
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, color = titleColor, style = MaterialTheme.typography.bodyLarge)
            if (description != null) {
                Text(
                    text = description,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
        // A trailing value, such as the language name or the version, sits between the texts and
        // the chevron.
        if (value != null) {
            Text(
                text = value,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium
            )
        }
        // The chevron appears exactly when the row is clickable.
        if (onClick != null) {
            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}

/**
 * Shows a title, a description and a switch; only the switch takes taps, and the row itself is not
 * clickable.
 */
@Composable
private fun SwitchRow(
    title: String,
    description: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = title, style = MaterialTheme.typography.bodyLarge)
            // The description is required here, unlike in LinkRow.
            Text(
                text = description,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(Modifier.width(12.dp))
        // When enabled is false, the switch is drawn greyed out and ignores taps, so
        // onCheckedChange is not called.
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(checkedTrackColor = mobotPrimary)
        )
    }
}

/** The installed version name from the package manager ("" when the manifest sets none). */
@Suppress("DEPRECATION")
private fun appVersionName(context: Context): String =
    context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()

// The same addresses the navigation drawer opens (MainScreen.kt).
private const val PRIVACY_URL = "https://app-site.example/privacy"
/**
 * Like the privacy address, this is handed unchanged to an ACTION_VIEW intent by its legal row.
 */
private const val TERMS_URL = "https://app-site.example/terms"

/** The open-source libraries the app is built on, as listed in the licences dialog. */
private val OPEN_SOURCE_LIBRARIES = listOf(
    "Android Jetpack (AndroidX, Compose, Room, DataStore, Navigation) — Apache 2.0",
    "Kotlin and kotlinx.coroutines — Apache 2.0",
    "Dagger / Hilt — Apache 2.0",
    "Retrofit and OkHttp — Apache 2.0",
    "Coil — Apache 2.0",
    "Lottie — Apache 2.0",
)
