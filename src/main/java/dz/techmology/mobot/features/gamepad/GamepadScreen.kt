package dz.techmology.mobot.features.gamepad

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.haptic.HapticManager
import dz.techmology.mobot.core.ui.theme.mobotPrimary

private val GamepadBackground = Color(0xFF1A1A1A)
private val ControlColor = Color(0xFF3A3A3A)
private val PanelColor = Color(0xFF262626)

/**
 * Landscape, full-screen gamepad: a d-pad or, in analog mode, a joystick on the left and the
 * action buttons on the right. A V2 robot gets the siren, LED, beeper and RGB toggles; a V1 robot
 * the momentary A/B/X/Y buttons (the toggles drive the same A, B and Y bits).
 */
@Composable
fun GamepadScreen(
    onBack: () -> Unit,
    viewModel: GamepadViewModel = hiltViewModel()
) {
    val uiState = viewModel.uiState.collectAsState()
    val isMenuOpen = remember { mutableStateOf(false) }
    val view = LocalView.current
    val context = LocalContext.current
    val activity = context as? Activity

    // Landscape + immersive while the gamepad is shown; portrait and the bars come back on exit.
    DisposableEffect(Unit) {
        val window = activity?.window
        if (activity != null && window != null) {
            val controller = WindowCompat.getInsetsController(window, view)
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            GamepadScreenOrientationDisposable(activity, controller)
        } else {
            GamepadScreenNoOpDisposable()
        }
    }

    // Back closes the menu first; otherwise a second back within two seconds leaves, so a stray
    // press while driving does not.
    val lastBackPress = remember { mutableLongStateOf(0L) }
    val backPressHint = stringResource(R.string.gamepad_back_press)
    BackHandler {
        val now = System.currentTimeMillis()
        when {
            isMenuOpen.value -> isMenuOpen.value = false
            now - lastBackPress.longValue < BACK_PRESS_WINDOW_MS -> onBack()
            else -> {
                lastBackPress.longValue = now
                Toast.makeText(context, backPressHint, Toast.LENGTH_SHORT).show()
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(GamepadBackground)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 48.dp, vertical = 24.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (uiState.value.analogMode) {
                Joystick(
                    onMove = viewModel::sendJoystickPosition,
                    onRelease = viewModel::stop
                )
            } else {
                DPad(view, viewModel)
            }

            if (uiState.value.deviceType == GamepadViewModel.DEVICE_TYPE_MOBOT_V2) {
                ToggleButtons(view, viewModel, uiState.value)
            } else {
                ActionButtons(view, viewModel)
            }
        }

        if (!uiState.value.isConnected && !isMenuOpen.value) {
            DisconnectedCard(
                onReconnect = viewModel::reconnect,
                onExit = onBack,
                modifier = Modifier.align(Alignment.Center)
            )
        }

        // Device name and the quick-settings button stay reachable over the disconnected card.
        Row(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .background(
                            color = if (uiState.value.isConnected) mobotPrimary else Color(0xFFF44336),
                            shape = CircleShape
                        )
                )
                Spacer(Modifier.width(8.dp))
                Text(
                    text = uiState.value.connectedDeviceName ?: stringResource(R.string.gamepad_no_device),
                    color = Color.White,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            IconButton(onClick = { isMenuOpen.value = true }) {
                Icon(
                    imageVector = Icons.Default.Settings,
                    contentDescription = stringResource(R.string.gamepad_settings),
                    tint = Color.White
                )
            }
        }

        if (isMenuOpen.value) {
            // Tapping outside the panel closes it; taps on the panel itself are swallowed.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.5f))
                    .pointerInput(Unit) { gamepadTapToClose(isMenuOpen) },
                contentAlignment = Alignment.CenterEnd
            ) {
                Surface(
                    modifier = Modifier
                        .padding(16.dp)
                        .width(320.dp)
                        .pointerInput(Unit) { gamepadIgnoreTaps() },
                    shape = RoundedCornerShape(16.dp),
                    color = PanelColor
                ) {
                    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                        GamepadScreenColumnContent(
                            viewModel = viewModel,
                            onNavigateBack = onBack,
                            uiState = uiState,
                            isMenuOpen = isMenuOpen
                        )
                        if (uiState.value.motorConfigError != null) {
                            Text(
                                text = stringResource(R.string.settings_motor_config_error),
                                modifier = Modifier.padding(start = 20.dp, end = 20.dp, bottom = 16.dp),
                                color = MaterialTheme.colorScheme.error,
                                style = MaterialTheme.typography.bodySmall
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * One labelled switch row of the quick-settings menu.
 */
@Composable
fun MenuToggle(
    label: String,
    checked: Boolean,
    enabled: Boolean = true,
    onCheckedChange: (Boolean) -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = label,
            modifier = Modifier.weight(1f),
            color = Color.White,
            style = MaterialTheme.typography.bodyMedium
        )
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = Color.White,
                checkedTrackColor = mobotPrimary
            )
        )
    }
}

@Composable
private fun DPad(view: View, viewModel: GamepadViewModel) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        PadButton(
            painter = rememberVectorPainter(Icons.Default.KeyboardArrowUp),
            description = stringResource(R.string.action_forward)
        ) { dPadBtnGesture(view, viewModel::moveForward, viewModel::releaseForward) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            PadButton(
                painter = rememberVectorPainter(Icons.AutoMirrored.Filled.KeyboardArrowLeft),
                description = stringResource(R.string.action_left)
            ) { dPadBtnGesture(view, viewModel::moveLeft, viewModel::releaseLeft) }
            Spacer(Modifier.size(DPAD_BUTTON_SIZE))
            PadButton(
                painter = rememberVectorPainter(Icons.AutoMirrored.Filled.KeyboardArrowRight),
                description = stringResource(R.string.action_right)
            ) { dPadBtnGesture(view, viewModel::moveRight, viewModel::releaseRight) }
        }
        PadButton(
            painter = rememberVectorPainter(Icons.Default.KeyboardArrowDown),
            description = stringResource(R.string.action_backward)
        ) { dPadBtnGesture(view, viewModel::moveBackward, viewModel::releaseBackward) }
    }
}

/**
 * Momentary A/B/X/Y buttons in the usual diamond: Y on top, X left, B right, A below.
 */
@Composable
private fun ActionButtons(view: View, viewModel: GamepadViewModel) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        PadButton(label = "Y") { actionBtnGesture(view, viewModel::pressButtonY, viewModel::releaseButtonY) }
        Row(verticalAlignment = Alignment.CenterVertically) {
            PadButton(label = "X") { actionBtnGesture(view, viewModel::pressButtonX, viewModel::releaseButtonX) }
            Spacer(Modifier.size(DPAD_BUTTON_SIZE))
            PadButton(label = "B") { actionBtnGesture(view, viewModel::pressButtonB, viewModel::releaseButtonB) }
        }
        PadButton(label = "A") { actionBtnGesture(view, viewModel::pressButtonA, viewModel::releaseButtonA) }
    }
}

