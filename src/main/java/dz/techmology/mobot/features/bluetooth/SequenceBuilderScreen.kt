/*
 * Lets the user build a timed sequence of robot actions and run it through SequenceViewModel. The
 * screen itself keeps only one piece of state: which step's duration dialog is open. The steps,
 * loop flag, running flag, connection flag and error message all come from the view model's state.
 * Every edit goes back to the view model as a call: add, remove, update duration, clear, toggle
 * loop, run or stop. While the state reports a run, the slots, loop switch, clear button and
 * palette tiles are all disabled, and the run button turns into stop.
 */
package dz.techmology.mobot.features.bluetooth

// This file is not named SequenceScreen.kt: the Compose compiler names a file's singleton-lambda
// class after the file name (ComposableSingletons$<FileName>Kt, whatever @file:JvmName says), and
// ComposableSingletons$SequenceScreenKt is already declared in ComposableSingletonsSequenceScreenKt.kt.

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.theme.mobotPrimary

/**
 * Builds a sequence of up to eight steps from the action palette, sets each step's duration,
 * and uploads and runs it on the robot, once or in a loop.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SequenceScreen(
    onBack: () -> Unit,
    viewModel: SequenceViewModel = hiltViewModel()
) {
    // Delegated with by, so each read of uiState in the body uses the latest collected state.
    val uiState by viewModel.uiState.collectAsState()
    // Index of the step whose duration dialog is open, or null.
    var editingIndex by remember { mutableStateOf<Int?>(null) }
    // Once the sequence reaches eight steps, every palette tile is disabled. That is the limit on
    // adding in this file; for example, with 8 steps isFull is true and no tile calls addStep.
    val isFull = uiState.sequence.size >= MAX_SEQUENCE_STEPS

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.sequence_title)) },
                navigationIcon = { IconButton(onClick = onBack, content = SequenceBackButtonContent) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = MaterialTheme.colorScheme.background
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Reuses the gamepad screen's no-device text. It only informs; the run button below
            // does not check isConnected.
            if (!uiState.isConnected) {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.errorContainer
                ) {
                    Text(
                        text = stringResource(R.string.gamepad_no_device),
                        modifier = Modifier.padding(8.dp),
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            // ── Timeline ──────────────────────────────────────────────────────
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = stringResource(R.string.sequence_timeline),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.Bold
                )
                // Shows the current count against the slot limit, for example "3/8".
                Text(
                    text = "${uiState.sequence.size}/$MAX_SEQUENCE_STEPS",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelLarge
                )
            }
            Text(
                text = stringResource(R.string.sequence_slots_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            (0 until MAX_SEQUENCE_STEPS).chunked(4).forEach { rowIndices ->
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // chunked(4) splits indices 0..7 into two rows of four. getOrNull turns
                    // positions past the end of the sequence into empty slots; for example, with 5
                    // steps, indices 5, 6 and 7 show EmptySlot.
                    rowIndices.forEach { index ->
                        val step = uiState.sequence.getOrNull(index)
                        // weight(1f) shares each row's width equally among its four slots, whether
                        // filled or empty.
                        val slotModifier = Modifier
                            .weight(1f)
                            .height(96.dp)
                        if (step != null) {
                            // The lambdas capture the slot's index, so a click edits that position
                            // and remove deletes by position. After a removal the later steps move
                            // down one slot when the new list arrives.
                            StepSlot(
                                step = step,
                                enabled = !uiState.isRunning,
                                onClick = { editingIndex = index },
                                onRemove = { viewModel.removeStep(index) },
                                modifier = slotModifier
                            )
                        } else {
                            EmptySlot(modifier = slotModifier)
                        }
                    }
                }
            }
            Text(
                text = stringResource(R.string.sequence_tip),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )

            // ── Controls ──────────────────────────────────────────────────────
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Decorative, so it has no content description; the label next to it names the
                // switch.
                Icon(
                    painter = painterResource(R.drawable.ic_loop),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = mobotPrimary
                )
                Text(stringResource(R.string.common_loop), style = MaterialTheme.typography.labelLarge)
                // The switch only sends toggleLoop. Its displayed position always comes back from
                // uiState.loopEnabled, not from the tap itself.
                Switch(
                    checked = uiState.loopEnabled,
                    onCheckedChange = { viewModel.toggleLoop() },
                    enabled = !uiState.isRunning,
                    colors = SwitchDefaults.colors(checkedTrackColor = mobotPrimary)
                )
                Spacer(Modifier.weight(1f))
                // Enabled only when there is at least one step to clear and no run is in progress.
                TextButton(
                    onClick = viewModel::clearSequence,
                    enabled = uiState.sequence.isNotEmpty() && !uiState.isRunning
                ) {
                    // Left undescribed because the button's text already names the action.
                    Icon(Icons.Default.Delete, contentDescription = null, modifier = Modifier.size(18.dp))
                    Spacer(Modifier.width(4.dp))
                    Text(stringResource(R.string.common_delete))
                }
            }
            val runButtonModifier = Modifier
                .fillMaxWidth()
                .height(48.dp)
            // A single button slot switches between stop, shown in the error colour, and go,
            // driven by isRunning from the state.
            if (uiState.isRunning) {
                Button(
                    onClick = viewModel::stopSequence,
                    modifier = runButtonModifier,
                    shape = RoundedCornerShape(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.error,
                        contentColor = Color.White
                    ),
                    content = SequenceStopButtonContent
                )
            } else {
                Button(
                    onClick = viewModel::runSequence,
                    modifier = runButtonModifier,
                    shape = RoundedCornerShape(50.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = mobotPrimary,
                        contentColor = Color.White
                    ),
                    content = SequenceGoButtonContent
                )
            }
            // Shown under the run button only while the state holds a message.
            uiState.errorMessage?.let { message ->
                Text(
                    text = message,
                    color = MaterialTheme.colorScheme.error,
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            // ── Palette ───────────────────────────────────────────────────────
            ActionCategory.entries.forEach { category ->
                Text(
                    text = stringResource(categoryTitle(category)),
                    modifier = Modifier.padding(top = 8.dp),
                    color = category.color,
                    style = MaterialTheme.typography.titleSmall,
                    fontWeight = FontWeight.Bold
                )
                // For each category, its actions are filtered from all SequenceAction entries in
                // declaration order and laid out four per row.
                SequenceAction.entries.filter { it.category == category }.chunked(4).forEach { rowActions ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Every tile shares one enabled rule: room left in the sequence and no run
                        // in progress. A tap appends the action through addStep.
                        rowActions.forEach { action ->
                            ActionTile(
                                action = action,
                                enabled = !isFull && !uiState.isRunning,
                                onClick = { viewModel.addStep(action) },
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // Keeps the tiles of a short last row the same width as the others.
                        repeat(4 - rowActions.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
            // Leaves room below the last palette row at the end of the scroll.
            Spacer(Modifier.height(16.dp))
        }
    }

    // The dialog is drawn outside the Scaffold, over the whole screen. If the index no longer
    // points at a step, getOrNull shows no dialog, and editingIndex keeps its value.
    editingIndex?.let { index ->
        uiState.sequence.getOrNull(index)?.let { step ->
            DurationDialog(
                initial = step.durationIn500ms,
                onConfirm = { duration ->
                    viewModel.updateStepDuration(index, duration)
                    editingIndex = null
                },
                onDismiss = { editingIndex = null }
            )
        }
    }
}

/**
 * The whole slot opens the duration dialog, and the corner button removes the step; both follow
 * enabled. The category colour fills the slot at 15% alpha and draws its border at full strength.
 */
