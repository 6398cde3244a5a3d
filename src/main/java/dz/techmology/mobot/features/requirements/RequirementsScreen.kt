/*
 * Picks a full-screen view from the view model's requirements state, cross-fades between them, and
 * calls the caller back once every requirement is met. Each retry asks the view model to refresh,
 * which may change the state and swap the view.
 */
package dz.techmology.mobot.features.requirements

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

@Composable
fun RequirementsScreen(
    onRequirementsMet: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: RequirementsViewModel = hiltViewModel()
) {
    // Collection pauses while the lifecycle is below started, so the state is re-read when the
    // screen returns.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on the state, so the callback runs once per entry into AllRequirementsMet, not on
    // every recomposition.
    LaunchedEffect(uiState.requirementsState) {
        if (uiState.requirementsState is RequirementsState.AllRequirementsMet) {
            onRequirementsMet()
        }
    }

    Box(modifier = modifier.fillMaxSize()) {
        // Both fades last 300 ms and run together, so the old and new views overlap briefly.
        AnimatedContent(
            targetState = uiState.requirementsState,
            transitionSpec = {
                fadeIn(animationSpec = tween(300)) togetherWith
                        fadeOut(animationSpec = tween(300))
            },
            label = "RequirementsScreenTransition"
        ) { state ->
            when (state) {
                RequirementsState.Loading ->
                    Box(modifier = Modifier.fillMaxSize())

                // The permission list comes from the latest uiState rather than from the state, so
                // it can update while this view stays shown.
                RequirementsState.PermissionsNeeded ->
                    PermissionsScreen(
                        missingPermissions = uiState.missingPermissions,
                        onRetry = { viewModel.refreshRequirements() },
                        getPermissionName = { permission -> viewModel.getPermissionDisplayName(permission) },
                        getPermissionDescription = { permission -> viewModel.getPermissionInfo(permission) }
                    )

                RequirementsState.BluetoothDisabled ->
                    BluetoothOffScreen(
                        onRetry = { viewModel.refreshRequirements() }
                    )

                RequirementsState.LocationDisabled ->
                    LocationOffScreen(
                        onRetry = { viewModel.refreshRequirements() }
                    )

                // Navigation is left to the effect above, so only an empty box is drawn here.
                RequirementsState.AllRequirementsMet ->
                    Box(modifier = Modifier.fillMaxSize())
            }
        }
    }
}