/**
 * Siren, LED and RGB toggles, lit while on, and the beeper that sounds while held.
 */
@Composable
private fun ToggleButtons(view: View, viewModel: GamepadViewModel, state: GamepadUiState) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ToggleButton(
                icon = R.drawable.ic_siren,
                description = null,
                active = state.sirenActive,
                onClick = { HapticManager.lightClick(view); viewModel.toggleSiren() }
            )
            ToggleButton(
                icon = R.drawable.ic_action_light_red,
                description = stringResource(R.string.action_red),
                active = state.ledRedActive,
                onClick = { HapticManager.lightClick(view); viewModel.toggleLedRed() }
            )
            ToggleButton(
                icon = R.drawable.ic_action_light_blue,
                description = stringResource(R.string.action_blue),
                active = state.ledBlueActive,
                onClick = { HapticManager.lightClick(view); viewModel.toggleLedBlue() }
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ToggleButton(
                icon = R.drawable.ic_rgb_modes,
                description = stringResource(R.string.action_rainbow),
                active = state.currentRgbMode != GamepadViewModel.RGB_MODE_OFF,
                onClick = { HapticManager.lightClick(view); viewModel.cycleRgbMode() }
            )
            PadButton(
                painter = painterResource(R.drawable.ic_beeper),
                description = stringResource(R.string.action_beep)
            ) { handleBeeperTap(view, viewModel::pressBeeper, viewModel::releaseBeeper) }
        }
    }
}

/**
 * A round button driven by a press/release gesture: an icon with its description, or a letter.
 */
@Composable
private fun PadButton(
    painter: Painter? = null,
    description: String? = null,
    label: String? = null,
    gesture: suspend AwaitPointerEventScope.() -> Unit
) {
    Box(
        modifier = Modifier
            .size(DPAD_BUTTON_SIZE)
            .background(ControlColor, CircleShape)
            .pointerInput(Unit) { awaitEachGesture { gesture() } },
        contentAlignment = Alignment.Center
    ) {
        if (painter != null) {
            Icon(
                painter = painter,
                contentDescription = description,
                modifier = Modifier.size(36.dp),
                tint = Color.White
            )
        }
        if (label != null) {
            Text(label, color = Color.White, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        }
    }
}

@Composable
private fun ToggleButton(icon: Int, description: String?, active: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .size(DPAD_BUTTON_SIZE)
            .background(if (active) mobotPrimary else ControlColor, CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(
            painter = painterResource(icon),
            contentDescription = description,
            modifier = Modifier.size(32.dp),
            tint = Color.White
        )
    }
}

@Composable
private fun DisconnectedCard(onReconnect: () -> Unit, onExit: () -> Unit, modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier.width(360.dp),
        shape = RoundedCornerShape(16.dp),
        color = PanelColor
    ) {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.gamepad_connection_lost),
                color = Color.White,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(Modifier.height(8.dp))
            Text(
                text = stringResource(R.string.gamepad_connection_lost_desc),
                color = Color.White.copy(alpha = 0.7f),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.height(16.dp))
            Button(
                onClick = onReconnect,
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(12.dp),
                colors = ButtonDefaults.buttonColors(containerColor = mobotPrimary)
            ) {
                Text(stringResource(R.string.gamepad_reconnect))
            }
            TextButton(onClick = onExit, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.gamepad_exit), color = Color.White, fontWeight = FontWeight.Bold)
            }
        }
    }
}

private val DPAD_BUTTON_SIZE = 64.dp
private const val BACK_PRESS_WINDOW_MS = 2000L