@Composable
private fun StepSlot(
    step: SequenceStep,
    enabled: Boolean,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier
) {
    val color = step.action.category.color
    // clickable comes after the caller's weight and height, so the tap area covers the full 96 dp
    // slot.
    Surface(
        modifier = modifier.clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = color.copy(alpha = 0.15f),
        border = BorderStroke(1.dp, color)
    ) {
        // A Box lets the remove button sit at the top end, drawn over the centred content column.
        Box {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
            ) {
                Icon(
                    painter = painterResource(step.action.iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(28.dp),
                    tint = color
                )
                // Limited to one line with an ellipsis so that long action names cannot push the
                // duration out of the slot.
                Text(
                    text = stringResource(step.action.nameRes),
                    style = MaterialTheme.typography.labelSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // For example, a duration of 4 units shows as "2.0s".
                Text(
                    text = formatDuration(step.durationIn500ms),
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.Bold
                )
            }
            // A 24 dp button with a 14 dp icon, aligned to the top end so it overlaps the slot's
            // corner instead of the centred content.
            IconButton(
                onClick = onRemove,
                enabled = enabled,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .size(24.dp)
            ) {
                Icon(
                    Icons.Default.Close,
                    contentDescription = stringResource(R.string.common_remove),
                    modifier = Modifier.size(14.dp)
                )
            }
        }
    }
}

/**
 * Placeholder for a free position. It has no click handler, so steps are added only from the
 * palette.
 */
@Composable
private fun EmptySlot(modifier: Modifier = Modifier) {
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(12.dp),
        color = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f)
    ) {
        Box(contentAlignment = Alignment.Center) {
            Text(
                text = stringResource(R.string.sequence_empty_slot),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.labelSmall
            )
        }
    }
}

