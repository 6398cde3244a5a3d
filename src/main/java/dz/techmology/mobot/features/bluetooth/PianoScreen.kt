/*
 * Shows a full-screen landscape piano whose keys report presses and releases to PianoViewModel
 * through pressNote and releaseNote, and which reads the view model's uiState back to shade held
 * keys, name the sounding notes and show connection status. PianoScreen owns the window changes
 * and the state collection, then hands pressedNotes, the two callbacks and isConnected down to
 * PianoKeyboard. PianoKeyboard lays the white keys in a weighted row and places the sharps over
 * them with computed x offsets inside the same box. WhiteKey and BlackKey only paint themselves
 * and detect touches, passing each press to a shared handler together with their own press and
 * release lambdas.
 */
package dz.techmology.mobot.features.bluetooth

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.hilt.navigation.compose.hiltViewModel

// ─── Root Screen ──────────────────────────────────────────────────────────────

@Composable
fun PianoScreen(
    onBack: () -> Unit,
    viewModel: PianoViewModel = hiltViewModel()
) {
    val context  = LocalContext.current
    val view     = LocalView.current
    // The safe cast gives null when the composition's context is not itself an Activity, and the
    // effect below then changes nothing on the window.
    val activity = context as? Activity
    // Each new uiState value recomposes the screen, so the note label, the status dot and the
    // keyboard all read from the same snapshot.
    val uiState by viewModel.uiState.collectAsState()

    // Force landscape + immersive fullscreen — fully restores on exit
    DisposableEffect(Unit) {
        val window   = activity?.window

        if (activity != null && window != null) {
            // The controller is captured here so onDispose shows the bars again on the same window
            // and view it hid them on.
            val controller = WindowCompat.getInsetsController(window, view)

            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
            // Swiping in from an edge reveals the bars only temporarily, so they stay out of the
            // way while playing.
            controller.systemBarsBehavior =
                WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

            // Runs when PianoScreen leaves composition; orientation is set to UNSPECIFIED rather
            // than to the value requested before entry.
            onDispose {
                activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                controller.show(WindowInsetsCompat.Type.systemBars())
            }
        } else {
            // DisposableEffect must end with an onDispose, so an empty one is returned when there
            // is nothing to undo.
            onDispose { }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF1A1A1A))
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // ── Compact top bar ──────────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment     = Alignment.CenterVertically
            ) {
                // While notes are held, the title to the right of this button joins their display
                // names with " + " in pink; otherwise it shows the plain white label.
                IconButton(onClick = onBack) {
                    Icon(
                        imageVector        = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "Back",
                        tint               = Color.White
                    )
                }

                // Note display
                Text(
                    text       = if (uiState.pressedNotes.isNotEmpty())
                        uiState.pressedNotes.joinToString(" + ") { it.displayName }
                    else "♪ Piano",
                    style      = MaterialTheme.typography.titleLarge,
                    color      = if (uiState.pressedNotes.isNotEmpty())
                        Color(0xFFE91E63) else Color.White,
                    fontWeight = FontWeight.Bold
                )

                // Connection status dot
                Row(
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // An 8dp box with a 4dp corner radius renders as a dot: green when connected,
                    // red otherwise.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .background(
                                color = if (uiState.isConnected)
                                    Color(0xFF4CAF50) else Color(0xFFF44336),
                                shape = RoundedCornerShape(4.dp)
                            )
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(
                        text  = if (uiState.isConnected) "Connected" else "Disconnected",
                        style = MaterialTheme.typography.bodySmall,
                        color = Color.White
                    )
                }
            }

            // Disconnected warning
            if (!uiState.isConnected) {
                // Shown only while disconnected; its height is taken out of the weighted spacer
                // below, so the keyboard stays at the bottom.
                Surface(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp),
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.errorContainer
                ) {
                    Text(
                        text     = "Not connected — connect from the Bluetooth screen first",
                        style    = MaterialTheme.typography.bodySmall,
                        color    = MaterialTheme.colorScheme.onErrorContainer,
                        modifier = Modifier.padding(8.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }

            // Takes all leftover column height, pinning the 200dp keyboard to the bottom of the
            // screen.
            Spacer(Modifier.weight(1f))

            // ── Piano keyboard — always full width ───────────────────────────
            PianoKeyboard(
                pressedNotes   = uiState.pressedNotes,
                onNotePressed  = { viewModel.pressNote(it) },
                onNoteReleased = { viewModel.releaseNote(it) },
                enabled        = uiState.isConnected,
                modifier       = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
                    .padding(bottom = 16.dp)
            )
        }
    }
}

// ─── Piano Keyboard ───────────────────────────────────────────────────────────

