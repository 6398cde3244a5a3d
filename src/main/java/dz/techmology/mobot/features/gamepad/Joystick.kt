/*
 * A Compose on-screen joystick that turns drag gestures on a circular box into signed x/y values
 * passed to onMove, with y inverted so that up is positive. When the drag ends or is cancelled, it
 * calls onRelease and recenters the knob. The gesture handler writes the touch offset into shared
 * state, and the Canvas reads that state to redraw the knob, clamped to the box radius. Haptic
 * clicks mark pick-up, the first movement off center, and release.
 */
package dz.techmology.mobot.features.gamepad

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import dz.techmology.mobot.core.ui.haptic.HapticManager
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

@Composable
fun Joystick(
    modifier: Modifier = Modifier,
    joystickSize: Float = 200f,
    onMove: (x: Int, y: Int) -> Unit,
    onRelease: () -> Unit
) {
    // Touch position relative to the box center, in pixels. The Canvas reads these, so each change
    // redraws the knob.
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    // Captured at drag start from the pointer input area's size and reused by every onDrag call of
    // that drag.
    val centerX = remember { mutableFloatStateOf(0f) }
    val centerY = remember { mutableFloatStateOf(0f) }
    // Limits the first-movement light click to once per drag. It is reset at start, end and
    // cancel.
    val hasMovedFromCenter = remember { mutableStateOf(false) }

    val view = LocalView.current

    // Joystick Colors
    val rimColor = MaterialTheme.colorScheme.primary

    // Remembering the lambda keeps the same instance across recompositions unless onMove, view or
    // onRelease change.
    val dragGesture = remember<suspend PointerInputScope.() -> Unit>(onMove, view, onRelease) {
        {
            // Scaling example: with a box 200 px wide, maxDistance is 100. A touch at x=150 gives
            // offset 50, and 50/100*127 = 63.5, which truncates to 63. Values are not clamped to
            // the circle, only coerced to -128..127, so a corner touch reports (127, 127).
            detectDragGestures(
                onDragStart = {
                    HapticManager.mediumClick(view) // pick up feel

                    centerX.floatValue = size.width / 2f
                    centerY.floatValue = size.height / 2f
                    offsetX.floatValue = it.x - centerX.floatValue
                    offsetY.floatValue = it.y - centerY.floatValue

                    val maxDistance = size.width / 2f
                    val normalizedX = (offsetX.floatValue / maxDistance * 127).toInt().coerceIn(-128, 127)
                    val normalizedY = (-offsetY.floatValue / maxDistance * 127).toInt().coerceIn(-128, 127)

                    hasMovedFromCenter.value = false

                    onMove(normalizedX, normalizedY)
                },
                onDrag = { change, _ ->
                    change.consume()
                    val maxDistance = size.width / 2f

                    offsetX.floatValue = change.position.x - centerX.floatValue
                    offsetY.floatValue = change.position.y - centerY.floatValue

                    //Haptic: first detected movement away from center
                    val normalizedX = (offsetX.floatValue / maxDistance * 127).toInt().coerceIn(-128, 127)
                    val normalizedY = (-offsetY.floatValue / maxDistance * 127).toInt().coerceIn(-128, 127)

                    if (!hasMovedFromCenter.value && (normalizedX != 0 || normalizedY != 0)) {
                        // Offsets smaller than maxDistance/127 truncate to 0, so this click waits
                        // until the knob has moved at least that far.
                        HapticManager.lightClick(view)
                        hasMovedFromCenter.value = true
                    }

                    onMove(normalizedX, normalizedY)
                },
                onDragEnd = {
                    HapticManager.lightClick(view)

                    offsetX.floatValue = 0f
                    offsetY.floatValue = 0f
                    hasMovedFromCenter.value = false
                    onRelease()
                },
                onDragCancel = {
                    HapticManager.lightClick(view)

                    offsetX.floatValue = 0f
                    offsetY.floatValue = 0f
                    hasMovedFromCenter.value = false
                    onRelease()
                }
            )
        }
    }

    // The dark circular background is the touch area. Its size in dp comes directly from
    // joystickSize.
    Box(
        modifier = modifier
            .size(joystickSize.dp)
            .background(Color(0xFF3A3A3A), shape = CircleShape)
            .pointerInput(Unit, dragGesture),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.size(joystickSize.dp)) {
            // Knob outline width
            val rimWidth = 6.dp.toPx()

            // Dot size --> change radius if want smaller or larger
            val knobRadius = 90f
            // The canvas is the same size as the box, so this radius matches the one used in the
            // gesture handler.
            val maxDistance = size.width / 2f

            // This clamps the drawn knob to the rim: beyond the radius, the knob is projected back
            // onto the circle along the same angle. For example, with maxDistance 100 and an
            // offset of (120, 160), the distance is 200 and the knob is drawn at (60, 80).
            val distance = sqrt(offsetX.floatValue * offsetX.floatValue + offsetY.floatValue * offsetY.floatValue)
            val clampedX = if (distance > maxDistance) cos(atan2(offsetY.floatValue, offsetX.floatValue)) * maxDistance else offsetX.floatValue
            val clampedY = if (distance > maxDistance) sin(atan2(offsetY.floatValue, offsetX.floatValue)) * maxDistance else offsetY.floatValue

            // The knob's draw position is the canvas center plus the clamped offset, so a zero
            // offset after release draws it centered.
            val knobX = size.width / 2 + clampedX
            val knobY = size.height / 2 + clampedY

            // Knob (white dot)
            drawCircle(
                color = Color.White,
                radius = knobRadius,
                center = Offset(knobX, knobY)
            )

            // Knob rim highlight (outline for better visibility)
            val knobRimColor = Color(0xFF1E1E1E) // slightly darker border for the dot

            // The stroke uses the same radius as the white fill, so the rim straddles the fill's
            // edge.
            drawCircle(
                color = knobRimColor,
                radius = knobRadius,
                center = Offset(knobX, knobY),
                style = Stroke(width = rimWidth)
            )

        }
    }
}
