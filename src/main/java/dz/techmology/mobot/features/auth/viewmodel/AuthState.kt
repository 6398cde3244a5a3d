package dz.techmology.mobot.features.auth.viewmodel

import dz.techmology.mobot.core.auth.data.model.User

/**
 * Sign-in state shown by the sign-in screen.
 */
sealed class AuthState {
    data object Initial : AuthState()
    data object Loading : AuthState()
    data object Unauthenticated : AuthState()
    data class Authenticated(val user: User) : AuthState()
    data class Error(val message: String) : AuthState()
}
