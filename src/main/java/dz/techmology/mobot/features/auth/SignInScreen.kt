/*
 * Draws the sign-in page and follows AuthViewModel.authState. Loading disables both buttons and
 * swaps the Google icon for a spinner, Error adds a dismissible card, and Authenticated calls
 * onSignInSuccess. The Google button starts sign-in through the view model with the composition's
 * context and webClientId, while skip calls onSkipSignIn without touching the view model.
 * Everything sits in one centred column that scrolls when it outgrows the screen.
 */
package dz.techmology.mobot.features.auth

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import dz.techmology.mobot.core.ui.R
import dz.techmology.mobot.core.ui.components.DismissibleErrorCard
import dz.techmology.mobot.core.ui.theme.mobotPrimary
import dz.techmology.mobot.features.auth.viewmodel.AuthState
import dz.techmology.mobot.features.auth.viewmodel.AuthViewModel

/**
 * Google sign-in, or a guest entry through "skip". Sign-in needs the activity as context, so the
 * composition's context is handed to the view model.
 */
@Composable
fun SignInScreen(
    webClientId: String,
    onSignInSuccess: () -> Unit,
    onSkipSignIn: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    // Read here because composition locals can only be read in composable code, not inside the
    // onClick lambda.
    val context = LocalContext.current
    val authState by viewModel.authState.collectAsState()
    // One flag gates both buttons, so neither a second sign-in nor a skip can start while a
    // request is in flight.
    val isLoading = authState is AuthState.Loading

    // Keyed on authState, the effect reruns only when the state changes, so recompositions while
    // Authenticated do not call onSignInSuccess again. It does run again if the screen leaves
    // composition and returns while still authenticated.
    LaunchedEffect(authState) {
        if (authState is AuthState.Authenticated) {
            onSignInSuccess()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 32.dp, vertical = 24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        Image(
            painter = painterResource(R.drawable.ic_logo),
            contentDescription = stringResource(R.string.signin_logo_desc),
            modifier = Modifier.size(80.dp)
        )
        Spacer(Modifier.height(24.dp))
        Text(
            text = stringResource(R.string.signin_welcome_title),
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(8.dp))
        Text(
            text = stringResource(R.string.signin_welcome_desc),
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(32.dp))

        // RoundedCornerShape(50) means 50 percent, so the 52 dp button gets 26 dp corners and
        // fully round ends.
        OutlinedButton(
            onClick = { viewModel.signInWithGoogle(context, webClientId) },
            enabled = !isLoading,
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp),
            shape = RoundedCornerShape(50)
        ) {
            // The spinner and the icon are both 20 dp, so the label does not shift when loading
            // toggles.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp,
                    color = mobotPrimary
                )
            } else {
                // Color.Unspecified stops the button's content colour from tinting the drawable,
                // so it keeps its own colours.
                Icon(
                    painter = painterResource(R.drawable.ic_google),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = Color.Unspecified
                )
            }
            Spacer(Modifier.width(12.dp))
            Text(
                text = stringResource(R.string.signin_continue_google),
                fontWeight = FontWeight.SemiBold
            )
        }

        // The safe cast yields null for every other state, so the card appears only on Error.
        val error = authState as? AuthState.Error
        if (error != null) {
            Spacer(Modifier.height(16.dp))
            // A blank message such as "  " falls back to the generic text. Dismissing calls
            // clearError, and the card stays until authState is no longer Error.
            DismissibleErrorCard(
                message = error.message.ifBlank { stringResource(R.string.signin_error_generic) },
                dismissLabel = stringResource(R.string.common_close),
                onDismiss = { viewModel.clearError() },
                modifier = Modifier.fillMaxWidth()
            )
        }

        Spacer(Modifier.height(8.dp))
        TextButton(onClick = onSkipSignIn, enabled = !isLoading) {
            Text(text = stringResource(R.string.signin_skip))
        }
        Spacer(Modifier.height(24.dp))
        // Plain text with no link or click handler.
        Text(
            text = stringResource(R.string.signin_terms_privacy),
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
    }
}
