/*
 * Runs a Compose screen that starts a mode setup on a connected device and shows how it is going.
 * ModeSetupScreen collects setupState and isConnected from the injected ModeSetupViewModel. Once
 * connected, it calls startModeSetup(mode) a single time. It then draws a spinner step, a success
 * badge or an error badge to match the current ModeSetupState. A second effect handles the final
 * states: Success passes the state's mode to onActivate after 1200 ms, and Error calls onBack
 * after 2500 ms. LoadingStep is the shared spinner-and-text layout for the in-progress states.
 */
package dz.techmology.mobot.features.bluetooth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary
import dz.techmology.mobot.features.bluetooth.model.ModeSetupState
import kotlinx.coroutines.delay

/**
 * onActivate receives the mode carried in the Success state, not the mode argument passed to this
 * screen.
 */
@Composable
fun ModeSetupScreen(
    mode: Int,
    viewModel: ModeSetupViewModel = hiltViewModel(),
    onActivate: (Int) -> Unit,
    onBack: () -> Unit
) {
    val setupState by viewModel.setupState.collectAsState()
    // The view model's connection flow is what drives the start effect.
    val isConnected by viewModel.isConnected.collectAsState()
    // Ensures the mode setup is only started once, on the first connection
    var hasStarted by remember { mutableStateOf(false) }

    // The effect is keyed on mode and isConnected, so it restarts whenever either changes. After
    // the first start, hasStarted makes every later run a no-op, so a reconnect or a new mode
    // value does not call startModeSetup again while the screen stays in composition.
    LaunchedEffect(mode, isConnected) {
        if (isConnected && !hasStarted) {
            hasStarted = true
            delay(100)
            viewModel.startModeSetup(mode)
        }
    }

    // The effect is keyed on setupState, so every new state cancels any delay still pending. For
    // example, if Error is replaced by another state within 2500 ms, onBack never runs.
    LaunchedEffect(setupState) {
        when (val s = setupState) {
            is ModeSetupState.Success -> { delay(1200); onActivate(s.mode) }
            is ModeSetupState.Error   -> { delay(2500); onBack() }
            else -> {}
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier.padding(32.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // SendingCommand, WaitingForModeConfirmation and Reconnecting each show LoadingStep
            // with their own text. Any other non-final state, such as the one before
            // startModeSetup runs, shows the getting-ready text.
            when (val s = setupState) {
                is ModeSetupState.SendingCommand -> {
                    LoadingStep(stringResource(R.string.mode_setup_sending))
                }
                is ModeSetupState.WaitingForModeConfirmation -> {
                    LoadingStep(stringResource(R.string.mode_setup_waiting))
                }
                is ModeSetupState.Reconnecting -> {
                    LoadingStep(
                        stringResource(R.string.mode_setup_reconnecting),
                        stringResource(R.string.mode_setup_reconnecting_desc)
                    )
                }
                is ModeSetupState.Success -> {
                    Box(
                        modifier = Modifier.size(72.dp).background(mobotPrimary, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // The icon has no content description because the text below it states the
                        // result.
                        Icon(Icons.Default.Check, contentDescription = null, modifier = Modifier.size(36.dp), tint = Color.White)
                    }
                    Spacer(Modifier.height(24.dp))
                    Text(stringResource(R.string.mode_setup_success_msg), style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
                is ModeSetupState.Error -> {
                    Box(
                        modifier = Modifier.size(72.dp).background(MaterialTheme.colorScheme.error, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(Icons.Default.Close, contentDescription = null, modifier = Modifier.size(36.dp), tint = Color.White)
                    }
                    Spacer(Modifier.height(24.dp))
                    // The error text comes from the state's own message, not from a string
                    // resource, so it reads however the view model worded it.
                    Text(s.message, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                }
                else -> {
                    LoadingStep(stringResource(R.string.mode_setup_getting_ready))
                }
            }
        }
    }
}

/**
 * LoadingStep emits into the caller's Column, so its spinner and texts stack vertically and are
 * centred by that Column's alignment.
 */
@Composable
private fun LoadingStep(text: String, description: String? = null) {
    CircularProgressIndicator(modifier = Modifier.size(56.dp), color = mobotPrimary, strokeWidth = 4.dp)
    Spacer(Modifier.height(24.dp))
    Text(text, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
    // The smaller second line appears only when a description is given; in this screen only
    // Reconnecting passes one.
    if (description != null) {
        Spacer(Modifier.height(8.dp))
        Text(description, color = MaterialTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
    }
}
