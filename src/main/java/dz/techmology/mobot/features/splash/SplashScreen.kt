/*
 * Shows a splash screen that plays a Lottie animation once, then sends the user to one of two
 * navigation callbacks depending on the auth state from SplashViewModel. The auth check starts on
 * first composition while the animation plays. Two LaunchedEffects watch animation progress and
 * auth state. Navigation happens when both the animation has ended and the state is no longer
 * Loading, whichever of the two comes last.
 */
package dz.techmology.mobot.features.splash

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.animateLottieCompositionAsState
import com.airbnb.lottie.compose.rememberLottieComposition
import kotlinx.coroutines.delay

@Composable
fun SplashScreen(
    onNavigateToAuth: () -> Unit,
    onNavigateToRequirements: () -> Unit,
    viewModel: SplashViewModel = hiltViewModel()
) {
    // Vérifier l'authentification au démarrage
    LaunchedEffect(Unit) {
        viewModel.checkAuthStatus()
    }

    // showLoader only turns on once the animation ends, so the spinner covers the wait that
    // follows. animationFinished both stops playback and decides which effect is allowed to
    // navigate.
    var showLoader by remember { mutableStateOf(false) }
    var animationFinished by remember { mutableStateOf(false) }
    val authState by viewModel.authState.collectAsState()

    // Charger la composition Lottie
    val composition by rememberLottieComposition(LottieCompositionSpec.RawRes(R.raw.splash))
    // This plays a single time, and restartOnPlay = false keeps it from starting over. Progress
    // therefore reaches 1f once and then stays there.
    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = !animationFinished,
        restartOnPlay = false
    )

    // authState is a key, so a state change during the 500 ms delay cancels this run. On the
    // restart animationFinished is already true and this block is skipped, which leaves the
    // navigation to the effect below.
    LaunchedEffect(progress, composition, authState) {
        if (composition != null && progress == 1f && !animationFinished) {
            animationFinished = true
            showLoader = true

            // The spinner stays visible for at least this long before any navigation.
            delay(500)

            // If the state is still Loading here, nothing happens. The authState effect below
            // navigates once the state resolves.
            when (authState) {
                is SplashAuthState.Authenticated -> {
                    onNavigateToRequirements()
                }
                is SplashAuthState.Unauthenticated -> {
                    onNavigateToAuth()
                }
                is SplashAuthState.Loading -> {
                    // Attendre que l'état soit résolu
                }
            }
        }
    }

    // Navigation supplémentaire si l'état se résout APRÈS la fin de l'animation
    LaunchedEffect(authState) {
        // On the first run animationFinished is false, so this effect does nothing. After the
        // animation ends it acts only when authState changes.
        if (animationFinished) {
            when (authState) {
                is SplashAuthState.Authenticated -> {
                    delay(100)
                    onNavigateToRequirements()
                }
                is SplashAuthState.Unauthenticated -> {
                    delay(100)
                    onNavigateToAuth()
                }
                is SplashAuthState.Loading -> { /* Rien */ }
            }
        }
    }

    // Infinite offsets are clamped to the drawing bounds. The gradient therefore runs diagonally
    // from the top-right corner to the bottom-left corner of the Box.
    val gradient = Brush.linearGradient(
        colors = listOf(Color(0xFF3EB073), Color(0xFFD8C939)),
        start = Offset(Float.POSITIVE_INFINITY, 0f),
        end = Offset(0f, Float.POSITIVE_INFINITY)
    )

    Box(modifier = Modifier
        .fillMaxSize()
        .background(gradient)) {
        // The -78 dp offset on a 158 dp wide image pushes about half of it past the left edge.
        // absoluteOffset ignores RTL layout direction.
        Image(
            painter = painterResource(id = R.drawable.ic_splash_top),
            contentDescription = null,
            modifier = Modifier
                .size(width = 158.dp, height = 160.dp)
                .absoluteOffset(x = (-78).dp, y = 23.dp)
                .align(Alignment.TopStart),
            contentScale = ContentScale.Fit
        )

        // Anchored bottom-end, the +78 dp offset pushes part of this image past the right edge.
        Image(
            painter = painterResource(id = R.drawable.ic_splash_bottom),
            contentDescription = null,
            modifier = Modifier
                .size(width = 309.dp, height = 289.dp)
                .absoluteOffset(x = 78.dp, y = (-22).dp)
                .align(Alignment.BottomEnd),
            contentScale = ContentScale.Fit
        )

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The animation takes 70% of the width as a square, nudged 4 dp left.
            LottieAnimation(
                composition = composition,
                progress = { progress },
                modifier = Modifier
                    .fillMaxWidth(0.7f)
                    .aspectRatio(1f)
                    .offset(x = (-4).dp),
                contentScale = ContentScale.Fit
            )

            // This box keeps its 50 dp size even while the loader is hidden, so the animation
            // above does not shift when the spinner appears.
            Box(
                modifier = Modifier.size(50.dp),
                contentAlignment = Alignment.Center
            ) {
                if (showLoader) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(50.dp),
                        color = Color(0xFF3EB073),
                        strokeWidth = 4.dp
                    )
                }
            }
        }
    }
}
