/*
 * Shows one robot mode for the device type the view model reports, and lets the user activate it
 * or act on it. The mode id comes in as a parameter and is passed to the view model. The view
 * model's UI state then decides the header badge, the connection warning, any error text and which
 * button is shown. Activation is not done here: the activate button calls onModeSetup, and the
 * result comes back through activatedMode, which is forwarded to the view model. Once the state's
 * current mode equals this mode, the button either opens the mode's own screen or starts and stops
 * execution.
 */
package dz.techmology.mobot.features.bluetooth

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary
import dz.techmology.mobot.features.bluetooth.model.ModeInfo
import dz.techmology.mobot.features.bluetooth.model.ModeTypeV1
import dz.techmology.mobot.features.bluetooth.model.ModeTypeV2
import dz.techmology.mobot.features.bluetooth.model.getLocalizedDescription
import dz.techmology.mobot.features.bluetooth.model.getLocalizedName

/**
 * Describes one mode and drives it: activation goes through the mode setup screen, which hands
 * the activated mode back as [activatedMode]; once the mode is active the screen offers what that
 * mode needs (gamepad, piano, sequence, or start/stop of an autonomous run).
 */
@Composable
fun ModeDetailScreen(
    modeId: Int,
    activatedMode: Int?,
    onBack: () -> Unit,
    onModeSetup: (Int) -> Unit,
    onGamepad: () -> Unit,
    onPiano: () -> Unit,
    onSequence: () -> Unit,
    viewModel: ModeDetailViewModel = hiltViewModel()
) {
    // Each use reads .value, so every branch below sees the state of the current recomposition.
    // The State object itself is handed to the activate button's content.
    val uiState = viewModel.uiState.collectAsState()
    // Any deviceType other than DEVICE_TYPE_V2 takes the V1 path, so the V1 tables drive names,
    // descriptions and fallbacks for every other value.
    val isV2 = uiState.value.deviceType == DEVICE_TYPE_V2

    // Keyed on modeId, so the view model is told again only when the screen is shown for a
    // different mode, not on each recomposition.
    LaunchedEffect(modeId) { viewModel.setModeId(modeId) }
    // The route reads activatedMode once and clears it, so this runs once per return from setup.
    LaunchedEffect(activatedMode) { activatedMode?.let(viewModel::onModeActivated) }

    // The coloured header runs under the status bar, so its icons are made light while shown.
    val view = LocalView.current
    // Keyed on Unit, so the status bar is switched once when the screen enters composition, and
    // the disposal runs once when it leaves.
    DisposableEffect(Unit) {
        // A context that is not an Activity gives no window, and then the effect changes nothing.
        val window = (view.context as? Activity)?.window
        if (window != null) {
            val controller = WindowCompat.getInsetsController(window, view)
            controller.isAppearanceLightStatusBars = false
            // The last expression of this branch is the effect's disposal, built from the same
            // controller that was changed just above.
            LightStatusBarsDisposable(controller)
        } else {
            // An empty disposal keeps the effect's result valid when nothing was changed.
            onDispose { }
        }
    }

    // An id the device type does not know falls back to manual, as on the active mode screen.
    val modeInfo = if (isV2) {
        // fromId gives null for an id the enum lacks. For example, an unknown id on a V2 device
        // shows manual's name and description, and modeInfo.id becomes manual's id rather than the
        // id passed in.
        val type = ModeTypeV2.fromId(modeId) ?: ModeTypeV2.MANUAL
        ModeInfo(type.id, type.getLocalizedName(), type.getLocalizedDescription())
    } else {
        val type = ModeTypeV1.fromId(modeId) ?: ModeTypeV1.MANUAL
        ModeInfo(type.id, type.getLocalizedName(), type.getLocalizedDescription())
    }
    // Uses the resolved modeInfo.id, so an unknown id also gets the manual text here.
    val longDescription = stringResource(detailDescriptionRes(modeInfo.id, isV2))
    // The mode list supplies the colour and icon. When the id is missing from that list, item is
    // null and the next line falls back to the primary colour and the manual icon.
    val item = (if (isV2) getV2Modes() else getV1Modes()).firstOrNull { it.id == modeInfo.id }
    val visual = ModeVisual(item?.color ?: mobotPrimary, item?.icon ?: R.drawable.ic_mode_manual)
    // Compares the device's current mode with the resolved id. An unknown id resolved to manual
    // therefore shows as active whenever manual is the current mode.
    val isActive = uiState.value.currentMode == modeInfo.id

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
    ) {
        // The badge text is passed only while the mode is active; null leaves the header without a
        // badge.
        ModeHeader(
            color = visual.color,
            icon = visual.icon,
            name = modeInfo.name,
            backDescription = stringResource(R.string.mode_detail_back),
            onBack = onBack,
            description = modeInfo.description,
            badge = if (isActive) stringResource(R.string.mode_detail_success) else null
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = longDescription,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyLarge
            )

            // This is only a warning; the buttons below apply their own isConnected checks.
            if (!uiState.value.isConnected) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    color = MaterialTheme.colorScheme.errorContainer
                ) {
                    Text(
                        text = stringResource(R.string.mode_detail_not_connected),
                        modifier = Modifier.padding(12.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }

            uiState.value.errorMessage?.let { message ->
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // Shared by every button in both branches, so switching between activate and an action
            // keeps the same size.
            val buttonModifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
            val buttonShape = RoundedCornerShape(50.dp)
            val buttonColors = ButtonDefaults.buttonColors(
                containerColor = visual.color,
                contentColor = Color.White
            )

            if (!isActive) {
                // Disabled while disconnected, or while the state reports a mode change in
                // progress.
                Button(
                    onClick = { onModeSetup(modeInfo.id) },
                    modifier = buttonModifier,
                    enabled = uiState.value.isConnected && !uiState.value.isSettingMode,
                    shape = buttonShape,
                    colors = buttonColors,
                    content = ModeDetailScreenActivateContent(modeInfo, uiState)
                )
            } else {
                // The order of cases matters. Manual is tested first with no device check because
                // its id is shared by both types. The sequence and piano cases require V2, so a V1
                // id equal to either still reaches start/stop.
                when {
                    // Manual is id 0 on both device types and is driven from the gamepad.
                    modeInfo.id == ModeTypeV1.MANUAL.id -> ModeActionButton(
                        text = stringResource(R.string.mode_detail_open_gamepad),
                        onClick = onGamepad,
                        modifier = buttonModifier,
                        colors = buttonColors
                    )
                    isV2 && modeInfo.id == ModeTypeV2.PROGRAMMABLE_SEQUENCE.id -> ModeActionButton(
                        text = stringResource(R.string.mode_detail_open_sequence),
                        onClick = onSequence,
                        modifier = buttonModifier,
                        colors = buttonColors
                    )
                    isV2 && modeInfo.id == ModeTypeV2.PIANO.id -> ModeActionButton(
                        text = stringResource(R.string.mode_detail_open_piano),
                        onClick = onPiano,
                        modifier = buttonModifier,
                        colors = buttonColors
                    )
                    // The other V1 modes run on their own once started.
                    else -> ModeActionButton(
                        text = stringResource(
                            if (uiState.value.isRunning) R.string.mode_detail_stop else R.string.mode_detail_start
                        ),
                        onClick = {
                            if (uiState.value.isRunning) viewModel.stopExecution() else viewModel.startExecution()
                        },
                        modifier = buttonModifier,
                        colors = buttonColors,
                        enabled = uiState.value.isConnected
                    )
                }
            }
        }
    }
}

