/*
 * Drives the sign-in screen's state through one flow that moves from Initial to Loading and then
 * to Authenticated, Unauthenticated or Error. Google sign-in runs two steps in order: it first
 * fetches a Google ID token and then exchanges that token through the repository. checkAuthStatus
 * instead follows the repository's logged-in flow and refreshes the token before it publishes the
 * stored user.
 */
package dz.techmology.mobot.features.auth.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import dz.techmology.mobot.core.auth.data.repository.AuthRepository
import dz.techmology.mobot.core.auth.domain.AuthResult
import dz.techmology.mobot.features.auth.domain.GoogleSignInManager
import dz.techmology.mobot.features.auth.domain.SignInResult
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AuthViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val googleSignInManager: GoogleSignInManager
) : ViewModel() {

    private val _authState = MutableStateFlow<AuthState>(AuthState.Initial)
    val authState: StateFlow<AuthState> = _authState.asStateFlow()

    /**
     * The repository is called only once a Google ID token has been obtained. A failure at either
     * step ends in Error carrying that step's message.
     */
    fun signInWithGoogle(context: Context, webClientId: String) {
        viewModelScope.launch {
            // This is set before any suspending call, so observers can show progress for both
            // steps.
            _authState.value = AuthState.Loading

            // Step 1 — Get Google tokens
            when (val result = googleSignInManager.signIn(context, webClientId)) {
                is SignInResult.Success -> {
                    // Step 2 — Authenticate with our backend
                    when (val authResult = authRepository.authenticateWithGoogle(result.idToken)) {
                        is AuthResult.Success ->
                            _authState.value = AuthState.Authenticated(authResult.data)
                        is AuthResult.Error ->
                            _authState.value = AuthState.Error(authResult.message)
                        is AuthResult.Loading -> Unit // Already loading
                    }
                }
                is SignInResult.Error -> {
                    _authState.value = AuthState.Error(result.message)
                }
            }
        }
    }

    fun checkAuthStatus() {
        viewModelScope.launch {
            // The collection runs as long as the scope lives, so every new logged-in value re-runs
            // this check, not just the first one.
            authRepository.isLoggedIn().collect { isLoggedIn ->
                if (isLoggedIn) {
                    // The logged-in flag alone is not enough: a failed refresh makes the user
                    // Unauthenticated.
                    val result = authRepository.refreshToken()
                    // On success the stored profile of the signed-in user is published.
                    when (result) {
                        is AuthResult.Success ->
                            _authState.value = AuthState.Authenticated(authRepository.getUser())

                        is AuthResult.Error ->
                            _authState.value = AuthState.Unauthenticated

                        is AuthResult.Loading -> Unit

                    }
                } else {
                    _authState.value = AuthState.Unauthenticated
                }
            }
        }
    }

    /**
     * Only an Error is reset, so dismissing a message never discards an Authenticated or Loading
     * state.
     */
    fun clearError() {
        if (_authState.value is AuthState.Error) {
            _authState.value = AuthState.Initial
        }
    }
}