@Composable
fun PianoKeyboard(
    pressedNotes  : Set<PianoNote>,
    onNotePressed : (PianoNote) -> Unit,
    onNoteReleased: (PianoNote) -> Unit,
    enabled       : Boolean,
    modifier      : Modifier = Modifier
) {
    // Filtering keeps the enum's declaration order, so whiteNotes[i] is the i-th key from the
    // left, which is what the whiteIndex values of the sharps refer to.
    val whiteNotes = PianoNote.entries.filter { !it.isSharp }

    // BoxWithConstraints lets us know the real width for offset calculations
    BoxWithConstraints(modifier = modifier.height(200.dp)) {
        val totalWidth = maxWidth
        // One-seventh of the measured width, used only to size and place the black keys; the white
        // keys get their width from weights. For a 700dp width, whiteW is 100dp and blackW is
        // 65dp.
        val whiteW     = totalWidth / 7

        // Black keys are centred on the gap between two white keys
        val blackW = whiteW * 0.65f
        // 120 of the keyboard's 200dp, so the lower 80dp of every white key, where its label sits,
        // stays uncovered.
        val blackH = 120.dp

        // ── White keys row — fills full width ───────────────────────────────
        Row(
            modifier              = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment     = Alignment.Top
        ) {
            // Each white key has weight 1f, so n keys split the width left after n-1 gaps of 2dp
            // equally; the press and release lambdas check enabled again besides the key's own
            // gate.
            whiteNotes.forEach { note ->
                WhiteKey(
                    note          = note,
                    isPressed     = note in pressedNotes,
                    onPress       = { if (enabled) onNotePressed(note) },
                    onRelease     = { if (enabled) onNoteReleased(note) },
                    enabled       = enabled,
                    modifier      = Modifier
                        .weight(1f)             // equal width
                )
            }
        }

        // Data: index of the white key it follows, and the note
        val blackKeyData = listOf(
            0 to PianoNote.C_SHARP,
            1 to PianoNote.D_SHARP,
            // 2 = E (no black between E and F)
            3 to PianoNote.F_SHARP,
            4 to PianoNote.G_SHARP,
            5 to PianoNote.A_SHARP
            // 6 = B (no black between B and next C)
        )

        // ── Black keys — positioned over the white keys ──────────────────────
        blackKeyData.forEach { (whiteIndex, note) ->
            // Sit on the boundary between whiteIndex and whiteIndex+1
            val xOffset = (whiteIndex + 1) * whiteW - (blackW / 2) - 1.dp

            // Placed after the row in the same box, so every black key is drawn over the white
            // keys; each starts at the box's top-left and is moved only along x. For C_SHARP in a
            // 700dp box, xOffset = 1×100 − 32.5 − 1 = 66.5dp, so the key spans 66.5 to 131.5dp,
            // centred 1dp left of the 100dp mark.
            BlackKey(
                note      = note,
                isPressed = note in pressedNotes,
                onPress   = { if (enabled) onNotePressed(note) },
                onRelease = { if (enabled) onNoteReleased(note) },
                enabled   = enabled,
                modifier  = Modifier
                    .width(blackW)
                    .height(blackH)
                    .offset(x = xOffset)
            )
        }
    }
}

// ─── White Key ────────────────────────────────────────────────────────────────

@Composable
fun WhiteKey(
    note      : PianoNote,
    isPressed : Boolean,
    onPress   : () -> Unit,
    onRelease : () -> Unit,
    enabled   : Boolean,
    modifier  : Modifier = Modifier
) {
    // Disabled is checked before pressed, so a key held when the connection drops turns grey
    // instead of keeping the pressed shade.
    val keyColor = when {
        !enabled  -> Color(0xFFCCCCCC)
        isPressed -> Color(0xFFE0E0E0)
        else      -> Color.White
    }

    // Only the bottom corners are rounded; clip and border share this shape so the fill and the
    // outline line up.
    val shape = RoundedCornerShape(bottomStart = 8.dp, bottomEnd = 8.dp)

    Box(
        modifier = modifier
            .fillMaxHeight()
            .clip(shape)
            .background(keyColor)
            .border(1.dp, Color(0xFFBBBBBB), shape)
            .pointerInput(enabled) {
                // Because pointerInput is keyed on enabled, this block restarts whenever enabled
                // flips; while disabled no detector is installed and touches do nothing.
                if (!enabled) return@pointerInput
                // onPress suspends in tryAwaitRelease until the finger lifts or the gesture is
                // cancelled, so each note gets one press call followed by one release call.
                detectTapGestures(
                    onPress = { handleWhiteKeyPress(it, onPress, onRelease) }
                )
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        // The label sits at the bottom centre, below the 120dp band the black keys cover.
        Text(
            text       = note.displayName,
            style      = MaterialTheme.typography.bodyLarge,
            color      = if (enabled) Color(0xFF333333) else Color(0xFF999999),
            fontWeight = FontWeight.Medium,
            modifier   = Modifier.padding(bottom = 12.dp)
        )
    }
}

// ─── Black Key ────────────────────────────────────────────────────────────────

@Composable
fun BlackKey(
    note      : PianoNote,
    isPressed : Boolean,
    onPress   : () -> Unit,
    onRelease : () -> Unit,
    enabled   : Boolean,
    modifier  : Modifier = Modifier
) {
    // Same precedence as WhiteKey, with disabled grey winning over the pressed shade; the idle
    // colour equals the screen's background colour.
    val keyColor = when {
        !enabled  -> Color(0xFF666666)
        isPressed -> Color(0xFF444444)
        else      -> Color(0xFF1A1A1A)
    }

    // A 6dp radius, smaller than the white keys' 8dp, to suit the narrower key.
    val shape = RoundedCornerShape(bottomStart = 6.dp, bottomEnd = 6.dp)

    // Unlike WhiteKey there is no fillMaxHeight; width, height and x offset all come from the
    // caller's modifier.
    Box(
        modifier = modifier
            .clip(shape)
            .background(keyColor)
            .border(1.dp, Color.Black, shape)
            .pointerInput(enabled) {
                // Same gating as WhiteKey: while disabled the block returns at once and the key
                // ignores touches.
                if (!enabled) return@pointerInput
                // Presses go to handleBlackKeyPress together with this key's own onPress and
                // onRelease callbacks.
                detectTapGestures(
                    onPress = { handleBlackKeyPress(it, onPress, onRelease) }
                )
            },
        contentAlignment = Alignment.BottomCenter
    ) {
        // The 10sp label fits the narrow key, and its alpha drops from 0.8 to 0.4 when disabled.
        Text(
            text       = note.displayName,
            color      = Color.White.copy(alpha = if (enabled) 0.8f else 0.4f),
            fontSize   = 10.sp,
            fontWeight = FontWeight.Medium,
            modifier   = Modifier.padding(bottom = 8.dp)
        )
    }
}