/**
 * Gives the action buttons the same pill shape as the activate button. enabled defaults to true,
 * so only the start/stop button is tied to the connection. The navigation buttons stay clickable
 * while disconnected.
 */
@Composable
private fun ModeActionButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier,
    colors: ButtonColors,
    enabled: Boolean = true
) {
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = RoundedCornerShape(50.dp),
        colors = colors
    ) {
        Text(text, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
    }
}

/**
 * The longer text shown under the header, by mode id and device type.
 */
private fun detailDescriptionRes(modeId: Int, isV2: Boolean): Int = if (isV2) {
    // Every V2 id except sequence and piano, manual included, gets the manual text.
    when (modeId) {
        ModeTypeV2.PROGRAMMABLE_SEQUENCE.id -> R.string.mode_detail_v2_programmable_sequence_desc
        ModeTypeV2.PIANO.id -> R.string.mode_detail_v2_piano_desc
        else -> R.string.mode_detail_manual_desc
    }
} else {
    // Every V1 id without its own entry, manual included, uses the manual text.
    when (modeId) {
        ModeTypeV1.LINE_FOLLOWER.id -> R.string.mode_detail_line_follower_desc
        ModeTypeV1.OBSTACLE_AVOIDING.id -> R.string.mode_detail_obstacle_avoiding_desc
        ModeTypeV1.SUMO.id -> R.string.mode_detail_sumo_desc
        ModeTypeV1.COLOR_DETECTION.id -> R.string.mode_detail_color_detection_desc
        else -> R.string.mode_detail_manual_desc
    }
}

/**
 * Compared with uiState.deviceType; every other value is handled as V1.
 */
private const val DEVICE_TYPE_V2 = 2