@Composable
private fun ActionTile(
    action: SequenceAction,
    enabled: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Uses the same category colour as the step slots, so a tile and the steps made from it match.
    val color = action.category.color
    // When disabled, the fill fades from 12% to 5% alpha; besides ignoring taps, this is the
    // tile's only change.
    Surface(
        modifier = modifier
            .height(72.dp)
            .clickable(enabled = enabled, onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = color.copy(alpha = if (enabled) 0.12f else 0.05f)
    ) {
        Column(
            modifier = Modifier.padding(4.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Icon(
                painter = painterResource(action.iconRes),
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = color
            )
            Text(
                text = stringResource(action.nameRes),
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Picks a step's duration in half-second units.
 */
@Composable
private fun DurationDialog(initial: Int, onConfirm: (Int) -> Unit, onDismiss: () -> Unit) {
    // Keyed on initial, so opening the dialog for a step with a different duration resets the
    // counter. Changes stay local until confirm passes them to onConfirm.
    var duration by remember(initial) { mutableIntStateOf(initial) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.sequence_timer_title)) },
        text = {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The enabled checks keep the counter within 1..20 units, which is 0.5 s to 10 s.
                // For example, at 1 the minus button is disabled, and at 20 the plus button is.
                TextButton(onClick = { duration-- }, enabled = duration > MIN_DURATION) {
                    Text("−", style = MaterialTheme.typography.headlineSmall)
                }
                // Shows the working value with the same formatting as the slots, so 7 units reads
                // "3.5s".
                Text(
                    text = formatDuration(duration),
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                TextButton(onClick = { duration++ }, enabled = duration < MAX_DURATION) {
                    Text("+", style = MaterialTheme.typography.headlineSmall)
                }
            }
        },
        confirmButton = { TextButton(onClick = { onConfirm(duration) }, content = DurationDialogConfirmContent) },
        dismissButton = { TextButton(onClick = onDismiss, content = DurationDialogCancelContent) }
    )
}

/**
 * An exhaustive when over ActionCategory, so a new category will not compile until it gets a title
 * here.
 */
private fun categoryTitle(category: ActionCategory): Int = when (category) {
    ActionCategory.MOVEMENT -> R.string.sequence_movement
    ActionCategory.SOUNDS -> R.string.sequence_sounds
    ActionCategory.LIGHTS -> R.string.sequence_lights
}

/** A duration in 500 ms units as seconds, e.g. 3 → "1.5s". */
private fun formatDuration(durationIn500ms: Int): String = "${durationIn500ms * 0.5}s"

/**
 * The number of timeline slots. It is also the bound behind isFull and the counter text.
 */
private const val MAX_SEQUENCE_STEPS = 8
/**
 * Duration bounds in 500 ms units; in this file they are enforced by the dialog's plus and minus
 * buttons.
 */
private const val MIN_DURATION = 1
private const val MAX_DURATION = 20
