/*
 * Draws a side drawer whose content sits full-size underneath, while the main content on top
 * shrinks, slides right, rounds its left corners and gains a shadow as the drawer opens. A single
 * animated progress value from 0 to 1 drives every one of these transforms, so they always move
 * together. Progress targets 1 only while isEnabled is true and the drawer state reports open.
 * While that holds, a tap on the main content asks the state to close.
 */
package dz.techmology.mobot.core.ui.drawer

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds the state once per composition position; because remember has no keys, a later change to
 * initialValue is ignored.
 */
@Composable
fun rememberScaleDrawerState(initialValue: Boolean = false): ScaleDrawerState {
    return remember { ScaleDrawerState(initialValue) }
}

/**
 * 带圆角和缩放效果的侧边抽屉组件
 *
 * @param drawerState 抽屉状态
 * @param drawerWidth 抽屉宽度
 * @param scale 主内容缩放比例 (0.0-1.0)
 * @param cornerRadius 圆角半径
 * @param drawerContent 抽屉内容
 * @param content 主内容
 */
@Composable
fun ScaleDrawer(
    drawerState: ScaleDrawerState,
    drawerWidth: Dp = 280.dp,
    scale: Float = 0.85f, // 默认缩放到85%
    cornerRadius: Dp = 24.dp,
    drawerContent: @Composable () -> Unit,
    isEnabled: Boolean = true,
    content: @Composable () -> Unit
) {
    val density = LocalDensity.current
    // Converted to pixels because graphicsLayer translation works in pixels, not Dp.
    val drawerWidthPx = with(density) { drawerWidth.toPx() }

    // 动画进度
    val progress by animateFloatAsState(
        targetValue = if (isEnabled && drawerState.isOpen()) 1f else 0f,
        animationSpec = tween(
            durationMillis = 300,
            easing = FastOutSlowInEasing
        ),
        label = "drawer_progress"
    )

    // The drawer is placed first so the main content is drawn over it and fully hides it when
    // progress is 0.
    Box(modifier = Modifier.fillMaxSize()) {
        // 底层：抽屉内容（固定在原位）
        Box(modifier = Modifier.fillMaxSize()) {
            drawerContent()
        }

        // 上层：主内容（带缩放和圆角效果）
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer {
                    // 缩放效果
                    val currentScale = 1f - (1f - scale) * progress
                    // Scale runs linearly from 1 down to the scale argument, e.g. with 0.85 and
                    // progress 0.5 it is 1 - 0.15 × 0.5 = 0.925; the shrink is about the layer's
                    // centre, the default transform origin.
                    scaleX = currentScale
                    scaleY = currentScale

                    // 移动效果（向右移动）
                    translationX = drawerWidthPx * progress

                    // 圆角效果
                    clip = true
                    // Only the left-hand corners round, in step with progress: a 24dp radius at
                    // progress 0.5 gives 12dp, and right corners stay square.
                    shape = RoundedCornerShape(
                        topStart = with(density) { (cornerRadius.toPx() * progress).toDp() },
                        topEnd = 0.dp,
                        bottomEnd = 0.dp,
                        bottomStart = with(density) { (cornerRadius.toPx() * progress).toDp() }
                    )

                    // 阴影效果
                    shadowElevation = 8.dp.toPx() * progress
                }
                .then(
                    if (isEnabled && drawerState.isOpen()) {
                        // This modifier exists only while open, so the tap handler goes away once
                        // the drawer closes or is disabled.
                        Modifier.pointerInput(Unit) {
                            detectTapGestures(
                                onTap = {
                                    CoroutineScope(Dispatchers.Main).launch {
                                        // onTap is a plain callback, so close runs inside a
                                        // coroutine launched on the main dispatcher.
                                        drawerState.close()
                                    }
                                }
                            )
                        }
                    } else {
                        Modifier
                    }
                )
        ) {
            content()
        }
    }
}
